/*
 * Bundles a client ID, a learner ID and an HMAC, each set once by the constructor, into one
 * request body.
 */
package com.telvolor.android.livesdk;

class LiveAPIAuthPartnerRequestBody {
    String clientId;
    String learnerId;
    String hmac;

    LiveAPIAuthPartnerRequestBody(String clientId, String learnerId, String hmac) {
        this.clientId = clientId;
        this.learnerId = learnerId;
        this.hmac = hmac;
    }
}
