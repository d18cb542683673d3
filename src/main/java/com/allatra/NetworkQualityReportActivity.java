/*
 * Shows the network statistics kept by the NetworkQualityMonitor singleton in two blocks: running
 * totals and the most recent period. onCreate localizes the fixed labels, caches the views, wires
 * the clear button and then draws the screen once through displayResults. Each block gets a
 * coloured circle from getQualityIndicator beside its title and a four-line text of errors,
 * operations, round-trip time and transfer rate. Clearing the monitor's history redraws right
 * away, so the screen always reflects the monitor's current counters.
 */
package com.allatra;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allatra.helper.Localization;
import com.allatra.commons.utils.network.NetworkQualityMonitor;

public class NetworkQualityReportActivity extends AllatraActivity
{
    /**
     * These view references are filled in onCreate and written by displayResults, so they must be
     * assigned before displayResults first runs.
     */
    TextView mTotalText;
    TextView mTotalTitle;
    TextView mLastText;
    TextView mLastTitle;
    
    Button   mClearResults;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_quality_report);
        
        // Each call binds a view id to a localization key; only the fixed labels are set here,
        // while the statistic texts are built in displayResults.
        Localization.localizeTextView(this, R.id.network_quality_title, "NetworkQualityReport");
        Localization.localizeTextView(this, R.id.network_total_quality_title, "Total");
        Localization.localizeTextView(this, R.id.clear_results, "ClearResults");    
        Localization.localizeTextView(this, R.id.back, "Back");
        
        mTotalText = (TextView)findViewById(R.id.network_total_quality_text);
        mTotalTitle = (TextView)findViewById(R.id.network_total_quality_title);
        mLastText = (TextView)findViewById(R.id.network_last_quality_text);
        mLastTitle = (TextView)findViewById(R.id.network_last_quality_title);
        
        mClearResults = (Button)findViewById(R.id.clear_results);
        
        // Clearing the history and then calling displayResults makes the screen show the
        // post-clear values at once instead of the stale ones.
        mClearResults.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance(NetworkQualityReportActivity.this);
                monitor.clearHistory();
                displayResults();
            }
        });
        
        displayResults();
    }
    
    /**
     * The monitor is fetched again on every call rather than cached, and both blocks follow the
     * same pattern of a localized label followed by the monitor's value.
     */
    private void displayResults()
    {
        NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance(NetworkQualityReportActivity.this);
        
        // The null check only skips the icon; the statistics text below is still written.
        Drawable imgTotal = getQualityIndicator(monitor.getQuality());
        if (imgTotal != null) {
            // setCompoundDrawables draws nothing unless the drawable already has bounds, which
            // getQualityIndicator sets to 30 by 30.
            mTotalTitle.setCompoundDrawables(imgTotal, null, null, null);
        }
        
        // No separator is added between each localized label and its number, and the units "msec"
        // and "kBit/sec" are fixed English text that is not localized.
        String total = Localization.getLocalizedText(this, "NetworkErrors") + 
                     monitor.getNumberOfErrors() + "\n" +
                     Localization.getLocalizedText(this, "NetworkOperations") + 
                     monitor.getNumberOfOperations() + "\n" +
                     Localization.getLocalizedText(this, "AverageRoundTripTime") +
                     monitor.getAverageDelay() + " msec\n" +
                     Localization.getLocalizedText(this, "AverageTranferRate") +
                     monitor.getAverageSpeed() + " kBit/sec";
        
        mTotalText.setText(total);
        
        Drawable imgLast = getQualityIndicator(monitor.getLastQuality());
        
        if (imgLast != null) {
            mLastTitle.setCompoundDrawables(imgLast, null, null, null);
        }
        
        String last = Localization.getLocalizedText(this, "NetworkErrors") +
                    monitor.getLastNumberOfErrors() + "\n" +
                    Localization.getLocalizedText(this, "NetworkOperations") +
                    monitor.getLastNumberOfOperations() + "\n" +
                    Localization.getLocalizedText(this, "AverageRoundTripTime") +
                    monitor.getLastAverageDelay() + " msec\n" +
                    Localization.getLocalizedText(this, "AverageTranferRate") +
                    monitor.getLastAverageSpeed() + " kBit/sec";
        
        // The period is divided by 60*1000, the milliseconds in a minute, so 300000 yields 5. The
        // localized "LastMinutes" text must hold a format placeholder for this value. Setting the
        // text leaves the circle icon set above in place.
        mLastTitle.setText(String.format(Localization.getLocalizedText(this, "LastMinutes"), monitor.getPeriod()/(60*1000)));
        mLastText.setText(last); 
    }
    
    /**
     * Quality 1 maps to green, 2 to yellow and 3 to red; any other value, 0 or negative included,
     * keeps the grey default.
     */
    private Drawable getQualityIndicator(int quality)
    {
        int imgId = R.drawable.grey_circle;
        switch (quality)
        {
            case 1:
                imgId = R.drawable.green_circle;
                break;
                
            case 2:
                imgId = R.drawable.yellow_circle;
                break;
                
            case 3:
                imgId = R.drawable.red_circle;
                break;
        }
        
        Drawable img = getBaseContext().getResources().getDrawable(imgId);
        // The bounds are raw pixels, not density-independent units, so the icon's physical size
        // changes with screen density.
        img.setBounds(0, 0, 30, 30);
        return img;
    }

}
