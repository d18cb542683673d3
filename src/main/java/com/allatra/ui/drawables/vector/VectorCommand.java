/*
 * Holds a one-byte method code together with the integer indexes of its arguments.
 */
package com.allatra.ui.drawables.vector;

public class VectorCommand {
    public byte method;
    public int[] argumentsIndexes;
}
