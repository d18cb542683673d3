/*
 * Constant column names for category records. Implementers also inherit BaseColumns' _ID and
 * _COUNT alongside the separate Id column here.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for category database
 */
interface CategoryColumns extends BaseColumns {
	String ID = "Id";
	String PHOTO = "Photo";
	String NAME = "Name";
	String DESCRIPTION = "Description";
	/**
	 * Unlike its neighbours this name starts lowercase, so lookups must match that exact spelling.
	 */
	String TARGET_LANGUAGE = "targetLanguage";
	String CUTOFF_FAIR_LOW = "CutoffFairLow";
	String CUTOFF_FAIR_MEDIUM = "CutoffFairMedium";
	String CUTOFF_FAIR_HIGH = "CutoffFairHigh";
	String CUTOFF_GOOD = "CutoffGood";
	String CUTOFF_EXCELLENT = "CutoffExcellent";
}
