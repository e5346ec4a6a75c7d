/*
 * Stand-in for the cloud push SDK's push channels.
 */
package io.rong.push;

public enum PushType {
    RONG("RONG"), HUAWEI("HW");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
