package com.allatra.libui.animation;

/**
 * Changes nothing; it serves only for its duration and end listener.
 */
public class NopAnimation extends BaseAnimation {
}
