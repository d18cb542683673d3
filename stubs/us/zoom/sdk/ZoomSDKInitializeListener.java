/* Stand-in for the Zoom meeting SDK: see ZoomSDK. */
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
