/*
 * Root contract for every command: it exposes the type string that names it.
 */
package com.allatra.libui.commands;

public interface Command {
    String getType();
}
