/*
 * BaseEvent carrying a count, an index and a label, with setters that return this for chaining.
 * Its code stays 0, since the constructor uses the no-arg super.
 */
package com.vivo.connbase.event;

public class IntStringEvent extends BaseEvent {

    String label;
    int count, index;

    /**
     * The argument order is count, index, label, which differs from the order the fields are
     * declared in.
     */
    public IntStringEvent(int count, int index, String label) {
        this.count = count;
        this.index = index;
        this.label = label;
    }

    public IntStringEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public IntStringEvent setCount(int count) {
        this.count = count;
        return this;
    }

    public IntStringEvent setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }
}
