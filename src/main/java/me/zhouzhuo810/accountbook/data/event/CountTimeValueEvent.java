/*
 * Value object pairing two long times, fixed at construction and exposed without setters, so a
 * receiver reads exactly the range the sender built.
 */
package me.zhouzhuo810.accountbook.data.event;

/**
 * Carries the statistics range, startTime and endTime, set on construction.
 */
public class CountTimeValueEvent {
    private long startTime;
    private long endTime;

    public CountTimeValueEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
