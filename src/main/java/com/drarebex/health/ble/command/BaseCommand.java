/*
 * Abstract holder for the head, function, data and check parts of a command string. initCommand
 * passes the same string to four abstract hooks and stores each result, so subclasses decide where
 * each part lies; the getters return null until initCommand has run.
 */
package com.drarebex.health.ble.command;

/**
 * 描述命令的抽象类
 * <p>
 * 实现了基本属性功能
 */

public abstract class BaseCommand {
    String headCode;
    String funCode;
    String dataCode;
    String checkCode;

    public void initCommand(String commandStr) {
        headCode = initHeadCode(commandStr);
        funCode = initFunCode(commandStr);
        dataCode = initDataCode(commandStr);
        checkCode = initCheckCode(commandStr);
    }

    public String getHeadCode() {
        return headCode;
    }


    public String getFunCode() {
        return funCode;
    }


    public String getDataCode() {
        return dataCode;
    }


    public String getCheckCode() {
        return checkCode;
    }


    protected abstract String initHeadCode(String commandStr);

    protected abstract String initFunCode(String commandStr);

    protected abstract String initDataCode(String commandStr);

    protected abstract String initCheckCode(String commandStr);
}
