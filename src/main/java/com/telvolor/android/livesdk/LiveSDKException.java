/*
 * Defines the SDK's checked exception hierarchy: an abstract base extending Exception, a set of
 * static nested subclasses, and the ExceptionCode enum. Each nested subclass overrides getCode to
 * return one fixed ExceptionCode constant, so callers can catch the base type and branch on the
 * code instead of on the concrete class. Some subclasses also carry integer diagnostic codes that
 * are folded into the message text when they are built. The base constructors are package-private,
 * so every subclass must live in this package, and subclasses whose own constructors are also
 * package-private can only be created by package code.
 */
package com.telvolor.android.livesdk;

public abstract class LiveSDKException extends Exception {

    /**
     * Used implicitly by the subclasses that declare no constructor, which therefore always carry
     * a null message.
     */
    LiveSDKException() {
    }

    LiveSDKException(String message) {
        super(message);
    }

    LiveSDKException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns null at this level; each nested subclass below overrides it with its own constant,
     * so a caller can get null only from a subclass that does not override it.
     */
    public ExceptionCode getCode() {
        return null;
    }

    public static class IllegalParameterException extends LiveSDKException {

        public IllegalParameterException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {
            return ExceptionCode.ILLEGAL_PARAMETER;
        }
    }

    public static class CheckedNullException extends LiveSDKException {

        public CheckedNullException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {
            return ExceptionCode.NULL_POINTER;
        }
    }

    /**
     * Has no declared constructor, so it is built through the implicit no-argument one and
     * getMessage returns null; the code is the only information it carries, as with the other
     * constructor-less subclasses below.
     */
    public static class InvalidSessionStatusException extends LiveSDKException {
        @Override
        public ExceptionCode getCode() {
            return ExceptionCode.INVALID_SESSION_STATUS;
        }
    }

    public static class UnhandledExerciseResultException extends LiveSDKException {

        @Override
        public ExceptionCode getCode() {
            return ExceptionCode.UNHANDLED_EXERCISE_RESULT;
        }
    }

    public static class MeetingInitializationException extends LiveSDKException {

        /**
         * Marks both code fields when the exception is built from a message alone, so -1 means
         * that no numeric code was supplied.
         */
        static final int NO_ERROR_CODE = -1;
        final int errorCode;
        final int internalErrorCode;

        /**
         * Both codes go into the message as well as the fields, e.g. (3, 42) gives the message
         * "errorCode = 3, internalErrorCode = 42".
         */
        public MeetingInitializationException(int errorCode, int internalErrorCode) {

            super("errorCode = " + errorCode + ", internalErrorCode = " + internalErrorCode);
            this.errorCode = errorCode;
            this.internalErrorCode = internalErrorCode;
        }

        public MeetingInitializationException(String message) {

            super(message);
            this.errorCode = NO_ERROR_CODE;
            this.internalErrorCode = NO_ERROR_CODE;
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.MEETING_INITIALIZATION_FAILED;
        }
    }

    public static class CipherNotValidException extends LiveSDKException {

        /**
         * Keeps the underlying failure as the cause, so its stack trace stays reachable through
         * getCause.
         */
        public CipherNotValidException(String message, Exception cause) {

            super(message, cause);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.CYPHER_NOT_VALID;
        }
    }

    public static class LatestSessionTypeNotStoredException extends LiveSDKException {

        public LatestSessionTypeNotStoredException(String message) {

            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.LATEST_SESSION_TYPE_NOT_STORED;
        }
    }

    public static class AuthorizationException extends LiveSDKException {

        public AuthorizationException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.AUTHORIZATION;
        }
    }

    public static class SessionBeingStartedException extends LiveSDKException {

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.SESSION_BEING_STARTED;
        }
    }

    public static class AccessForbiddenException extends LiveSDKException {

        /**
         * Package-private: code outside the package can catch this exception but cannot construct
         * it; the same holds for the other subclasses with package-private constructors.
         */
        AccessForbiddenException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.ACCESS_FORBIDDEN;
        }
    }

    public static class InvalidAuthorizationException extends LiveSDKException {

        InvalidAuthorizationException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.INVALID_AUTHORIZATION;
        }
    }

    public static class InvalidRequestException extends LiveSDKException {

        InvalidRequestException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.INVALID_REQUEST;
        }
    }

    public static class DeviceNotSupportedException extends LiveSDKException {

        private int internalCode;
        private int internalSecondaryCode;

        /**
         * Both codes are kept in fields and also written into the message, e.g. (2, 7) gives
         * "internalCode=2  internalSecondaryCode=7" with two spaces between the parts.
         */
        DeviceNotSupportedException(int internalCode, int internalSecondaryCode) {

            super("internalCode=" + internalCode + "  internalSecondaryCode=" + internalSecondaryCode);
            this.internalCode = internalCode;
            this.internalSecondaryCode = internalSecondaryCode;
        }

        /**
         * Built from a message alone, both internal code fields keep Java's default int value of
         * 0.
         */
        DeviceNotSupportedException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.DEVICE_NOT_SUPPORTED;
        }
    }

    public static class NetworkUnavailableException extends LiveSDKException {

        private int internalCode;
        private int internalSecondaryCode;

        NetworkUnavailableException(int internalCode, int internalSecondaryCode) {

            super("internalCode=" + internalCode + "  internalSecondaryCode=" + internalSecondaryCode);
            this.internalCode = internalCode;
            this.internalSecondaryCode = internalSecondaryCode;
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.NETWORK_UNAVAILABLE;
        }
    }

    public static class UserNotAuthorizedException extends LiveSDKException {

        UserNotAuthorizedException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.USER_NOT_AUTHORIZED;
        }
    }

    public static class DeauthorizationException extends LiveSDKException {

        DeauthorizationException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.DEAUTHORIZATION;
        }
    }

    public static class LatestSessionRequestIdNotStoredException extends LiveSDKException {

        LatestSessionRequestIdNotStoredException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {
            return ExceptionCode.LATEST_SESSION_REQUEST_ID_NOT_STORED;
        }
    }

    public static class AlreadyAuthorizedException extends LiveSDKException {

        AlreadyAuthorizedException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.ALREADY_AUTHORIZED;
        }
    }

    public static class SessionCanceledException extends LiveSDKException {

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.SESSION_CANCELED;
        }
    }

    public static class ResourceNotFoundException extends LiveSDKException {

        ResourceNotFoundException(String message) {
            super(message);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.RESOURCE_NOT_FOUND;
        }
    }

    public static class SessionException extends LiveSDKException {

        private int internalCode;

        /**
         * The message is only the code, e.g. 5 gives "internalCode=5".
         */
        SessionException(int internalCode) {

            super("internalCode=" + internalCode);
            this.internalCode = internalCode;
        }

        /**
         * Appends the code after the caller's message, e.g. (5, "Start failed") gives "Start
         * failed internalCode=5".
         */
        SessionException(int internalCode, String message) {

            super(message + " internalCode=" + internalCode);
            this.internalCode = internalCode;
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.SESSION;
        }
    }

    public static class InitializationException extends LiveSDKException {

        private int internalCode;
        private int internalSecondaryCode;

        InitializationException(int internalCode, int internalSecondaryCode) {

            super("internalCode=" + internalCode + "  internalSecondaryCode=" + internalSecondaryCode);
            this.internalCode = internalCode;
            this.internalSecondaryCode = internalSecondaryCode;
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.INITIALIZATION;
        }
    }

    public static class NetworkException extends LiveSDKException {

        NetworkException(String message) {
            super(message);
        }

        /**
         * Uses a fixed message that points to the cause, because the wrapped Throwable carries the
         * actual detail.
         */
        NetworkException(Throwable cause) {
            super("See cause for details.", cause);
        }

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.NETWORK;
        }
    }

    public static class AuthInProgressException extends LiveSDKException {

        @Override
        public ExceptionCode getCode() {

            return ExceptionCode.AUTH_IN_PROGRESS;
        }
    }

    /**
     * Gives each exception kind a fixed integer code; the constants are not declared in numeric
     * order, so a constant's ordinal must not be taken as its code.
     */
    public enum ExceptionCode {
        ALREADY_AUTHORIZED(0x01),
        AUTH_IN_PROGRESS(0x02),
        NETWORK(0x03),
        INITIALIZATION(0x04),
        SESSION(0x05),
        RESOURCE_NOT_FOUND(0x06),
        SESSION_CANCELED(0x07),
        LATEST_SESSION_REQUEST_ID_NOT_STORED(0x11),
        DEAUTHORIZATION(0x09),
        USER_NOT_AUTHORIZED(0x0A),
        NETWORK_UNAVAILABLE(0x0B),
        DEVICE_NOT_SUPPORTED(0x0C),
        INVALID_REQUEST(0x0D),
        INVALID_AUTHORIZATION(0x0E),
        SESSION_BEING_STARTED(0x0F),
        ACCESS_FORBIDDEN(0x12),
        AUTHORIZATION(0x14),
        LATEST_SESSION_TYPE_NOT_STORED(0x15),
        CYPHER_NOT_VALID(0x16),
        MEETING_INITIALIZATION_FAILED(0x17),
        UNHANDLED_EXERCISE_RESULT(0x18),

        INVALID_SESSION_STATUS(0x19),
        NULL_POINTER(0x1A),
        ILLEGAL_PARAMETER(0x1B);
        /**
         * Holds the value passed in each constant's declaration; only the enum constructor writes
         * it.
         */
        private int code;
        ExceptionCode(int code) {
            this.code = code;
        }
    }
}
