/*
 * Changes nothing on any frame but still reports its end to BaseAnimation's end listener.
 */
package com.allatra.ui.animation;

public class NopAnimation extends BaseAnimation {
}
