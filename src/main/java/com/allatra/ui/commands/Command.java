/*
 * Minimal contract for anything the UI runs as a command: it reports its type string.
 */
package com.allatra.ui.commands;

public interface Command {
    String getType();
}
