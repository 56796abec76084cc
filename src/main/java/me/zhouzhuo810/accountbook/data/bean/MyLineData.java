/*
 * Plain mutable holder pairing a text label and a float value with a start time and an end time,
 * both as longs; it has no persistence annotations and no logic beyond getters and setters.
 */
package me.zhouzhuo810.accountbook.data.bean;

public class MyLineData {

    private String label;
    private float value;
    /**
     * Nothing here checks that endTime is not before startTime.
     */
    private long endTime;
    private long startTime;

    public long getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getValue() {
        return value;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
