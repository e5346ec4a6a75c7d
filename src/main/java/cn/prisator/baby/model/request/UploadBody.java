/*
 * Holds five upload strings: role, name, portrait, userId and nickname. The constructor sets all
 * five, and nothing here changes or exposes them afterwards.
 */
package cn.prisator.baby.model.request;

public class UploadBody {
    private String role;
    private String name;
    private String portrait;
    private String userId;
    private String nickname;

    public UploadBody(String role, String name, String portrait, String userId, String nickname){
        this.role=role;
        this.name=name;
        this.portrait=portrait;
        this.userId=userId;
        this.nickname=nickname;
    }
}
