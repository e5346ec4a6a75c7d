/*
 * Generic server reply made of a code, a message and a typed data payload. Success means the code
 * is exactly "ok".
 */
package cn.prisator.baby.model.response;

public class BaseResponse<T> {
    private String code;
    private String message;
    private T data;

    /**
     * A null or differently cased code gives false, because equals is called on the literal.
     */
    public boolean success(){
        return "ok".equals(code);
    }
    public T data(){
        return data;
    }
    public String msg(){
        return message;
    }
}
