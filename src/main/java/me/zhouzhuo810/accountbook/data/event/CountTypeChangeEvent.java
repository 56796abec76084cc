/*
 * Event holding one mutable boolean flag, set at construction and changeable later through setIn.
 */
package me.zhouzhuo810.accountbook.data.event;

public class CountTypeChangeEvent {
    private boolean isIn;

    public CountTypeChangeEvent(boolean isIn) {
        this.isIn = isIn;
    }

    public boolean isIn() {
        return isIn;
    }

    public void setIn(boolean in) {
        isIn = in;
    }
}
