/*
 * Builds a tree of command nodes, each holding a name, help text, argument count, listener and a
 * project-only flag, with children kept in subCommands; clearProjectCommands prunes the
 * project-only branches from the whole tree.
 */
package com.st.components.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandLine {
    public final String command;
    public final String help;
    public final int nbargs;
    public final List<CommandLine> subCommands = new ArrayList<>();
    public final boolean projectOnly;
    
    private CommandLineListener listener = null;

    private static final Logger LOGGER = LogManager.getLogger();

    public CommandLine(String command, String help, int nbargs, CommandLineListener listener,
            boolean projectOnly) {
        this.command = command;
        this.help = help;
        this.nbargs = nbargs;
        this.listener = listener;
        this.projectOnly = projectOnly;
    }

    /**
     * Replaces the listener only when one is already set; on a node built with a null listener it
     * logs an error and the listener stays null.
     */
    public void setListener(CommandLineListener newListener) {
        if (listener != null) {
            listener = newListener;
        } else {
            LOGGER.error("Set listener for command which hadn't before");
        }
    }

    public CommandLineListener getListener() {
        return listener;
    }

    public void clearProjectCommands() {
        List<CommandLine> commandsToRemove = new ArrayList<>();
        // Project-only children are collected and dropped whole, so they are not descended into;
        // every other child is pruned recursively.
        for (CommandLine subCommand : subCommands) {
            if (subCommand.projectOnly) {
                commandsToRemove.add(subCommand);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Clear subcommand: "+subCommand.command);
                }
            }else {
                subCommand.clearProjectCommands();
            }
        }
        // Removal runs after the loop, since removing from subCommands inside the for-each would
        // throw ConcurrentModificationException.
        subCommands.removeAll(commandsToRemove);
    }
}
