/*
 * Column names for vocabulary items attached to lessons. They hold the lesson and word keys, the
 * word in Chinese, English and pinyin with and without tones, and an example sentence in the same
 * forms. Further columns hold native translations, audio and image references, and
 * speech-recognition grammar.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for lesson vocabulary database
 */
interface LessonVocabColumns extends BaseColumns {
    String ID                          = "Id";
    String LESSON_ID                   = "LessonId";
    String LESSON_LANGUAGE             = "LessonLanguage";
    String WORD_ID                     = "WordId";
    String WORD_TYPE                   = "WordType";

    /**
     * Each pinyin column has a separate _TONE partner column.
     */
    String CHINESE                     = "Chinese";
    String ENGLISH                     = "English";
    String PINYIN                      = "Pinyin";
    String PINYIN_TONE                 = "PinyinTone";

    String AUDIO                       = "Audio";
    String IMAGE                       = "Image";
    String TIP                         = "Tip";
    String CHINESE_EXAMPLE             = "ChineseExample";
    String ENGLISH_EXAMPLE             = "EnglishExample";
    String PINYIN_EXAMPLE              = "PinyinExample";
    String PINYIN_EXAMPLE_TONE         = "PinyinExampleTone";
    String NATIVE_TRANSLATION          = "NativeTranslation";
    String NATIVE_EXAMPLE_TRANSLATION  = "NativeExampleTranslation";
    String EXAMPLE_AUDIO               = "ExampleAudio";
    String DEFINITION                  = "Definition";
    String ORIGIN                      = "Origin";
    String ASR_GRAMMAR                 = "ASRGrammar";
    String ASR_EXAMPLE_GRAMMAR         = "ASRExampleGrammar";


}
