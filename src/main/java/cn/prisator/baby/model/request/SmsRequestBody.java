/*
 * Wraps a single phone string as the body of an SMS request.
 */
package cn.prisator.baby.model.request;

public class SmsRequestBody {
    private String phone;

    public SmsRequestBody(String phone) {
        this.phone = phone;
    }
}
