package cn.prisator.baby.event;

/**
 * Posted when the server no longer accepts the session; msg is shown before logging out.
 */
public class LoginOut {
    private final String msg;

    public LoginOut(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
