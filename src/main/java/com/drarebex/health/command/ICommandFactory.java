/*
 * Contract for building commands from received bytes; its fields are implicitly static, so all
 * implementations share one buffer and one list.
 */
package com.drarebex.health.command;

import java.util.ArrayList;
import java.util.List;

public interface ICommandFactory {
    StringBuffer sb = new StringBuffer();
    List<BaseCommand> commands = new ArrayList<BaseCommand>();

    //接收数据并组装命令
    void receiveValue(byte[] data);

    //获取命令
    List<BaseCommand> getCommands();
}
