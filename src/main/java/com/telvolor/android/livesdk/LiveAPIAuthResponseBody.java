package com.telvolor.android.livesdk;

/**
 * Body returned by authorize: the token sent with every later request.
 */
class LiveAPIAuthResponseBody {
    String token;
}
