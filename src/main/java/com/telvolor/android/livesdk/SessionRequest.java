/*
 * Data model for a session request, with teacher and learner details nested, whose enum constants
 * carry Gson SerializedName labels for their JSON strings. Every Date getter shifts the stored
 * timestamp by timeDifference milliseconds and returns a new Date, leaving the fields untouched.
 * The class and its nested types are Serializable.
 */
package com.telvolor.android.livesdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SessionRequest implements Serializable {
    String _id;
    Status status;
    Long currentTime;
    Date requestMadeAt;
    Date sessionStartAt;
    Date sessionReadyAt;
    Date canceledAt;
    Date sessionEndAt;
    /**
     * Milliseconds added to every timestamp by the getters; it is unboxed there, so it and the
     * date being read must be non-null when a getter is called.
     */
    Long timeDifference;
    SessionType sessionType;
    Teacher teacher;
    Learner learner;
    String learnerSideLessonUrl;
    String meetingId;

    public enum SessionType implements Serializable {
        /**
         * Gson reads and writes the string OneToOne for this constant rather than its Java name.
         */
        @SerializedName("OneToOne")
        ONE_TO_ONE,
        @SerializedName("OneToMany")
        ONE_TO_MANY
    }

    public enum Status implements Serializable {
        @SerializedName("Processing")
        PROCESSING,
        @SerializedName("NoTeachersAvailable")
        NO_TEACHERS_AVAILABLE,
        @SerializedName("Accepted")
        ACCEPTED,
        @SerializedName("LearnerCanceled")
        LEARNER_CANCELED,
        @SerializedName("TeacherCanceled")
        TEACHER_CANCELED
    }

    /**
     * value holds the minutes the constant names, 20 or 40.
     */
    public enum SessionLength implements Serializable {
        TWENTY_MINUTES(20),
        FORTY_MINUTES(40);

        int value;

        SessionLength(int value) {
            this.value = value;
        }
    }

    /**
     * Ratings take the values 1, 3 and 5, leaving 2 and 4 without a constant.
     */
    public enum CallQuality implements Serializable {
        POOR(1),
        OKAY(3),
        GREAT(5);

        int value;

        CallQuality(int value) {
            this.value = value;
        }
    }

    public enum TeacherHelpfulness implements Serializable {
        POOR(1),
        OKAY(3),
        GREAT(5);

        int value;

        TeacherHelpfulness(int value) {
            this.value = value;
        }
    }

    public static class Teacher implements Serializable {
        String name;
        String location;
        String photoUrl;
        ArrayList<String> interests;

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public ArrayList<String> getInterests() {
            return interests;
        }
    }

    public static class Learner implements Serializable {
        String name;
        String photoUrl;

        public String getName() {
            return name;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public String getId() {
        return _id;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public Learner getLearner() {
        return learner;
    }

    public Status getStatus() {
        return status;
    }

    public Date getSessionStartAt() {
        // For sessionStartAt at 1,000,000 ms and timeDifference 5,000, this returns a Date at
        // 1,005,000.
        return new Date(sessionStartAt.getTime() + timeDifference);
    }

    /**
     * Negative once the adjusted start has passed: a start of 1,000,000 plus 5,000, with the clock
     * at 900,000, gives 105,000.
     */
    public Long getMillisUntilSessionStart() {
        return sessionStartAt.getTime() + timeDifference - new Date().getTime();
    }

    public Date getRequestMadeAt() {
        return new Date(requestMadeAt.getTime() + timeDifference);
    }

    public Date getSessionReadyAt() {
        return new Date(sessionReadyAt.getTime() + timeDifference);
    }

    public Date getCanceledAt() {
        return new Date(canceledAt.getTime() + timeDifference);
    }

    public Date getSessionEndAt() {
        return new Date(sessionEndAt.getTime() + timeDifference);
    }
}
