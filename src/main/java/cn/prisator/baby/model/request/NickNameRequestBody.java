/*
 * Holds a cookie, user id and nickname for a nickname change. All three are set only by the
 * constructor.
 */
package cn.prisator.baby.model.request;

public class NickNameRequestBody {
    private String cookie;
    private String userId;
    private String nickname;
    public NickNameRequestBody(String cookie,String userId,String nickname){
        this.cookie = cookie;
        this.userId = userId;
        this.nickname = nickname;
    }
}
