/*
 * Pairs a from and a to string, both set only by the constructor.
 */
package cn.prisator.baby.model;

public class SyncData {

    public SyncData(String from, String to) {
        this.from = from;
        this.to = to;
    }

    private String from;
    private String to;
}
