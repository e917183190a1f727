/*
 * Holds a received command string split into headCode, checkCode, dataCode and funCode; the
 * constructor keeps the raw text and has the subclass parsers fill each part.
 */
package com.drarebex.health.command;

public abstract class BaseCommand {
    String headCode;
    String checkCode;
    String dataCode;
    String funCode;
    String receiveStr;

    public BaseCommand(String command) {
        receiveStr = command;
        // These abstract parsers run inside the superclass constructor, before subclass field
        // initializers, so they should work from the passed string alone.
        initCommand(command);
    }

    protected void initCommand(String command) {
        headCode = initHeadCode(command);
        checkCode = initCheckCode(command);

        dataCode = initDataCode(command);
        funCode = initFunCode(command);
    }

    protected abstract String initHeadCode(String command);

    protected abstract String initCheckCode(String command);

    protected abstract String initDataCode(String command);

    protected abstract String initFunCode(String command);

    @Override
    public String toString() {
        return "BaseCommand{" +
                "headCode='" + headCode + '\'' +
                ", funCode='" + funCode + '\'' +
                ", dataCode='" + dataCode + '\'' +
                ", checkCode='" + checkCode + '\'' +
                '}';
    }
}
