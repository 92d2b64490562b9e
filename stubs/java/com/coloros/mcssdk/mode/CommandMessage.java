package com.coloros.mcssdk.mode;

// Stands in for the OPPO push SDK's command result (12289 register with the reg id as content,
// 12290 unregister).

public class CommandMessage {
    private final int command;
    private final String content;
    private final int responseCode;

    public CommandMessage(int command, String content, int responseCode) {
        this.command = command;
        this.content = content;
        this.responseCode = responseCode;
    }

    public int getCommand() {
        return command;
    }

    public String getContent() {
        return content;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
