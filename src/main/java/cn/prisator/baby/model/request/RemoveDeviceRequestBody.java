/*
 * Holds a cookie and the target to remove, both set once in the constructor.
 */
package cn.prisator.baby.model.request;

public class RemoveDeviceRequestBody {
    private String cookie;
    private String target;

    public RemoveDeviceRequestBody(String cookie, String target) {
        this.cookie = cookie;
        this.target = target;
    }
}
