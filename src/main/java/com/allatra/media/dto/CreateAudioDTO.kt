/*
 * Creation request whose player type is always "AudioPlayer".
 */
package com.allatra.media.dto

class CreateAudioDTO : CreateDTO("AudioPlayer")
