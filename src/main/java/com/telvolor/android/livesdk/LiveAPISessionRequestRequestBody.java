/*
 * Builds the request body for createSessionRequest. The constructor copies its arguments into the
 * request's field names and renames localLessonUrl to learnerSideLessonUrl and remoteLessonUrl to
 * teacherSideLessonUrl.
 */
package com.telvolor.android.livesdk;

import java.util.Date;

class LiveAPISessionRequestRequestBody {
    String learnerName;
    String learnerPhotoUrl;
    String lessonId;
    Date sessionStartAt;
    String sessionLength;
    String learnerSideLessonUrl;
    String teacherSideLessonUrl;
    String hmac;

    /**
     * The parameter order differs from the field order: photo URL and hmac come after the start
     * time. Positional callers must match this order.
     */
    LiveAPISessionRequestRequestBody(String learnerName, String lessonId, Date sessionStartAt, String learnerPhotoUrl, String hmac, SessionRequest.SessionLength sessionLength, String localLessonUrl, String remoteLessonUrl) {
        this.learnerName = learnerName;
        this.lessonId = lessonId;
        this.sessionStartAt = sessionStartAt;
        this.learnerPhotoUrl = learnerPhotoUrl;
        this.hmac = hmac;
        // Sent as text: a value of 30 becomes "30". A null sessionLength is left out.
        this.sessionLength = sessionLength != null ? sessionLength.value + "" : null;
        this.learnerSideLessonUrl = localLessonUrl;
        this.teacherSideLessonUrl = remoteLessonUrl;
    }
}
