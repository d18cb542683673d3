/*
 * Shows phrasebook entries, passed in as a JSON array string, as rows of a table whose columns
 * come from a "+"-separated column spec, and lets the user switch the shown language and play
 * per-row audio. onCreateView reads the arguments, sets the has* flags, collapses or uncollapses
 * TableLayout columns and adds one or two rows per entry. onClick moves the selection between
 * language tabs and calls toggle, which rewrites row text by walking the table's children in the
 * same order they were added. The MediaPlayer exists only between onResume and onPause, and
 * onPrepared starts playback. Closing or cancelling finishes the host activity.
 */
package com.allatra.fragment;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.service.AudioPlayTask;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMPhrasebookDialogFragment extends DialogFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    /**
     * Set true only when the language argument matches Locale.PRC; it chooses the Chinese rather
     * than the English JSON keys for words and examples.
     */
    private boolean mLearnChinese = false;
    /**
     * These defaults apply only when no "columns" argument is given; with a spec, hasPicture and
     * hasWord (and, in feedback mode, hasPhrase and hasAudio) are reset to false, so only the
     * listed columns turn on.
     */
    private boolean hasWord = true, hasDefinition = false, hasSentence = false, hasPicture = true, hasType = false, hasScore = false, hasYourAudio = false, hasPhrase = true, hasAudio = true;
    private boolean mIsFeedback = false;
    private ImageLoader mImageLoader;
    private ViewGroup mTableList;
    private JSONArray mEntries;
    private MediaPlayer mMediaPlayer;
    /**
     * The language tab currently selected; it is deselected when another tab is clicked, so at
     * most one tab shows as selected.
     */
    private View mLastSelectedView;
    /**
     * Prefix joined to image file names and handed to AudioPlayTask for entry audio.
     */
    private String mLocation;

    /**
     * Delegates with end=false, so the dialog opens in plain phrasebook mode rather than feedback
     * mode.
     */
    public static VMPhrasebookDialogFragment newInstance(String entries, String language, String name, String location, String columns) {
        return newInstance(entries, language, name, location, columns, false);
    }

    /**
     * Everything travels in the arguments bundle; "end" switches on feedback mode, which reads
     * different JSON keys and hides phrase and audio unless the column spec lists them.
     */
    public static VMPhrasebookDialogFragment newInstance(String entries, String language, String name, String location, String columns, boolean end) {
        VMPhrasebookDialogFragment f = new VMPhrasebookDialogFragment();
        Bundle args = new Bundle();
        args.putString("entries", entries);
        args.putString("language", language);
        args.putString("name", name);
        args.putString("location", location);
        args.putString("columns", columns);
        args.putBoolean("end", end);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader.get(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is made on each resume because onPause releases it; onClick hands the
        // current player to AudioPlayTask.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog finishes the whole host activity, not just the dialog.
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phrasebook_dialog, container, false);

        mTableList = (ViewGroup) view.findViewById(R.id.table);

        Bundle args = getArguments();

        // Feedback rows read Word, Picture, Score, Rating and UserAudio; other rows read English
        // or Chinese, Image, Definition and example keys.
        mIsFeedback = args.getBoolean("end");

        if (mIsFeedback) {
            TextView title = (TextView) view.findViewById(R.id.title_text);

            title.setText(R.string.end_of_lesson);
        }

        String column = args.getString("columns");

        Log.v("Allatra", "column: " + column);

        if (null != column) {
            hasPicture = false;
            hasWord = false;

            if (mIsFeedback) {
                hasPhrase = false;
                hasAudio = false;
            }

            // The plus sign is escaped because split takes a regex. For example, "word+definition"
            // sets hasWord and hasDefinition while hasPicture stays false; unknown names are
            // ignored.
            String columns[] = column.split("\\+");

            for (int i = 0; i < columns.length; i += 1) {
                if ("picture".equals(columns[i])) {
                    hasPicture = true;
                } else if ("word".equals(columns[i])) {
                    hasWord = true;
                } else if ("definition".equals(columns[i])) {
                    hasDefinition = true;
                } else if ("sentence".equals(columns[i])) {
                    hasSentence = true;
                } else if ("type".equals(columns[i])) {
                    hasType = true;
                } else if ("phrase".equals(columns[i])) {
                    hasPhrase = true;
                } else if ("audio".equals(columns[i])) {
                    hasAudio = true;
                } else if ("score".equals(columns[i])) {
                    hasScore = true;
                } else if ("youraudio".equals(columns[i])) {
                    hasYourAudio = true;
                }
            }
        }

        // Column changes only apply to a TableLayout container; other layouts rely on per-row
        // visibility and the title views made visible below.
        if (hasPicture && (mTableList instanceof TableLayout)) {
            ((TableLayout) mTableList).setColumnCollapsed(0, false);
            ((TableLayout) mTableList).setColumnCollapsed(1, false);
        }

        // Text columns 2 and 3 collapse when no text would show: in feedback mode when phrase is
        // off, otherwise when word, sentence and definition are all off.
        if ((((mIsFeedback && !hasPhrase) ||
                (!mIsFeedback && (!hasWord && !hasSentence && !hasDefinition))))
                && (mTableList instanceof TableLayout)) {
            ((TableLayout) mTableList).setColumnCollapsed(2, true);
            ((TableLayout) mTableList).setColumnCollapsed(3, true);
        }

        if (hasType && (mTableList instanceof TableLayout)) {
            ((TableLayout) mTableList).setColumnCollapsed(4, false);
            ((TableLayout) mTableList).setColumnCollapsed(5, false);
        }

        if (hasScore) {
            if (mTableList instanceof TableLayout) {
                ((TableLayout) mTableList).setColumnCollapsed(6, false);
                ((TableLayout) mTableList).setColumnCollapsed(7, false);
            } else {
                view.findViewById(R.id.score_title).setVisibility(View.VISIBLE);
            }
        }

        if (hasYourAudio) {
            if (mTableList instanceof TableLayout) {
                ((TableLayout) mTableList).setColumnCollapsed(8, false);
                ((TableLayout) mTableList).setColumnCollapsed(9, false);
            } else {
                view.findViewById(R.id.your_audio_title).setVisibility(View.VISIBLE);
            }
        }

        // In feedback mode with audio off, the audio columns collapse; a non-table layout shows
        // the audio title only in feedback mode with audio on.
        if (mIsFeedback && !hasAudio) {
            if (mTableList instanceof TableLayout) {
                ((TableLayout) mTableList).setColumnCollapsed(10, true);
                ((TableLayout) mTableList).setColumnCollapsed(11, true);
            }
        } else if (mIsFeedback && hasAudio && !(mTableList instanceof TableLayout)) {
            view.findViewById(R.id.audio_title).setVisibility(View.VISIBLE);
        }

        TextView unit = (TextView) view.findViewById(R.id.unit);
        unit.setText(args.getString("name"));

        // All four tabs route to onClick, but they stay hidden unless the language below matches.
        View hanzi = view.findViewById(R.id.hanzi);
        hanzi.setOnClickListener(this);

        View english = view.findViewById(R.id.english);
        english.setOnClickListener(this);

        View pinyin = view.findViewById(R.id.pinyin);
        pinyin.setOnClickListener(this);

        View nativeTrans = view.findViewById(R.id.native_trans);
        nativeTrans.setOnClickListener(this);

        mLocation = args.getString("location");

        String language = args.getString("language");

        // Locale strings are "en_US" and "zh_CN". Any other value leaves the extra tabs hidden and
        // mLastSelectedView null.
        if (language != null) {
            if (language.equals(Locale.US.toString())) {
                nativeTrans.setVisibility(View.VISIBLE);
                english.setBackgroundResource(R.drawable.flashcard_selected_left_background);
                view.findViewById(R.id.native_trans_divider).setVisibility(View.VISIBLE);
                english.setSelected(true);
                mLastSelectedView = english;
            } else if (language.equals(Locale.PRC.toString())) {
                mLearnChinese  = true;
                hanzi.setVisibility(View.VISIBLE);
                view.findViewById(R.id.hanzi_divider).setVisibility(View.VISIBLE);
                pinyin.setVisibility(View.VISIBLE);
                view.findViewById(R.id.pinyin_divider).setVisibility(View.VISIBLE);
                hanzi.setSelected(true);
                mLastSelectedView = hanzi;
            }
        }

        try {
            // Bad JSON or a missing key throws JSONException, which is only logged. Rows added
            // before the failure remain, and the close button is still wired below.
            mEntries = new JSONArray(args.getString("entries"));

            Log.v("Allatra", "entries: " + mEntries);

            // rowid counts rows added, not entries, so the alternating backgrounds carry across
            // the extra rows. For example, with word and definition on, entry 0 fills rows 0 and 1
            // and entry 1 fills rows 2 and 3.
            for (int i = 0, rowid = 0, len = mEntries.length(); i < len; i += 1) {
                JSONObject phrase = mEntries.getJSONObject(i);

                View row = inflater.inflate(R.layout.phraselist, container, false);

                if (rowid++ % 2 == 0) {
                    row.setBackgroundResource(R.drawable.table_row_background1);
                } else {
                    row.setBackgroundResource(R.drawable.table_row_background2);
                }

                TextView phraseCol = (TextView) row.findViewById(R.id.text);

                ImageView audio = (ImageView) row.findViewById(R.id.audio);
                // Every row's audio icon gets a listener; onClick plays only when a content
                // description has been set.
                audio.setOnClickListener(this);

                if (hasType) {
                    TextView type = (TextView) row.findViewById(R.id.type);
                    type.setText(phrase.getString("WordType"));
                    type.setVisibility(View.VISIBLE);
                }

                if (mIsFeedback) {
                    if (hasPicture) {
                        ImageView picture = (ImageView) row.findViewById(R.id.picture);
                        // Feedback entries name their image "Picture", while phrasebook entries
                        // use "Image".
                        mImageLoader.bind(picture, mLocation + phrase.getString("Picture"), null);
                        picture.setVisibility(View.VISIBLE);
                    }

                    if (hasPhrase) {
                        phraseCol.setText(phrase.getString("Word"));
                    } else {
                        phraseCol.setVisibility(View.GONE);
                    }

                    if (hasScore) {
                        TextView score = (TextView) row.findViewById(R.id.score);
                        score.setText(phrase.getString("Score"));
                        score.setVisibility(View.VISIBLE);
                    }

                    if (hasYourAudio) {
                        ImageView yourAudio = (ImageView) row.findViewById(R.id.your_audio);

                        // A rating outside the four known values leaves the layout's default
                        // image.
                        String rating = phrase.getString("Rating");

                        if ("excellent".equals(rating)) {
                            yourAudio.setImageResource(R.drawable.speech_bubble_exellent);
                        } else if ("good".equals(rating)) {
                            yourAudio.setImageResource(R.drawable.speech_bubble_good);
                        } else if ("fair".equals(rating)) {
                            yourAudio.setImageResource(R.drawable.speech_bubble_fair);
                        } else if ("poor".equals(rating)) {
                            yourAudio.setImageResource(R.drawable.speech_bubble_poor);
                        }

                        // The content description carries the user's audio path, which onClick
                        // plays without the location prefix.
                        yourAudio.setContentDescription(phrase.getString("UserAudio"));
                        yourAudio.setOnClickListener(this);
                        yourAudio.setVisibility(View.VISIBLE);
                    }

                    if (hasAudio) {
                        audio.setContentDescription(phrase.getString("Audio"));
                    } else {
                        audio.setVisibility(View.GONE);
                    }
                } else {
                    if (hasPicture) {
                        ImageView picture = (ImageView) row.findViewById(R.id.picture);
                        mImageLoader.bind(picture, mLocation + phrase.getString("Image"), null);
                        picture.setVisibility(View.VISIBLE);
                    }

                    if (hasWord) {
                        if (mLearnChinese) {
                            phraseCol.setText(phrase.getString("Chinese"));
                        } else {
                            phraseCol.setText(phrase.getString("English"));
                        }

                        audio.setContentDescription(phrase.getString("Audio"));

                        // The word row is added at once and replaced by a fresh row for the
                        // definition, which the addView at the end of the loop adds. The
                        // definition's audio icon is INVISIBLE, so it keeps its space but has no
                        // listener or description.
                        if (hasDefinition) { // Create another row.
                            mTableList.addView(row);

                            row = inflater.inflate(R.layout.phraselist, container, false);

                            if (rowid++ % 2 == 0) {
                                row.setBackgroundResource(R.drawable.table_row_background1);
                            } else {
                                row.setBackgroundResource(R.drawable.table_row_background2);
                            }

                            phraseCol = (TextView) row.findViewById(R.id.text);
                            phraseCol.setText(phrase.getString("Definition"));

                            audio = (ImageView) row.findViewById(R.id.audio);
                            audio.setVisibility(View.INVISIBLE);
                        } else if (hasSentence) { // Create another row for example.
                            // The example row gets its own audio listener and ExampleAudio path,
                            // so word and sentence play separately.
                            mTableList.addView(row);

                            row = inflater.inflate(R.layout.phraselist, container, false);

                            if (rowid++ % 2 == 0) {
                                row.setBackgroundResource(R.drawable.table_row_background1);
                            } else {
                                row.setBackgroundResource(R.drawable.table_row_background2);
                            }

                            TextView exampleCol = (TextView) row.findViewById(R.id.text);

                            if (mLearnChinese) {
                                exampleCol.setText(phrase.getString("ChineseExample"));
                            } else {
                                exampleCol.setText(phrase.getString("EnglishExample"));
                            }

                            audio = (ImageView) row.findViewById(R.id.audio);
                            audio.setOnClickListener(this);
                            audio.setContentDescription(phrase.getString("ExampleAudio"));
                        }
                    } else if (hasSentence) {
                        // Sentence without word uses a single row holding the example and its
                        // audio.
                        if (mLearnChinese) {
                            phraseCol.setText(phrase.getString("ChineseExample"));
                        } else {
                            phraseCol.setText(phrase.getString("EnglishExample"));
                        }

                        audio.setContentDescription(phrase.getString("ExampleAudio"));
                    } else if (hasDefinition) {
                        phraseCol.setText(phrase.getString("Definition"));
                        audio.setContentDescription(phrase.getString("Audio"));
                    }
                }

                // Adds the last row built for this entry: the only row, or the second row when a
                // definition or sentence row was made.
                mTableList.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The close button is wired after the rows, so it works even if parsing failed.
        view.findViewById(R.id.close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Audio paths travel in each view's content description, set when the rows were built.
        if (view.getId() == R.id.close) {
            getActivity().finish();
        } else if (view.getId() == R.id.your_audio) {
            Log.v("Allatra", "Play: " + view.getContentDescription());
            // User audio is played with an empty location prefix, unlike entry audio.
            new AudioPlayTask(getActivity(), mMediaPlayer, "").execute(view.getContentDescription().toString());
        } else if (view.getId() == R.id.audio) {
            // Rows whose audio has no description set, such as definition rows, do nothing when
            // tapped.
            if (view.getContentDescription() != null) {
                new AudioPlayTask(getActivity(), mMediaPlayer, mLocation).execute(view.getContentDescription().toString());
            }
        } else if (view.getId() == R.id.hanzi) {
            // Each tab clears the previous selection before selecting itself, keeping one selected
            // tab.
            if (mLastSelectedView != null) {
                mLastSelectedView.setSelected(false);
            }

            view.setSelected(true);

            mLastSelectedView = view;

            // Feedback entries keep the target-language text under "Word", and phrasebook entries
            // keep it under "Chinese".
            if (mIsFeedback) {
                toggle("Word");
            } else {
                toggle("Chinese");
            }
        } else if (view.getId() == R.id.english) {
            if (mLastSelectedView != null) {
                mLastSelectedView.setSelected(false);
            }

            view.setSelected(true);

            mLastSelectedView = view;

            // In feedback mode the English tab shows "Native" text when learning Chinese and
            // "Word" text otherwise, since English is then the target language.
            if (mIsFeedback) {
                if (mLearnChinese) {
                    toggle("Native");
                } else {
                    toggle("Word");
                }
            } else {
                toggle("English");
            }
        } else if (view.getId() == R.id.pinyin) {
            if (mLastSelectedView != null) {
                mLastSelectedView.setSelected(false);
            }

            view.setSelected(true);

            mLastSelectedView = view;

            toggle("Pinyin");
        } else if (view.getId() == R.id.native_trans) {
            if (mLastSelectedView != null) {
                mLastSelectedView.setSelected(false);
            }

            view.setSelected(true);

            mLastSelectedView = view;

            // Feedback entries use "Native" while phrasebook entries use "NativeTranslation" for
            // the same tab.
            if (mIsFeedback) {
                toggle("Native");
            } else {
                toggle("NativeTranslation");
            }
        }
    }

    /**
     * Rewrites row text in place for the chosen key. rowid starts at 1, so the table's first child
     * is skipped. It then advances once per entry and once more for each definition or sentence
     * row, matching the order in which onCreateView added rows. The loop relies on mEntries being
     * parsed and has* flags unchanged since then.
     */
    private void toggle(String lang) {
        for (int i = 0, rowid = 1, len = mEntries.length(); i < len; i += 1) {
            try {
                JSONObject phrase = mEntries.getJSONObject(i);

                View row = mTableList.getChildAt(rowid++);

                TextView phraseCol = (TextView) row.findViewById(R.id.text);

                if (mIsFeedback) {
                    if (hasPhrase) {
                        phraseCol.setText(phrase.getString(lang));
                    }
                } else {
                    if (hasWord) {
                        phraseCol.setText(phrase.getString(lang));

                        if (hasDefinition) {
                            row = mTableList.getChildAt(rowid++);

                            phraseCol = (TextView) row.findViewById(R.id.text);
                            // Definitions are kept only for the English and Chinese tabs; other
                            // tabs blank that row.
                            if (lang.equals("English") || lang.equals("Chinese")) {
                                phraseCol.setText(phrase.getString("Definition"));
                            } else {
                                phraseCol.setText(null);
                            }
                        } else if (hasSentence) {
                            row = mTableList.getChildAt(rowid++);

                            TextView exampleCol = (TextView) row.findViewById(R.id.text);

                            // optString gives an empty string when the key is missing, so, for
                            // example, an entry without "PinyinExample" shows a blank example
                            // rather than stopping the loop.
                            exampleCol.setText(phrase.optString(lang + "Example"));
                        }
                    } else if (hasSentence) {
                        phraseCol.setText(phrase.optString(lang + "Example"));
                    } else if (hasDefinition) {
                        if (lang.equals("English") || lang.equals("Chinese")) {
                            phraseCol.setText(phrase.getString("Definition"));
                        } else {
                            phraseCol.setText(null);
                        }
                    }
                }
            } catch (JSONException e) {
                // The loop stops at the first entry missing a required key; rows before it keep
                // their new text and later rows keep the old.
                e.printStackTrace();

                break;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only after preparation completes; this listener is attached in onResume.
        mp.start();
    }
}
