/*
 * Looks up UI texts by key in JSON asset files, one per language, and applies them to text views
 * and preferences. English and one other language are cached in static fields. The user's language
 * from Utils.getUserLanguage is tried first, and English is used for English users, failed loads
 * and missing keys. An empty string means no text was found, and the view and preference helpers
 * then keep the existing text.
 */
package com.allatra.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {

    /**
     * Code of the language held in langJSON; the two together cache one non-English file.
     */
    private static String loadedLang = "";

    private static JSONObject englishJSON;
    private static JSONObject langJSON;

    public static JSONObject loadLocalizedTexts(Context context, String langCode) {
        JSONObject jsonObject = null;
        String resourcesLangCodes [] = { "zh_CN", "zh_TW", "id_ID", "ms_MY", "th_TH", "vi_VN", "ja_JP", "ko_KR", "ar_SA"};
        // Only these codes have their own files; any other code loads the English file, so "fr_FR"
        // reads resources-en_US.json.
        if (!Arrays.asList(resourcesLangCodes).contains(langCode)) {
            langCode = "en_US" ;
        }
        String path = String.format("cloudapp/staticResources/allatraTalk/strings/resources-%s.json", langCode);
        Log.d("Allatra", "Load localization texts from file " + path);
        BufferedReader in = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open(path);
            in = new BufferedReader(new InputStreamReader(inputStream));
            String read = null;
            StringBuilder builder = new StringBuilder();
            while((read = in.readLine()) != null) {
                // Lines are joined without separators before parsing.
                builder.append(read);
            }
            read = builder.toString();
            int offset = read.indexOf("{");
            // Drops any characters before the first brace so the text parses as a JSON object.
            if (offset != 0 && offset != -1) {
                read = read.substring(offset, read.length());
            }
            jsonObject = new JSONObject(read.toString());

        } catch (Exception e) {
            // Any failure, such as a missing asset or invalid JSON, makes the method return null.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    public static String getLocalizedText(Context context, String key) {
        boolean error = false;
        String text = "";

        // A failed English load leaves null, so it is retried on every call.
        if(englishJSON == null) {
            englishJSON = loadLocalizedTexts(context, "en_US");
        }

        String langCode = Utils.getUserLanguage(context);

        if (!langCode.equals("en_US")) {
            JSONObject jsonObject = null;

            // The cache is used only for the same code; a change of language reloads and replaces
            // the single cached file, and a user on fr_FR caches the English file under fr_FR.
            if (loadedLang.equals(langCode) && langJSON != null) {
                jsonObject = langJSON;
            } else {
                jsonObject = loadLocalizedTexts(context, langCode);
                langJSON = jsonObject ;
                loadedLang = langCode;
            }

            if (jsonObject != null) {
                try {
                    // A missing key throws JSONException, which switches to the English lookup.
                    Object objText = jsonObject.get(key);
                    text = objText.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }

        if (error) {
            // If English also lacks the key or failed to load, the text stays empty.
            if (englishJSON != null) {
                try {
                    Object objText = englishJSON.get(key);
                    text = objText.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
    }

    /** Sets the view's text in the user's language; a text that has no translation stays as it is. */
    public static void localizeTextView(Context context, TextView view, String key) {
        String text = getLocalizedText(context, key);
        if (view != null && !text.isEmpty()) {
            view.setText(text);
        }
    }

    public static void localizeTextView(Activity activity, int viewId, String key) {
        // The view found by id is cast to TextView, so the id must name a TextView or find
        // nothing; a missing view is skipped.
        localizeTextView(activity, (TextView) activity.findViewById(viewId), key);
    }

    public static void localizePreferenceTitle(PreferenceActivity activity, String key, String titleKey) {
        localizePreference(activity, key, titleKey, null);
    }

    /** Sets a preference's title and summary in the user's language, where it has them. */
    public static void localizePreference(PreferenceActivity activity, String key, String titleKey, String summaryKey) {
        Preference preference = activity.findPreference(key);
        if (preference == null) {
            return;
        }
        String title = getLocalizedText(activity, titleKey);
        if (!title.isEmpty()) {
            preference.setTitle(title);
        }
        // A null summaryKey skips the lookup and leaves the summary unchanged.
        String summary = summaryKey == null ? "" : getLocalizedText(activity, summaryKey);
        if (!summary.isEmpty()) {
            preference.setSummary(summary);
        }
    }
}
