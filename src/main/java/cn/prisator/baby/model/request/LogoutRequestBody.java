/*
 * Wraps a single cookie string as a logout request body.
 */
package cn.prisator.baby.model.request;

public class LogoutRequestBody {
    private String cookie;

    public LogoutRequestBody(String cookie) {
        this.cookie = cookie;
    }
}
