/*
 * Column names for server configuration rows: a default flag, separate qasar, media and API host
 * columns, partner, default user language and language list.
 */
package com.allatra.provider;

import android.provider.BaseColumns;

/**
 * Columns for server database
 */
interface ServerColumns extends BaseColumns {
	String ID = "Id";
    String NAME = "Name";
    String IS_DEFAULT = "isDefault";
    String QASAR_HOST = "qasarHost";
    String MEDIA_HOST = "mediaHost";
    String API_HOST = "apiHost";
    String PARTNER = "partner";
    String DEFAULT_USER_LANGUAGE = "defaultUserLanguage";
    String LANGUAGE_LIST = "languageList";
    String QASAR_URL = "qasarURL";
}
