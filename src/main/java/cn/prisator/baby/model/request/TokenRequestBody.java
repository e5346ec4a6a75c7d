/*
 * Holds a cookie and user id, the pair sent when asking for an IM token.
 */
package cn.prisator.baby.model.request;

public class TokenRequestBody {
    private String cookie;
    private String userId;

    public TokenRequestBody(String cookie,String userId){
        this.cookie=cookie;
        this.userId=userId;
    }
}
