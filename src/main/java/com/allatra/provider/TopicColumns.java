/*
 * Column names for topic records linking each to a package by id and name, with price, free and
 * owned flags, lesson counts and lock.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

interface TopicColumns extends BaseColumns {
	String ID = "Id";
	String NAME = "Name";
	String PACKAGE_ID = "PackageId";
    String PACKAGE_NAME = "PackageName";
	String PHOTO = "Photo";
	String PRICE = "Price";
	String IS_FREE = "IsFree";
	String IS_OWNED = "IsOwned";
    String USER_ID = "UserId";
    String PASSED_LESSON_NUM = "PassedLessonNum";
    String TOTAL_LESSON_NUM = "TotalLessonNum";
    String LESSONS = "Lessons";
    String LOCKED = "Locked";
}
