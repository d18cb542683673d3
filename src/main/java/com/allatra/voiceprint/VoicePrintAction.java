/*
 * Lists the request kinds; each ordinal is the request_type sent.
 */
package com.allatra.voiceprint;

public enum VoicePrintAction {
    register, validate, identify, delete
}
