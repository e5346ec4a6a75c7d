/*
 * Holds a result code, a room id and an optional operation, carried as JSON inside the "Monitor"
 * command messages built by MessageFactory.
 */
package cn.prisator.baby.model;

public class MonitorData {

    private int code;
    private String roomId;

    private String operation;

    public MonitorData(int code, String roomId) {
        this.code = code;
        this.roomId = roomId;
    }
    public MonitorData(int code, String roomId, String operation) {
        this.code = code;
        this.roomId = roomId;
        this.operation = operation;
    }

    /**
     * Only code 0 counts as success; any other value, negatives included, gives false.
     */
    public boolean isOk(){
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
