/*
 * Holds one lesson exercise as a Serializable model. The @SerializedName values let Gson map JSON
 * strings such as "Question" to the enum constants. Equality and hashing look only at _id, so
 * exercises with the same id, or with both ids null, count as equal in sets and maps whatever
 * their content. ContentBlock turns its localized text into a plain string.
 */
package com.telvolor.android.livesdk;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

class Exercise implements Serializable {
    String _id;
    ViewType typename;
    int orderInLesson;
    float difficultyRating;
    List<ContentBlock> mainContent;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Exercise exercise = (Exercise) o;

        return _id != null ? _id.equals(exercise._id) : exercise._id == null;
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }

    enum ViewType implements Serializable {
        @SerializedName("PromptAndListen") PROMPT_AND_LISTEN,
        @SerializedName("Question") QUESTION,
        @SerializedName("Demonstration") DEMONSTRATION,
    }

    static class ContentBlock implements Serializable {
        enum Typename implements Serializable {
            @SerializedName("TextContentBlock") TEXT,
            @SerializedName("ImageContentBlock") IMAGE,
            @SerializedName("BlankContentBlock") BLANK,
        }

        Typename typename;
        Definition definition;

        static class Definition implements Serializable {
            Localization<String> text;
            Localization<String> detailText;
            String imageUrl;
        }

        @NonNull
        String getTextForLocale(String locale) {
            // Tries the requested locale, then en_US, then "". It never returns null, even without
            // a definition or text; for example, "fr_FR" with only en_US text returns the en_US
            // string.
            if (definition != null && definition.text != null) {
                String text = definition.text.getForLocale(locale);
                if (text == null) {
                    text = definition.text.getForLocale("en_US");
                }
                if (text == null) {
                    text = "";
                }
                return text;
            }
            return "";
        }
    }
}
