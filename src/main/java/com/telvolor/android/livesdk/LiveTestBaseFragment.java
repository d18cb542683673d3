/*
 * Drives a single test session from a button press through a progress panel to a success or
 * failure panel, and shows how long the request took. startTestMeeting asks LiveSDK to start a
 * session and records the start time. Its listener callbacks store the elapsed time and any
 * failure before switching the view state. The view state, elapsed time and failure are written to
 * the saved bundle, and onActivityCreated reads them back to restore the matching panel.
 * newInstance marks the fragment as retained, so its fields also survive configuration changes.
 */
package com.telvolor.android.livesdk;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

public class LiveTestBaseFragment extends Fragment {
    private static final String VIEW_STATE = "viewState";
    private static final String REQUEST_TIME = "requestTime";
    private static final String FAILURE = "failure";
    private Button startTestSessionB;
    private TextView resultFailureTv;
    private TextView resultFailureCodeTv;
    private TextView resultTv;
    private TextView timeElapsedMsTv;
    private View titleView;
    private View inProgressView;
    private View resultView;
    private View timeElapsedView;
    private TextView resultTitleTv;
    private TextView resultFailureTitleTv;
    private View resultSuccessView;
    private View resultFailureView;

    /**
     * Boxed so that null means no request has finished yet; setViewState shows the elapsed-time
     * panel only when this is set.
     */
    private Long requestTimeMs;
    private LiveSDKException failure;
    private ViewState viewState;

    public static LiveTestBaseFragment newInstance() {
        LiveTestBaseFragment fragment = new LiveTestBaseFragment();
        // Retaining the instance keeps requestTimeMs, failure and viewState in the same object
        // across configuration changes, and a pending SDK callback updates that object.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public LiveTestBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_test_base, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView = getView().findViewById(R.id.testBaseInitialDialog);
        inProgressView = getView().findViewById(R.id.testBaseLoading);
        resultView = getView().findViewById(R.id.testBaseResult);
        resultSuccessView = getView().findViewById(R.id.testBaseResultSuccess);
        resultFailureView = getView().findViewById(R.id.testBaseResultFailure);
        timeElapsedView = getView().findViewById(R.id.testBaseTimeElapsed);
        startTestSessionB = (Button) getView().findViewById(R.id.startTestSessionB);
        startTestSessionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTestMeeting(null, null);
            }
        });
        resultTv = (TextView) getView().findViewById(R.id.resultTv);
        resultFailureTv = (TextView) getView().findViewById(R.id.resultFailureTv);
        resultFailureCodeTv = (TextView) getView().findViewById(R.id.resultFailureCodeTv);
        resultTitleTv = (TextView) getView().findViewById(R.id.resultTitleTv);
        resultFailureTitleTv = (TextView) getView().findViewById(R.id.resultFailureTitleTv);
        timeElapsedMsTv = (TextView) getView().findViewById(R.id.timeElapsedMsTv);
        // A bundle without a view state falls back to TITLE. Otherwise the time and failure are
        // read before setViewState, because the result panels use them; getLong yields 0 when no
        // time was saved.
        if (savedInstanceState != null) {
            ViewState oldViewState = (ViewState) savedInstanceState.getSerializable(VIEW_STATE);
            if (oldViewState == null) {
                setViewState(ViewState.TITLE);
            }
            else {
                requestTimeMs = savedInstanceState.getLong(REQUEST_TIME);
                failure = (LiveSDKException) savedInstanceState.getSerializable(FAILURE);
                setViewState(oldViewState);
            }
        }
        else {
            setViewState(ViewState.TITLE);
        }

    }

    /**
     * Every panel is hidden first, so only the panels of the new state end up visible. A fragment
     * that has left its activity (a reply after exit) keeps the state and shows nothing.
     */
    private void setViewState(ViewState state) {
        viewState = state;
        if (!isAdded()) {
            return;
        }

        titleView.setVisibility(View.GONE);
        inProgressView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        resultSuccessView.setVisibility(View.GONE);
        resultFailureView.setVisibility(View.GONE);
        timeElapsedView.setVisibility(View.GONE);

        switch (state) {
            case TITLE:
                titleView.setVisibility(View.VISIBLE);
                break;
            case IN_PROGRESS:
                inProgressView.setVisibility(View.VISIBLE);
                break;
            case RESULT_FAILURE:
                int errorCode = failure.getCode().ordinal();
                String title = getString(R.string.video_test_fail_default_title);
                String desc = getString(R.string.video_test_fail_default_desc);
                // The code line is built from the exception's toString. When there is a cause, 20
                // + cause text concatenates as a string, so the line reads exception text, then
                // 20, then the cause's text.
                String errorMsg = "";
                if (failure != null) {
                    errorMsg += failure.toString();
                }
                if (failure.getCause() != null) {
                    errorMsg += 20 + failure.getCause().toString();
                }
                // PROCESS/DISPLAY RESULT
                resultFailureTitleTv.setText(title);
                resultFailureTv.setText(desc);
                resultFailureCodeTv.setText(errorMsg);

                // SHOW THE CORRECT VIEW
                resultView.setVisibility(View.VISIBLE);
                resultFailureView.setVisibility(View.VISIBLE);
                // Example: a reply 350 ms after the tap shows the time-elapsed prefix followed by
                // 350ms.
                if (requestTimeMs != null) {
                    timeElapsedMsTv.setText(getString(R.string.test_base_time_elapsed_pre)+ requestTimeMs + "ms");
                    timeElapsedView.setVisibility(View.VISIBLE);
                }
                break;
            case RESULT_SUCCESS:
                resultTitleTv.setText(R.string.start_session_success_title);
                resultTv.setText(R.string.start_session_success);
                // SHOW THE CORRECT VIEW
                resultView.setVisibility(View.VISIBLE);
                resultSuccessView.setVisibility(View.VISIBLE);
                if (requestTimeMs != null) {
                    timeElapsedMsTv.setText(getString(R.string.test_base_time_elapsed_pre) + requestTimeMs + "ms");
                    timeElapsedView.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    private void startTestMeeting(@Nullable String sessionId, @Nullable Locale languageToUse) {
        // Returns early while LiveSDK reports a session start in progress, so repeated taps
        // neither send a second request nor reset the panel.
        if (LiveSDK.getInstance().isStartingSession()) {
            return;
        }
        setViewState(ViewState.IN_PROGRESS);
        // The button passes nulls, so the session id becomes Testing and the language becomes the
        // device default locale.
        if (sessionId == null) {
            sessionId = "Testing";
        }
        if (languageToUse == null) {
            languageToUse = Locale.getDefault();
        }
        // The start time is taken just before the request, so the elapsed time spans the SDK call
        // up to its callback.
        final long startTimeMs = new Date().getTime();
        LiveSDK.getInstance().startTestSession(sessionId,
                languageToUse,
                new LiveSDKResultListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                calculateTimeElapsed(startTimeMs);
                setViewState(ViewState.RESULT_SUCCESS);
            }

            @Override
            public void onFailure(LiveSDKException e) {
                // The failure is stored before setViewState, because the failure panel reads it.
                failure = e;
                calculateTimeElapsed(startTimeMs);
                setViewState(ViewState.RESULT_FAILURE);
            }
        });
    }

    private void calculateTimeElapsed(long startTimeMs) {
        requestTimeMs = new Date().getTime() - startTimeMs;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view state is always written, and the time and failure only when present. A null
        // view state makes the restored fragment fall back to TITLE.
        outState.putSerializable(VIEW_STATE, viewState);
        if (requestTimeMs != null) {
            outState.putLong(REQUEST_TIME, requestTimeMs);
        }
        if (failure != null) {
            outState.putSerializable(FAILURE, failure);
        }
    }

    /**
     * Each state selects one set of visible panels in setViewState; the two result states also
     * show the elapsed time when it is known.
     */
    private enum ViewState {
        TITLE,
        IN_PROGRESS,
        RESULT_SUCCESS,
        RESULT_FAILURE
    }
}
