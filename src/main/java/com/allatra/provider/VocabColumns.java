/*
 * Column names for vocabulary word records, with translations, pinyin, example and audio, plus
 * user, topic, package and unit keys.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for vocab database
 */
interface VocabColumns extends BaseColumns {
	String WORD_ID = "WordId";
	String ENGLISH = "English";
	String NATIVE_TRANSLATION = "NativeTranslation";
	String CHINESE = "Chinese";
	String EXAMPLE = "Example";
	String PINYIN = "Pinyin";
	String PINYIN_TONE = "PinyinTone";
	String AUDIO = "Audio";
    String USER_ID = "UserId";
    String TOPIC_ID = "TopicId";
    /**
     * This spells "PackageID" with a capital D, whereas TopicColumns uses "PackageId".
     */
    String PACKAGE_ID = "PackageID";
    String UNIT_ID = "UnitId";
    String CREATE_DATE = "CreateDate";
    String LESSON_LANGUAGE = "LessonLanguage";
    String IS_OWNED = "IsOwned";
}
