/*
 * Shows the session content in a WebView. A LiveWebController made in onViewCreated binds to
 * LiveService and calls back twice: with the lesson URL, to which this fragment appends query
 * parameters before loading, and with the session end time, which starts a countdown. Page
 * requests whose URL contains mobile-playSoundEffect- are read as sound codes and played through a
 * LiveSoundPoolPlayer that lives from onStart to onStop. When the countdown ends inside a
 * LiveSessionActivity, a dialog appears, and dismissing it leaves the call.
 */
package com.telvolor.android.livesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class LiveWebFragment extends Fragment implements LiveWebController.Listener {
    private static final String CONTEXT = "context";
    private LiveSoundPoolPlayer player;
    private LiveWebController controller;
    private Handler handler = new Handler();
    private WebView webview;
    private Button reloadButton;
    private View webviewErrorView;

    private Long initialTimeLeft;
    private Long timeRemaining;
    private CountDownTimer countdownTimer;


    public static LiveWebFragment newInstance() {
        return new LiveWebFragment();
    }

    public LiveWebFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built with no poll time, end time or session type, so all of them come from the service;
        // it is unbound in onDestroyView.
        controller = new LiveWebController(getContext(),
                null,
                null,
                null,
                this);
        webview = (WebView) view.findViewById(R.id.contentWebview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Sound effect requests from the web content carry the sound code as the last part
                Log.i("intercept", url);
                // Example: a URL ending mobile-playSoundEffect-100 splits on dashes with 100 as
                // the last part and plays the correct clip. A non-numeric last part is logged and
                // skipped, and the request still loads through the default handling.
                if (url.contains("mobile-playSoundEffect-")){
                    String[] bits = url.split("-");
                    try {
                        Integer code = Integer.parseInt(bits[bits.length-1]);
                        playSound(code);
                    } catch (NumberFormatException e) {
                        Log.w("intercept", "Unrecognised sound code", e);
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i("error", errorCode + " "+description);
                // Only an error for the page currently shown raises the error panel; failures of
                // other URLs are just logged.
                if (view != null && view.getUrl() != null && view.getUrl().equals(failingUrl)) {
                    webviewErrorView.setVisibility(View.VISIBLE);
                } 
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webviewErrorView = view.findViewById(R.id.webviewErrorView);
        reloadButton = (Button) view.findViewById(R.id.reloadWebviewButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.reload();
                webviewErrorView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Passes the countdown's initial and latest remaining milliseconds; either is null before an
     * end time arrives or before the first tick.
     */
    void onSessionLeft(){
        controller.onSessionLeft(initialTimeLeft, timeRemaining);
    }

    @Override
    public void onFetchedLessonUrl(@NonNull String content, @NonNull Locale localeToUseFinal,
                                   @Nullable Map<String, String> queryMapMobile, String token, String version) {
        // Picks the separator for the added parameters. Example: a URL with no ? gets ?, one with
        // ?a=1 gets &, and one already ending in & gets nothing.
        String queryCharacter;
        if (!(content.contains("?"))) {
            queryCharacter = "?";
        } else if (!(content.endsWith("&"))) {
            queryCharacter = "&";
        } else {
            queryCharacter = "";
        }

        String customQueryMap = "";
        if (queryMapMobile != null) {
            // Each entry becomes key=value& with only the value percent-encoded; map iteration
            // order decides parameter order.
            for (Map.Entry<String, String> entry : queryMapMobile.entrySet()) {
                customQueryMap += (entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
        }
        queryCharacter += customQueryMap;
        if (content.startsWith(getString(R.string.sandbox_base_url))
                || content.startsWith(getString(R.string.production_base_url))) {
            // Auth token and SDK version are only appended for the SDK's own base URLs
            queryCharacter += "authToken=" + Uri.encode(token) + "&sdkVersion=" + Uri.encode(version) + "&";
        }
        // Locale comes last with no trailing &. Example: lesson with the map {mode: a b} and
        // locale en_US, at a non-SDK base URL, loads lesson?mode=a%20b&locale=en_US.
        queryCharacter += "locale=" + localeToUseFinal.toString();
        // A callback that arrives after the view is gone loads nothing.
        if (webview != null) {
            webview.loadUrl(content + queryCharacter);
        }
    }

    @Override
    public void onFetchedSessionEndAt(Date sessionEndAt) {
        setupCountdown(sessionEndAt);
    }

    @Override
    public void onFetchSessionRequestFailure(LiveSDKException cause) {
        Log.e("LiveWebFragment", "An error occurred when fetching the session request", cause);
    }

    /**
     * Play sound effect in the android client
     *
     * @param code the code as passed by web content
     */
    void playSound(@Nullable Integer code) {
        // A null code, or any code other than 100 and 25, plays nothing; 100 plays the correct
        // clip and 25 the error clip.
        if (code == null) {
            return;
        }
        switch (code) {
            case 100:
                player.playShortResource(R.raw.correct);
                break;
            case 25:
                player.playShortResource(R.raw.error);
                break;
        }
    }

    void setupCountdown(final Date sessionEndAt) {
        long now = new Date().getTime();
        // The initial time is recomputed on every call, even while a timer runs, so onSessionLeft
        // reports the latest end time while the running countdown keeps its original length.
        initialTimeLeft = sessionEndAt.getTime() - now;
        if (countdownTimer != null) {
            return;
        }
         countdownTimer = new CountDownTimer(initialTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Skips the dialog once the fragment has left its activity, since the builder and
                // cast both need it.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                countdownTimer = null;
                if (getActivity() instanceof LiveSessionActivity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.endedTitle)
                            .setMessage(R.string.endedMessage)
                            .setPositiveButton(R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /* no-op */
                                }
                            });
                    AlertDialog dialog = builder.create();
                    // Leaving happens on dismissal rather than on the OK click, so OK, back, or a
                    // tap outside the dialog all leave the call.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((LiveSessionActivity) getActivity()).leaveCall();                        }
                    });
                    dialog.show();
                }
            }
        };
        countdownTimer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is built on each start and released on each stop; after release,
        // playShortResource plays nothing.
        player = new LiveSoundPoolPlayer(getActivity());
    }

    @Override
    public void onStop() {
        player.release();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The controller that onViewCreated made, and its binding to LiveService, go with the view.
        controller.doUnbindService();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer and clearing handler messages keeps callbacks from reaching a
        // destroyed fragment.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
