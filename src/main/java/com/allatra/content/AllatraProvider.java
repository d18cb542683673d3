/*
 * Every operation starts from match, which maps the URI to a route code; table and tableUri turn
 * that code into the SQLite table and the contract URI that observers watch, and Selection turns
 * the path's ids plus the caller's selection into a WHERE clause. query first calls fetch, which
 * builds the server URL for the route and hands an opened connection to a content handler that
 * writes into the database, then reads the table even when the fetch threw an IOException. The
 * database helper is created in onCreate and shared by the provider and every handler. Only query
 * reaches the network; update and delete touch local rows alone, and insert is refused.
 */
package com.allatra.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.service.Helper;
import com.allatra.service.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * The course content of AllatraContract: a query fetches its rows from the learning server through the content
 * handlers (at most once a day for the same request) into SQLite and answers from there; a failed fetch reaches
 * the screen as the cursor extra ERROR_EXTRA, beside the rows stored before. Updates and deletes change the local
 * rows and notify the table's URI. It also opens the app's own files by their path, for the pages' images.
 */
public class AllatraProvider extends ContentProvider {

    /**
     * Key of the cursor extra holding the IOException of a failed fetch; a caller checks
     * getExtras() for it to know the rows may be out of date.
     */
    public static final String ERROR_EXTRA = "com.google.feeds.cursor.extra.ERROR";

    public static final String CATEGORYS_TABLE_NAME = "categorys";
    public static final String SERVERS_TABLE_NAME = "servers";
    public static final String PACKAGES_TABLE_NAME = "packages";
    public static final String TOPICS_TABLE_NAME = "topics";
    public static final String LESSONS_TABLE_NAME = "lessons";
    public static final String TOPIC_VOCABS_TABLE_NAME = "topic_vocabs";
    public static final String USER_VOCABS_TABLE_NAME = "user_vocabs";
    public static final String LESSON_VOCABS_TABLE_NAME = "lesson_vocabs";
    public static final String MESSAGES_TABLE_NAME = "messages";

    /**
     * Both vocab tables share these columns, which is why they are created apart from TABLES.
     */
    private static final String[] VOCAB_COLUMNS = {"WordId", "English", "NativeTranslation", "Chinese", "Example",
            "Pinyin", "PinyinTone", "Audio", "UserId", "TopicId", "PackageID", "UnitId", "CreateDate",
            "LessonLanguage", "IsOwned"};
    /**
     * Each row is a table name followed by its columns; onCreate makes every column TEXT beside an
     * autoincrement _id.
     */
    private static final String[][] TABLES = {
            {CATEGORYS_TABLE_NAME, "Id", "Name", "Description", "Photo", "targetLanguage", "CutoffExcellent",
                    "CutoffGood", "CutoffFairHigh", "CutoffFairMedium", "CutoffFairLow"},
            {SERVERS_TABLE_NAME, "Id", "Name", "mediaHost", "qasarURL", "qasarHost", "isDefault", "apiHost",
                    "defaultUserLanguage", "partner", "languageList"},
            {PACKAGES_TABLE_NAME, "Id", "UserId", "CategoryID", "Name", "Description", "Photo", "CreateDate",
                    "StartDate", "Duration", "IsOwned", "DaysLeft", "TopicNum", "Price", "Topics", "Display_Type"},
            {TOPICS_TABLE_NAME, "Id", "Name", "PackageId", "PackageName", "Photo", "Price", "IsFree", "IsOwned",
                    "UserId", "PassedLessonNum", "TotalLessonNum", "Lessons", "Locked"},
            {LESSONS_TABLE_NAME, "Id", "UserId", "TopicId", "LessonLanguage", "Name", "Type", "PlayURL", "Photo",
                    "FailedTimes", "PassedTimes", "Locked", "Display_Type"},
            {LESSON_VOCABS_TABLE_NAME, "Id", "LessonId", "LessonLanguage", "WordId", "WordType", "Chinese",
                    "English", "Pinyin", "PinyinTone", "Audio", "Image", "Tip", "ChineseExample", "EnglishExample",
                    "PinyinExample", "PinyinExampleTone", "NativeTranslation", "NativeExampleTranslation",
                    "ExampleAudio", "Definition", "Origin", "ASRGrammar", "ASRExampleGrammar"},
            {MESSAGES_TABLE_NAME, "MessageId", "UserId", "Content", "SenderId", "IsRead", "Subject", "SendName",
                    "CreateDate"},
    };

    /**
     * Route codes returned by MATCHER; table, tableUri, Selection and fetch each switch on them.
     */
    private static final int CATEGORYS = 1;
    private static final int SERVERS = 2;
    private static final int PACKAGES = 3;
    private static final int PACKAGE = 4;
    private static final int TOPICS = 5;
    private static final int TOPIC = 6;
    private static final int LESSONS = 7;
    private static final int TOPIC_VOCABS = 8;
    private static final int USER_VOCABS = 9;
    private static final int MESSAGES = 10;
    private static final int MESSAGE = 11;

    /**
     * In each pattern * stands for one path segment of any text, including a literal "*", which
     * USER_VOCABS takes as every language.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = AllatraContract.AUTHORITY_URI.getAuthority();
        MATCHER.addURI(authority, "categorys", CATEGORYS);
        MATCHER.addURI(authority, "servers", SERVERS);
        MATCHER.addURI(authority, "categorys/*/packages", PACKAGES);
        MATCHER.addURI(authority, "categorys/*/packages/*", PACKAGE);
        MATCHER.addURI(authority, "packages/*/topics", TOPICS);
        MATCHER.addURI(authority, "packages/*/topics/*", TOPIC);
        MATCHER.addURI(authority, "topics/*/lessons", LESSONS);
        MATCHER.addURI(authority, "topics/*/vocabs", TOPIC_VOCABS);
        MATCHER.addURI(authority, "users/*/vocabs/*", USER_VOCABS);
        MATCHER.addURI(authority, "users/*/messages", MESSAGES);
        MATCHER.addURI(authority, "users/*/messages/*", MESSAGE);
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: raising the version would leave the old tables
        // exactly as they are.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "allatra_content.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String[] table : TABLES) {
                    // copyOfRange drops the first entry, the table's name, leaving only the
                    // columns.
                    createTable(db, table[0], Arrays.copyOfRange(table, 1, table.length));
                }
                createTable(db, TOPIC_VOCABS_TABLE_NAME, VOCAB_COLUMNS);
                createTable(db, USER_VOCABS_TABLE_NAME, VOCAB_COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The database file is opened lazily by the first getReadableDatabase or
        // getWritableDatabase call, not here.
        return true;
    }

    private static void createTable(SQLiteDatabase db, String name, String[] columns) {
        // Example: createTable(db, "servers", {"Id", "Name"}) runs CREATE TABLE servers (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT, Id TEXT, Name TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown URI throws IllegalArgumentException here, before any network access.
        int match = match(uri);
        Bundle extras = new Bundle();
        try {
            // Runs on the caller's thread, so a query can wait on the network for the 15-second
            // connect and read timeouts set in fetch.
            fetch(uri, match);
        } catch (IOException e) {
            Log.e("Allatra", "AllatraProvider: " + uri + ": " + e);
            // Only IOException is caught; the query still returns the rows already in the table,
            // with the error alongside.
            extras.putSerializable(ERROR_EXTRA, e);
        }
        Selection where = new Selection(uri, match, selection, selectionArgs);
        Cursor cursor = mOpenHelper.getReadableDatabase().query(table(match), projection, where.clause, where.args,
                null, null, sortOrder);
        cursor.setExtras(extras);
        // Registered on the whole table's URI, not the queried one, so an update or delete
        // anywhere in that table notifies every open cursor on it.
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(match));
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        Selection where = new Selection(uri, match, selection, selectionArgs);
        // With a null clause and args, as for categorys with no selection, every row of the table
        // is updated.
        int count = mOpenHelper.getWritableDatabase().update(table(match), values, where.clause, where.args);
        getContext().getContentResolver().notifyChange(tableUri(match), null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        Selection where = new Selection(uri, match, selection, selectionArgs);
        // Same selection rules as update; a route without ids and without a selection deletes the
        // whole table.
        int count = mOpenHelper.getWritableDatabase().delete(table(match), where.clause, where.args);
        getContext().getContentResolver().notifyChange(tableUri(match), null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Rows come from the learning server: " + uri);
    }

    /** The app's own files named by their path (AllatraTalkCore's URIs), read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the URI's path is used; its authority and query are ignored.
        File file = new File(uri.getPath());
        String dataDir = getContext().getApplicationInfo().dataDir;
        File external = getContext().getExternalCacheDir();
        try {
            // The canonical path has .. segments and symbolic links resolved, so the containment
            // check below sees the real location.
            file = file.getCanonicalFile();
            // Allowed roots are the app's data directory and the external cache directory, which
            // getExternalCacheDir reports as null when external storage is unavailable.
            if (!isUnder(file, new File(dataDir)) && (external == null || !isUnder(file, external))) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode argument is ignored; every file is opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isUnder(File file, File dir) throws IOException {
        String path = file.getCanonicalPath();
        String base = dir.getCanonicalPath();
        // The separator keeps a sibling such as /data/app_x from counting as inside /data/app.
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        switch (match) {
            case CATEGORYS: return CATEGORYS_TABLE_NAME;
            case SERVERS: return SERVERS_TABLE_NAME;
            case PACKAGES: case PACKAGE: return PACKAGES_TABLE_NAME;
            case TOPICS: case TOPIC: return TOPICS_TABLE_NAME;
            case LESSONS: return LESSONS_TABLE_NAME;
            case TOPIC_VOCABS: return TOPIC_VOCABS_TABLE_NAME;
            case USER_VOCABS: return USER_VOCABS_TABLE_NAME;
            // MESSAGES and MESSAGE both land here, as would any other code.
            default: return MESSAGES_TABLE_NAME;
        }
    }

    private static Uri tableUri(int match) {
        switch (match) {
            case CATEGORYS: return AllatraContract.Categorys.CONTENT_URI;
            case SERVERS: return AllatraContract.Servers.CONTENT_URI;
            case PACKAGES: case PACKAGE: return AllatraContract.Packages.CONTENT_URI;
            case TOPICS: case TOPIC: return AllatraContract.Topics.CONTENT_URI;
            case LESSONS: return AllatraContract.Lessons.CONTENT_URI;
            case TOPIC_VOCABS: return AllatraContract.Vocabs.CONTENT_URI;
            case USER_VOCABS: return AllatraContract.UserVocabs.CONTENT_URI;
            default: return AllatraContract.Messages.CONTENT_URI;
        }
    }

    /** The rows of a path: its ids as conditions, then the caller's selection. */
    private static class Selection {
        final String clause;
        final String[] args;

        Selection(Uri uri, int match, String selection, String[] selectionArgs) {
            // Example: categorys/7/packages/12 gives segments [categorys, 7, packages, 12], so id
            // is 7 and last is 12, and PACKAGE yields CategoryID=? AND Id=? with {7, 12};
            // CATEGORYS and SERVERS have one segment, so their id stays null.
            List<String> segments = uri.getPathSegments();
            String id = segments.size() > 1 ? segments.get(1) : null;
            String last = segments.get(segments.size() - 1);
            String clause;
            String[] args;
            switch (match) {
                case PACKAGES: clause = "CategoryID=?"; args = new String[]{id}; break;
                case PACKAGE: clause = "CategoryID=? AND Id=?"; args = new String[]{id, last}; break;
                case TOPICS: clause = "PackageId=?"; args = new String[]{id}; break;
                case TOPIC: clause = "PackageId=? AND Id=?"; args = new String[]{id, last}; break;
                case LESSONS: case TOPIC_VOCABS: clause = "TopicId=?"; args = new String[]{id}; break;
                case USER_VOCABS:
                    boolean all = "*".equals(last);
                    clause = all ? "UserId=?" : "UserId=? AND LessonLanguage=?";
                    args = all ? new String[]{id} : new String[]{id, last};
                    break;
                case MESSAGES: clause = "UserId=?"; args = new String[]{id}; break;
                case MESSAGE: clause = "UserId=? AND MessageId=?"; args = new String[]{id, last}; break;
                // CATEGORYS and SERVERS have no path condition, only the caller's selection if
                // any.
                default: clause = null; args = new String[0];
            }
            if (selection != null) {
                // The caller's selection is parenthesised so an OR inside it cannot escape the
                // path condition, e.g. PackageId=? AND (IsFree=? OR IsOwned=?).
                clause = clause == null ? selection : clause + " AND (" + selection + ")";
            }
            if (selectionArgs != null) {
                // The caller's args follow the path ids, matching the order of the placeholders in
                // the combined clause.
                String[] all = Arrays.copyOf(args, args.length + selectionArgs.length);
                System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
                args = all;
            }
            this.clause = clause;
            // An empty args array becomes null.
            this.args = args.length == 0 ? null : args;
        }
    }

    /** Fetches the rows of a path from the learning server into its table, when its handler finds them stale. */
    private void fetch(Uri uri, int match) throws IOException {
        Context context = getContext();
        List<String> segments = uri.getPathSegments();
        String id = segments.size() > 1 ? segments.get(1) : null;
        // The UserId query parameter, as in packages/4/topics?UserId=3, is forwarded to the server
        // but never filters the local rows.
        String userId = uri.getQueryParameter("UserId");
        Uri.Builder url = Settings.getBaseUri(context).buildUpon();
        AllatraContentHandler handler;
        switch (match) {
            case CATEGORYS:
                // Categories come from their own configured URL, replacing the base URI entirely.
                url = Uri.parse(Settings.getCategoriesURL(context)).buildUpon();
                handler = new CategoryContentHandler(context, mOpenHelper);
                break;
            case SERVERS:
                url.appendPath("getServers.jsp");
                handler = new ServerContentHandler(context, mOpenHelper);
                break;
            case PACKAGES:
                url.appendPath("getCategoryPackages.jsp").appendQueryParameter("CategoryId", id);
                handler = new PackageContentHandler(context, mOpenHelper, id, userId);
                break;
            case TOPICS:
                url.appendPath("getOnePackage.jsp").appendQueryParameter("PackageId", id);
                handler = new TopicContentHandler(context, mOpenHelper, id, userId);
                break;
            case LESSONS:
                url.appendPath("getOneTopic.jsp").appendQueryParameter("TopicId", id);
                handler = new LessonContentHandler(context, mOpenHelper, id, userId);
                break;
            case TOPIC_VOCABS:
                url.appendPath("getTopicWords.jsp").appendQueryParameter("TopicId", id);
                handler = new TopicVocabContentHandler(context, mOpenHelper, id);
                break;
            case USER_VOCABS:
                // The same request that AddUserVocTask drops from the cache after a word is added.
                String language = segments.get(3);
                Helper.buildAllUserVocsService(url, id, language);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                url.appendQueryParameter("defaultUserLanguage",
                        prefs.getString(context.getString(R.string.location_default_user_language_key), ""));
                handler = new UserVocabContentHandler(context, mOpenHelper, id, language);
                break;
            case MESSAGES:
                url.appendPath("getUserMessages.jsp").appendQueryParameter("UserId", id);
                handler = new UserMessageContentHandler(context, mOpenHelper, id);
                break;
            default:
                // PACKAGE, TOPIC and MESSAGE fetch nothing; they only read what is already stored.
                return;
        }
        // MESSAGES already sent the path's user as UserId and USER_VOCABS passes its user to
        // Helper, so the query parameter would be a duplicate there.
        if (userId != null && match != USER_VOCABS && match != MESSAGES) {
            url.appendQueryParameter("UserId", userId);
        }
        if (match != CATEGORYS) {
            // The categories URL gets neither the user language nor SPID.
            url.appendQueryParameter("UserLanguage", Utils.getUserLanguage(context));
            url.appendQueryParameter("SPID", Settings.getSPID(context));
        }
        // openConnection does not connect yet; a timeout or network failure later surfaces as an
        // IOException that query puts in the cursor extras.
        URLConnection connection = new URL(url.build().toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // The handler reads the response and writes its rows through the shared helper.
        handler.getContent(connection);
    }
}
