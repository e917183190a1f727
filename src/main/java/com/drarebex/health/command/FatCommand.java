/*
 * Cuts a 16-hex-character packet at fixed offsets: head 0–4, data 4–12, function 12–14, check
 * 14–16.
 */
package com.drarebex.health.command;

public class FatCommand extends BaseCommand {
    public FatCommand(String command) {
        super(command);
    }

    @Override
    protected String initHeadCode(String command) {
        // For ffa501020304050f this yields head ffa5, data 01020304, function 05 and check 0f;
        // shorter input throws StringIndexOutOfBoundsException.
        String headCode = command.substring(0, 4);
        return headCode;
    }

    @Override
    protected String initCheckCode(String command) {
        String check = command.substring(14, 16);
        return check;
    }

    @Override
    protected String initDataCode(String command) {
        String data = command.substring(4, 12);
        return data;
    }

    @Override
    protected String initFunCode(String command) {
        String fun = command.substring(12, 14);
        return fun;
    }
}
