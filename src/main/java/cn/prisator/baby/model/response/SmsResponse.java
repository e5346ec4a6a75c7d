/*
 * Mutable holder with a getter and setter for each of three fields: the ints real and expire and
 * the string verify. Until they are set, the ints read as zero and verify reads as null.
 */
package cn.prisator.baby.model.response;

public class SmsResponse {

    private int real;
    private String verify;
    private int expire;

    public int getReal() {
        return real;
    }

    public void setReal(int real) {
        this.real = real;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}
