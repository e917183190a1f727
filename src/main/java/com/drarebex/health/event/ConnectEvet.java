package com.drarebex.health.event;

/**
 *更新连接状态
 */
public class ConnectEvet extends BaseEvent {
}
