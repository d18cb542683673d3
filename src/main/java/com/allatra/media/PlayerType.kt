/*
 * Player kinds whose names serve as JSON type tags in MediaParser.
 */
package com.allatra.media

enum class PlayerType {
    AudioPlayer,
    VideoPlayer
}
