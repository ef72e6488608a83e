package com.telririx.threeidphoto.event;

/**
 * An EventBus message; its type is one of EventType's codes.
 */
public class IdphotoEvent {
    private int type;

    public IdphotoEvent() {
    }

    public IdphotoEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
