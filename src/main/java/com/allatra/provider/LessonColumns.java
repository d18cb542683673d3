/*
 * Column names for lesson records, with topic, user and language keys, a play URL, columns named
 * for failed and passed counts, a lock flag and display type.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for lesson database
 */
interface LessonColumns extends BaseColumns {
	String ID = "Id";
	String USER_ID = "UserId";
	String TOPIC_ID = "TopicId";
	String LESSON_LANGUAGE = "LessonLanguage";
	String NAME = "Name";
	String TYPE = "Type";
	String PLAY_URL = "PlayURL";
	String PHOTO = "Photo";
    String FAILED_TIMES = "FailedTimes";
    String PASSED_TIMES = "PassedTimes";
    String LOCKED = "Locked";
    String DISPLAY_TYPE = "Display_Type";

}
