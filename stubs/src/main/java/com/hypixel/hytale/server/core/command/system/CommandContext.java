package com.hypixel.hytale.server.core.command.system;

import java.util.function.Consumer;

/**
 * Stand-in for the Hytale server's command context: it sends messages to whoever typed the
 * command.
 */
public final class CommandContext {

    private final Consumer<String> sender;

    public CommandContext(Consumer<String> sender) {
        this.sender = sender;
    }

    public void sendMessage(String message) {
        sender.accept(message);
    }
}
