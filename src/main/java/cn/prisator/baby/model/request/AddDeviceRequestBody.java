/*
 * Holds the fields of a device-add request: cookie, target, role, timestamp and nickName. Values
 * are set only by a constructor and no accessors expose them.
 */
package cn.prisator.baby.model.request;

public class AddDeviceRequestBody {
    private String cookie;
    private String target;
    private String role;
    private String timestamp;
    private String nickName;

    /**
     * Leaves nickName null. Use the five-argument constructor when a nickname must be sent.
     */
    public AddDeviceRequestBody(String cookie, String target, String role, String timestamp) {
        this.cookie = cookie;
        this.target = target;
        this.role = role;
        this.timestamp = timestamp;
    }

    public AddDeviceRequestBody(String cookie, String target, String role, String timestamp, String nickName) {
        this.cookie = cookie;
        this.target = target;
        this.role = role;
        this.nickName = nickName;
        this.timestamp = timestamp;
    }
}
