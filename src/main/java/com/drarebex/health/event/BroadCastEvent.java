/*
 * Adds nothing to BaseEvent; its type alone distinguishes broadcast events.
 */
package com.drarebex.health.event;

public class BroadCastEvent extends BaseEvent {
}
