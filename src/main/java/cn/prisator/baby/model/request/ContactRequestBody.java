/*
 * Wraps a single cookie string as a contact-list request body.
 */
package cn.prisator.baby.model.request;

public class ContactRequestBody {
    private String cookie;

    public ContactRequestBody(String cookie){
        this.cookie = cookie;
    }
}
