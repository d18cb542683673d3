/*
 * Same behaviour and the same JSON keys as MoveTo, under its own class.
 */
package com.allatra.libui.actions;

public class SetPosition extends MoveTo {

}
