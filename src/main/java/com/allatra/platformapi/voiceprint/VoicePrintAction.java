package com.allatra.platformapi.voiceprint;

/** This object is used for voice print network communication */
public enum VoicePrintAction
{
    // DO NOT change the order of voiceprint_actions, since we use ordinal as request code!!
    register, validate, identify, delete;
}
