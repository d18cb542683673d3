/*
 * Flurry tracker that adds the current SPID to every parameter map it logs, reading it afresh for
 * each event.
 */
package com.allatra.analytics;

import android.app.Application;

import com.allatra.commons.analytics.FlurryTracker;

import java.util.Map;

public class QTFlurryTracker extends FlurryTracker {
	public QTFlurryTracker(Application context, boolean logEnabled) {
		super(context, logEnabled);
	}

	@Override
	protected void addDefaults(Map<String, String> params) {
		super.addDefaults(params);
		params.put("spid", AppUtils.getCurrentSPID());
	}
}
