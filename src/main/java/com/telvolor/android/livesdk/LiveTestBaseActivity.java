/*
 * Hosts the test-session fragment and keeps the same fragment instance across recreation through
 * the saved-state bundle. An optional close time from the launching intent becomes a one-second
 * countdown shown on the exit button, and the activity finishes when it reaches zero. The
 * countdown is started in onCreate and again in onResume, and it is cancelled and cleared in
 * onPause, so it runs only while the activity is in the foreground. The locale extra is applied
 * after the layout is set.
 */
package com.telvolor.android.livesdk;

import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import java.util.Date;
import java.util.Locale;

/**
 * Hosts the test session fragment and closes itself once the optional time to close is reached.
 */
public class LiveTestBaseActivity extends FragmentActivity {
    private static final String FRAGMENT = "fragment";
    static final String INTENT_EXTRA_TIME_TO_CLOSE = "timeToClose";
    static final String INTENT_EXTRA_LOCALE = "locale";
    private Button exitB;
    private LiveTestBaseFragment fragment;
    private CountDownTimer countdownTimer;
    private Date timeToClose;
    private Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so it runs before the layout is
        // inflated.
        Utils.setNunitoFont(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_test_base);
        // A null bundle means a first launch, so a new fragment is added; on recreation the
        // fragment manager returns the instance stored under FRAGMENT in onSaveInstanceState.
        if (savedInstanceState == null) {
            fragment = LiveTestBaseFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.testBaseContent, fragment).commit();
        }
        else {
            fragment = (LiveTestBaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT);
        }

        exitB = (Button) findViewById(R.id.exitB);
        exitB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        timeToClose = (Date) getIntent().getSerializableExtra(INTENT_EXTRA_TIME_TO_CLOSE);
        setupCountdown(timeToClose);
        locale = (Locale) getIntent().getSerializableExtra(INTENT_EXTRA_LOCALE);
        Utils.setLocale(this, locale);
    }

    void setupCountdown(@Nullable final Date timeToClose) {
        if (timeToClose == null) {
            return;
        }
        // On a fresh start both onCreate and onResume call this, and this check keeps a second
        // timer from being built.
        if (countdownTimer != null) {
            return;
        }
        long now = new Date().getTime();
        // Example: a close time 90 s ahead gives 90000 ms. A tick with 45500 ms left shows 45s,
        // because the division truncates.
        long initialTimeLeft = timeToClose.getTime() - now;
        countdownTimer = new CountDownTimer(initialTimeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                exitB.setText(getString(R.string.done_testing) + " (" + ((int)(millisUntilFinished /1000)+"s)"));
            }

            @Override
            public void onFinish() {
                countdownTimer = null;
                finish();
            }
        };
        countdownTimer.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupCountdown(timeToClose);
    }

    @Override
    protected void onPause() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Clearing the field lets the next onResume build a new timer from the time still
            // left, since setupCountdown only builds one when the field is null.
            countdownTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragment != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT, fragment);
        }
    }

}
