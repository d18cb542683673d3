/*
 * Column names for user message records: sender id and name, subject, content, read flag and
 * creation date.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for message database
 */
interface MessageColumns extends BaseColumns {
	String MESSAGE_ID = "MessageId";
	String USER_ID = "UserId";
	String CONTENT = "Content";
	String SENDER_ID = "SenderId";
	String IS_READ = "IsRead";
	String SUBJECT = "Subject";
	String SEND_NAME = "SendName";
	String CREATE_DATE = "CreateDate";
}
