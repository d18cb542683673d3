/*
 * Column names for package records, covering owner and category links, text, start date, duration,
 * ownership, days left, topic count, price, topics and display type.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for Package database
 */
interface PackageColumns extends BaseColumns {
	String ID = "Id";
	String USER_ID = "UserId";
	String CATEGORY_ID = "CategoryID";
	String NAME = "Name";
	String DESCRIPTION = "Description";
	String PHOTO = "Photo";
	String CREATE_DATE = "CreateDate";
	String START_DATE = "StartDate";
	String DURATION = "Duration";
	String IS_OWNED = "IsOwned";
	String DAYS_LEFT = "DaysLeft";
	String TOPIC_NUM = "TopicNum";
	String PRICE = "Price";
	String TOPICS = "Topics";
	String DISPLAY_TYPE = "Display_Type";
}
