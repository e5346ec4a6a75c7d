package cn.prisator.baby.event;

/**
 * Posted by HomeActivity when the role screen returns a role code and a nickname.
 */
public class RoleEvent {
    private final String nickName;
    private final String role;

    public RoleEvent(String nickName, String role) {
        this.nickName = nickName;
        this.role = role;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRole() {
        return role;
    }
}
