/*
 * Declares a public class in this package that has no members.
 */
package com.allatra.drawing.platformapi;

public class JavaBridge {
}
