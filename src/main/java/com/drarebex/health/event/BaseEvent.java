/*
 * Event base carrying an int sender tag and an untyped payload.
 */
package com.drarebex.health.event;

public class BaseEvent {

    /**
     * 随便设置事件是谁发的
     */
    public int which;

    public Object obj;
}
