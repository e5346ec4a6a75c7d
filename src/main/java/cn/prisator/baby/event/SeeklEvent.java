package cn.prisator.baby.event;

/**
 * Download progress of the update: cur bytes of total.
 */
public class SeeklEvent {
    private final int cur;
    private final int total;

    public SeeklEvent(int cur, int total) {
        this.cur = cur;
        this.total = total;
    }

    public int getCur() {
        return cur;
    }

    public int getTotal() {
        return total;
    }
}
