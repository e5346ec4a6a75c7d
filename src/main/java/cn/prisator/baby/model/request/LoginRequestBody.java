/*
 * Holds a phone number and verify string, both final and set only at construction.
 */
package cn.prisator.baby.model.request;

public class LoginRequestBody {
    private final String phone;
    private final String verify;

    public LoginRequestBody(String phone, String verify) {
        this.phone = phone;
        this.verify = verify;
    }
}
