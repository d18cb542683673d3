/*
 * Tracks the timing and size of network operations and turns them into a quality rating from
 * UNKNOWN to BAD. A caller gets an id from reportNetworkOperationStart, may report progress and
 * bytes, and finishes with either reportNetworkOperationEnd or reportNetworkError. Both of these
 * move the item from the in-flight map into a recent-history queue and update lifetime counters
 * and running averages kept in SharedPreferences. Finished operations over 10,000 bytes feed the
 * speed average, and those under 2,000 bytes feed the delay average. getQuality rates the lifetime
 * figures, while getLastQuality rates only operations that ended within the measurement period,
 * trimmed from the queue on each read.
 */
package com.allatra.commons.utils.network;

import android.content.Context;
import android.content.SharedPreferences;


import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import timber.log.Timber;

public class NetworkQualityMonitor {
    
    /**
     * A higher number means a worse rating, except that 0 means there are too few samples to rate.
     */
    public final static int UNKNOWN_QUALITY = 0;
    public final static int EXCELLENT_QUALITY = 1;
    public final static int GOOD_QUALITY = 2;
    public final static int BAD_QUALITY = 3;
    
    /**
     * Length of the recent-history window; setPeriod changes it, and the next trim uses the new
     * length.
     */
    private final static long DEFAULT_MEASUREMENT_PERIOD = 120 * 1000; // in milliseconds
    
    /**
     * A finished operation moving more than LARGE_FILE_SIZE bytes is a speed sample, one moving
     * fewer than SMALL_FILE_SIZE bytes is a delay sample, and anything between counts only as an
     * operation.
     */
    private final static int LARGE_FILE_SIZE = 10 * 1000;
    
    private final static int SMALL_FILE_SIZE = 2000;
    
    /**
     * Compared with averages of getKbitPerSec values: 50 or more rates excellent, 20 to 49 good,
     * and less than that bad.
     */
    private final static int EXCELLENT_SPEED_LIMIT = 50;
    
    private final static int GOOD_SPEED_LIMIT = 20;
    
    /**
     * Average delays below 500 ms rate excellent, below 1000 ms good, and anything higher bad.
     */
    private final static int EXCELLENT_DELAY_LIMIT = 500; // milliseconds
    
    private final static int GOOD_DELAY_LIMIT = 1000; // milliseconds
    
    /**
     * Keys for the lifetime statistics, which outlive the process because they are kept in
     * SharedPreferences.
     */
    private final static String PREFERENCE_NAME = "connection_quality";
    
    private final static String PREFERENCE_NUM_OF_OPERATIONS = "number_of_operations";
    
    private final static String PREFERENCE_NUM_OF_SMALL_OPERATIONS = "number_of_short_operations";
    
    private final static String PREFERENCE_NUM_OF_LARGE_OPERATIONS = "number_of_large_operations";
    
    private final static String PREFERENCE_AVERAGE_KBIT_PER_SEC = "average_kbitpersec";
    
    private final static String PREFERENCE_NUM_OF_ERRORS = "number_of_errors";
    
    private final static String PREFERENCE_AVERAGE_DELAY = "average_delay";
    
    /**
     * Created by the first getInstance call; that call's Context is used only to open the
     * preferences, so contexts passed later are ignored.
     */
    private static NetworkQualityMonitor instance;
    
    private long mLastPeriod = DEFAULT_MEASUREMENT_PERIOD;
    
    private SharedPreferences preferences;
    
    /**
     * Last issued id; ids start at 1 and keep rising after clearHistory, so 0 never refers to an
     * operation.
     */
    private long operationCounter = 0;
    
    /**
     * In-flight operations by id; an entry is removed when its end or error is reported.
     */
    private Map<Long, NetworkStatisticItem> operations;
    
    /**
     * Finished and failed operations in the order they were reported; refreshLastOperations drops
     * the oldest from the head.
     */
    private Queue<NetworkStatisticItem> lastOperations;
    
    private NetworkQualityMonitor(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        operations = new HashMap<>();
        lastOperations = new LinkedList<>();
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized NetworkQualityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkQualityMonitor(context);
        }
        return instance;
    }
    
    public synchronized void setPeriod(long period) {
        mLastPeriod = period;
    }
    
    public synchronized long getPeriod() {
        return mLastPeriod;
    }
    
    /**
     * Also empties the in-flight map, so operations started before this call and reported after it
     * are ignored; commit writes synchronously.
     */
    public synchronized void clearHistory() {
        operations.clear();
        lastOperations.clear();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_NUM_OF_OPERATIONS, 0);
        editor.putInt(PREFERENCE_NUM_OF_LARGE_OPERATIONS, 0);
        editor.putInt(PREFERENCE_NUM_OF_SMALL_OPERATIONS, 0);
        editor.putLong(PREFERENCE_AVERAGE_KBIT_PER_SEC, 0);
        editor.putLong(PREFERENCE_AVERAGE_DELAY, 0);
        editor.putInt(PREFERENCE_NUM_OF_ERRORS, 0);
        editor.commit();
    }
    
    /**
     * Lifetime getters read SharedPreferences directly without locking and return 0 before
     * anything is recorded.
     */
    public int getNumberOfOperations() {
        return preferences.getInt(PREFERENCE_NUM_OF_OPERATIONS, 0);
    }
    
    private int getNumberOfLargeOperations() {
        return preferences.getInt(PREFERENCE_NUM_OF_LARGE_OPERATIONS, 0);
    }
    
    private int getNumberOfSmallOperations() {
        return preferences.getInt(PREFERENCE_NUM_OF_SMALL_OPERATIONS, 0);
    }
    
    public long getAverageSpeed() {
        return preferences.getLong(PREFERENCE_AVERAGE_KBIT_PER_SEC, 0);
    }
    
    public int getNumberOfErrors() {
        return preferences.getInt(PREFERENCE_NUM_OF_ERRORS, 0);
    }
    
    public long getAverageDelay() {
        return preferences.getLong(PREFERENCE_AVERAGE_DELAY, 0);
    }
    
    /**
     * The returned id is what the caller passes to every later report for this operation.
     */
    public synchronized long reportNetworkOperationStart(String url) {
        try {
            NetworkStatisticItem item = new NetworkStatisticItem();
            operations.put(++operationCounter, item);
            Timber.d(String.format(Locale.US, "Network operation %d start URL=%s", operationCounter, url));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return operationCounter;
    }
    
    public synchronized void reportNetworkOperationProgress(long operationId, String state) {
        try {
            NetworkStatisticItem operation = operations.get(operationId);
            if (operation == null) {
                return;
            }
            
            // Elapsed time since start, logged in seconds with millisecond precision.
            double duration = operation.getTimeFromStart() / 1000.;
            Timber.d(String.format(Locale.US, "Network operation %d %s, Duration: %.3f seconds", operationId, state, duration));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    public synchronized void reportBytesTransmitted(long operationId, long bytes) {
        try {
            Timber.d(String.format(Locale.US, "Network operation %d: %d bytes transferred", operationId, bytes));
            NetworkStatisticItem operation = operations.get(operationId);
            if (operation != null) {
                operation.setBytesTransmitted(bytes);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    public synchronized void reportNetworkOperationEnd(long operationId) {
        try {
            NetworkStatisticItem operation = operations.get(operationId);
            if (operation == null) {
                return;
            }
            
            operation.stop();
            double duration = operation.getTime() / 1000.;
            Timber.d(String.format(Locale.US, "Network operation %d end, Duration: %.3f seconds, Speed: %d kBit/s", operationId, duration, operation.getKbitPerSec()));
            
            // Strictly more than 10,000 bytes makes a speed sample, so 12,000 bytes qualifies and
            // 10,000 does not; the flag is read again by the recent-window averages.
            if (operation.getBytesTransmitted() > LARGE_FILE_SIZE * 1) {
                operation.useForSpeedCalculation = true;
                reportSpeed(operation.getKbitPerSec());
            }
            // Under 2,000 bytes, the total elapsed time is taken as a delay sample, so small
            // requests stand in for round-trip time.
            if (operation.getBytesTransmitted() < SMALL_FILE_SIZE * 1) {
                operation.useForDelayCalculation = true;
                reportDelay(operation.getTime());
            }
            // Every finished operation counts toward the total, whether or not it was sampled.
            reportOperation();
            
            lastOperations.add(operation);
            operations.remove(operationId);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    /**
     * Counts one operation and one error, and keeps the item in recent history marked interrupted;
     * the sampling flags are not set here, so it feeds no average. Unknown ids return after
     * logging, before any counter changes.
     */
    public synchronized void reportNetworkError(long operationId) {
        try {
            Timber.d("Network operation %d error ", operationId);
            NetworkStatisticItem operation = operations.get(operationId);
            if (operation == null) {
                return;
            }
            
            operation.interrupt();
            
            lastOperations.add(operation);
            
            reportOperation();
            reportError();
            operations.remove(operationId);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    /**
     * Includes failed operations as well as finished ones still within the period.
     */
    public synchronized int getLastNumberOfOperations() {
        refreshLastOperations();
        return lastOperations.size();
    }
    
    /**
     * The public callers refresh the queue before this count is taken.
     */
    private int getLastNumberOfLargeOperations() {
        int count = 0;
        for (NetworkStatisticItem item : lastOperations) {
            if (item.succeeded() && item.useForSpeedCalculation) {
                count++;
            }
        }
        return count;
    }
    
    private int getLastNumberOfSmallOperations() {
        int count = 0;
        for (NetworkStatisticItem item : lastOperations) {
            if (item.succeeded() && item.useForDelayCalculation) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Running mean with integer truncation at each step: samples 10 then 15 give 10, then (10 * 1
     * + 15) / 2 = 12.
     */
    public synchronized long getLastAverageSpeed() {
        refreshLastOperations();
        long averageKBitPerSec = 0;
        int count = 0;
        
        for (NetworkStatisticItem item : lastOperations) {
            if (item.succeeded() && item.useForSpeedCalculation) {
                long sum = averageKBitPerSec * count;
                sum += item.getKbitPerSec();
                count++;
                averageKBitPerSec = sum / count;
            }
        }
        return averageKBitPerSec;
    }
    
    /**
     * Same running mean over the elapsed times of recent delay samples, in the units getTime
     * returns.
     */
    public synchronized long getLastAverageDelay() {
        refreshLastOperations();
        long averageDelay = 0;
        int count = 0;
        
        for (NetworkStatisticItem item : lastOperations) {
            if (item.succeeded() && item.useForDelayCalculation) {
                long sum = averageDelay * count;
                sum += item.getTime();
                count++;
                averageDelay = sum / count;
            }
        }
        return averageDelay;
    }
    
    /**
     * Counts each recent item marked interrupted, which reportNetworkError does for every failure
     * it can match to an id.
     */
    public synchronized int getLastNumberOfErrors() {
        refreshLastOperations();
        
        int count = 0;
        
        for (NetworkStatisticItem item : lastOperations) {
            if (item.getInterrupted()) {
                count++;
            }
        }
        return count;
    }
    
    public synchronized int getQuality() {
        return evaluateOverallQuality(getNumberOfLargeOperations(), getNumberOfSmallOperations(), getAverageSpeed(),
                getAverageDelay());
    }
    
    /**
     * Trims once here and again inside the average getters, so all four inputs see the same
     * window.
     */
    public synchronized int getLastQuality() {
        refreshLastOperations();
        return evaluateOverallQuality(getLastNumberOfLargeOperations(), getLastNumberOfSmallOperations(),
                getLastAverageSpeed(), getLastAverageDelay());
    }
    
    /**
     * Returns UNKNOWN unless both kinds of sample exist, otherwise the worse of the speed and
     * delay ratings; for example, speed 60 rates excellent and delay 700 rates good, so the result
     * is GOOD.
     */
    private int evaluateOverallQuality(int numOfLargeOperations, int numOfSmallOperations, long averageSpeed,
                                       long averageDelay) {
        if ((numOfLargeOperations == 0) || (numOfSmallOperations == 0)) {
            return UNKNOWN_QUALITY;
        }
        int speedQuality = evaluateSpeedQuality(numOfLargeOperations, averageSpeed);
        int roundTripTimeQuality = evaluateRoundTripTimeQuality(numOfSmallOperations, averageDelay);
        
        if ((speedQuality == UNKNOWN_QUALITY) || (roundTripTimeQuality == UNKNOWN_QUALITY)) {
            return UNKNOWN_QUALITY;
        }
        
        if ((speedQuality == BAD_QUALITY) || (roundTripTimeQuality == BAD_QUALITY)) {
            return BAD_QUALITY;
        }
        
        if ((speedQuality == GOOD_QUALITY) || (roundTripTimeQuality == GOOD_QUALITY)) {
            return GOOD_QUALITY;
        }
        
        return EXCELLENT_QUALITY;
    }
    
    /**
     * Only the head is examined, so trimming stops at the first item that ended within the period;
     * items reach the queue as their end or error is reported.
     */
    private void refreshLastOperations() {
        if (lastOperations.isEmpty()) {
            return;
        }
        long referenceTime = System.currentTimeMillis() - getPeriod();
        // element() never sees an empty queue, because emptiness is checked before the loop and
        // after every poll.
        while (lastOperations.element().getEndTime() < referenceTime) {
            lastOperations.poll();
            if (lastOperations.isEmpty()) {
                return;
            }
        }
    }
    
    private void reportError() {
        int numOfErrors = getNumberOfErrors() + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_NUM_OF_ERRORS, numOfErrors);
        editor.commit();
    }
    
    /**
     * Folds one sample into the stored mean with integer division: an average of 300 over 2
     * samples plus 600 gives (600 + 600) / 3 = 400, and the count becomes 3.
     */
    private void reportDelay(long delay) {
        int numberOfOperations = getNumberOfSmallOperations();
        long averageDelay = getAverageDelay();
        averageDelay = ((averageDelay * numberOfOperations) + delay) / (numberOfOperations + 1);
        numberOfOperations++;
        Timber.v("Adding delay: %s", delay);
        
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_NUM_OF_SMALL_OPERATIONS, numberOfOperations);
        editor.putLong(PREFERENCE_AVERAGE_DELAY, averageDelay);
        editor.commit();
    }
    
    /**
     * Same update for speed: an average of 100 over 3 samples plus 60 gives (300 + 60) / 4 = 90.
     */
    private void reportSpeed(long KBitPerSec) {
        long averageKBitPerSec = getAverageSpeed();
        int numberOfOperations = getNumberOfLargeOperations();
        averageKBitPerSec = ((averageKBitPerSec * numberOfOperations) + KBitPerSec) / (numberOfOperations + 1);
        numberOfOperations++;
        Timber.v("Adding speed report: %s", KBitPerSec);
        
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_NUM_OF_LARGE_OPERATIONS, numberOfOperations);
        editor.putLong(PREFERENCE_AVERAGE_KBIT_PER_SEC, averageKBitPerSec);
        editor.commit();
    }
    
    private void reportOperation() {
        int operations = getNumberOfOperations() + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_NUM_OF_OPERATIONS, operations);
        editor.commit();
    }
    
    /**
     * Limits are exclusive here: an average of exactly 500 rates GOOD and exactly 1000 rates BAD.
     */
    private int evaluateRoundTripTimeQuality(int numOfSmallOperations, long averageDelay) {
        if (numOfSmallOperations == 0) {
            return UNKNOWN_QUALITY;
        }
        if (averageDelay < EXCELLENT_DELAY_LIMIT) {
            return EXCELLENT_QUALITY;
        }
        if (averageDelay < GOOD_DELAY_LIMIT) {
            return GOOD_QUALITY;
        }
        return BAD_QUALITY;
    }
    
    /**
     * Limits are inclusive here: exactly 50 rates EXCELLENT, exactly 20 rates GOOD and 19 rates
     * BAD.
     */
    private int evaluateSpeedQuality(int numOfLargeOperations, long averageKBitPerSec) {
        if (numOfLargeOperations == 0) {
            return UNKNOWN_QUALITY;
        }
        if (averageKBitPerSec >= EXCELLENT_SPEED_LIMIT) {
            return EXCELLENT_QUALITY;
        }
        if (averageKBitPerSec >= GOOD_SPEED_LIMIT) {
            return GOOD_QUALITY;
        }
        return BAD_QUALITY;
    }
    
}
