/*
 * Behaves exactly like MoveTo under a separate type, adding nothing of its own.
 */
package com.allatra.ui.actions;

public class SetPosition extends MoveTo {
}
