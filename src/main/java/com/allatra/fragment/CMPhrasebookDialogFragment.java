/*
 * Shows a dialog table of phrases built from JSON strings passed in its arguments, either a plain
 * phrase list or an end-of-lesson result with per-phrase scores and recordings. onCreateView
 * parses the list and adds one table row per phrase, plus extra rows for multi-part scores. It
 * keeps mPhraseList index-aligned with the table rows after the header, so the language tabs can
 * rewrite every row's text through toggleLanguage. A MediaPlayer lives only between onResume and
 * onPause and is handed to AudioPlayTask on audio taps. Closing or cancelling the dialog finishes
 * the host activity.
 */
package com.allatra.fragment;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.allatra.R;
import com.allatra.service.AudioPlayTask;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPhrasebookDialogFragment extends DialogFragment
		implements View.OnClickListener, MediaPlayer.OnPreparedListener {

	private JSONArray mPhraseList;
	private View mLastSelectedView;
	private ViewGroup mTableList;
	private MediaPlayer mMediaPlayer;
	private boolean mLearnChinese = false;
	private String mLocation;
	private boolean mIsFeedback;

	/**
	 * Plain mode: no scores, audios, type or exit flag are stored, so the rows show phrase text
	 * and lesson audio only.
	 */
	public static CMPhrasebookDialogFragment newInstance(String phraselist,
			String language, String scenes, String location) {
		CMPhrasebookDialogFragment f = new CMPhrasebookDialogFragment();

		// Supply input text as an argument.
		Bundle args = new Bundle();

		args.putString("phraselist", phraselist);
		args.putString("language", language);
		args.putString("name", scenes);
		args.putString("location", location);

		f.setArguments(args);

		return f;
	}

	/**
	 * Feedback mode: the phrase list comes from the bundle's "phraseVideo" key, and exit=true
	 * later switches the title to end-of-lesson and preselects pinyin for Chinese.
	 */
	public static CMPhrasebookDialogFragment newInstance(Bundle bundle,
			String language, String scenes, String location) {
		CMPhrasebookDialogFragment f = new CMPhrasebookDialogFragment();

		// Supply input text as an argument.
		Bundle args = new Bundle();
		args.putString("phraselist", bundle.getString("phraseVideo"));
		args.putString("scores", bundle.getString("scores"));
		args.putString("audios", bundle.getString("audios"));
		args.putString("type", bundle.getString("type"));

		args.putString("language", language);
		args.putString("name", scenes);
		args.putString("location", location);
		args.putBoolean("exit", true);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The player is released here and a new one is created in onResume, so audio taps only get
		// a usable player while the fragment is resumed.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling has the same effect as the close button: the host activity is finished.
		getActivity().finish();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phrasebook_dialog, container,
				false);

		mTableList = (ViewGroup) view.findViewById(R.id.table);
		Bundle args = getArguments();

		mIsFeedback = args.getBoolean("exit", false);

		if (mIsFeedback) {
			((TextView) view.findViewById(R.id.title_text))
					.setText(R.string.end_of_lesson);
			View audio = view.findViewById(R.id.audio_title);
			if (audio != null) {
				audio.setVisibility(View.VISIBLE);
			}
		}

		String str_scores = args.getString("scores");
		if (str_scores != null) {
			// In a TableLayout the score columns 6–7 are un-collapsed. Other layouts reveal a
			// separate header view instead; the audio columns 8–9 follow the same pattern.
			if (mTableList instanceof TableLayout) {
				((TableLayout) mTableList).setColumnCollapsed(6, false);
				((TableLayout) mTableList).setColumnCollapsed(7, false);
			} else {
				view.findViewById(R.id.score_title).setVisibility(View.VISIBLE);
			}
		}
		String str_audios = args.getString("audios");
		if (str_audios != null) {
			if (mTableList instanceof TableLayout) {
				((TableLayout) mTableList).setColumnCollapsed(8, false);
				((TableLayout) mTableList).setColumnCollapsed(9, false);
			} else {
				view.findViewById(R.id.your_audio_title).setVisibility(
						View.VISIBLE);
			}
		}

		TextView unit = (TextView) view.findViewById(R.id.unit);
		unit.setText(args.getString("name"));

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
		if (language != null) {
			// The language string is compared to "en_US" and "zh_CN". For US, the
			// native-translation tab is added and English is preselected. For PRC, hanzi and
			// pinyin tabs are shown. Any other value leaves no tab selected.
			if (language.equals(Locale.US.toString())) {
				nativeTrans.setVisibility(View.VISIBLE);
				english.setBackgroundResource(R.drawable.flashcard_selected_left_background);

				view.findViewById(R.id.native_trans_divider).setVisibility(
						View.VISIBLE);
				english.setSelected(true);
				mLastSelectedView = english;
			} else if (language.equals(Locale.PRC.toString())) {
				mLearnChinese = true;
				hanzi.setVisibility(View.VISIBLE);
				view.findViewById(R.id.hanzi_divider).setVisibility(
						View.VISIBLE);
				pinyin.setVisibility(View.VISIBLE);
				view.findViewById(R.id.pinyin_divider).setVisibility(
						View.VISIBLE);
				if (mIsFeedback) {
					pinyin.setSelected(true);
					mLastSelectedView = pinyin;
				} else {
					hanzi.setSelected(true);
					mLastSelectedView = hanzi;
				}
			}
		}

		String lessonType = args.getString("type");
		Log.v("Allatra", "type: " + lessonType);
		// The type string decides which side of a conversation to keep. With five phrases p0–p4,
		// "converse A" keeps [p1, p3] and "converse B" keeps [p0, p2, p4]. If both texts appear,
		// the A rule wins.
		boolean skipA = lessonType != null && lessonType.contains("converse A");
		boolean skipB = lessonType != null && lessonType.contains("converse B");
		mPhraseList = new JSONArray();
		try {

			JSONArray phraseList = new JSONArray(args.getString("phraselist"));
			if (skipA) {
				JSONArray tmp = new JSONArray();
				for (int i = 1; i < phraseList.length(); i = i + 2) {
					tmp.put(phraseList.get(i));
				}
				phraseList = tmp;
			} else if (skipB) {
				JSONArray tmp = new JSONArray();
				for (int i = 0; i < phraseList.length(); i = i + 2) {
					tmp.put(phraseList.get(i));
				}
				phraseList = tmp;
			}

			Log.v("Allatra", "phraselist: " + phraseList);
			// rowid counts every row actually added, including the extra score rows, so the two
			// background stripes alternate over the whole table and not per phrase.
			for (int i = 0, len = phraseList.length(), rowid = 0; i < len; i++) {
				JSONObject phrase = phraseList.getJSONObject(i);

				View row = inflater.inflate(R.layout.phraselist, container, false);

				if (rowid++ % 2 == 0) {
					row.setBackgroundResource(R.drawable.table_row_background1);
				} else {
					row.setBackgroundResource(R.drawable.table_row_background2);
				}

				TextView text = (TextView) row.findViewById(R.id.text);
				ImageView audio = (ImageView) row.findViewById(R.id.audio);
				audio.setOnClickListener(this);

				text.setText(phrase.getString("phrasetext"));
				audio.setContentDescription(phrase.getString("video"));

				// The scores array is re-parsed for each phrase, and entry i must match filtered
				// phrase i. A null entry leaves that row unscored. The four fields are parallel
				// pipe-separated lists, so each needs at least as many parts as iscore.
				if (str_scores != null && !TextUtils.isEmpty(str_scores)) {
					JSONArray scores = new JSONArray(str_scores);
					if (!scores.isNull(i)) {
						JSONObject obj = scores.getJSONObject(i);
						String[] iscores = obj.getString("iscore").split("\\|");
						String[] letters = obj.getString("score").split("\\|");
						String[] audios = obj.getString("audio").split("\\|");
						String[] words = obj.getString("word").split("\\|");

						// each score entry after the first gets its own extra row
						for (int j = 0; j < iscores.length; j++) {
							// The scored word, which may contain HTML, replaces the row text and
							// is stored under the key for the preselected tab. That key is
							// pinyin's transcript when learning Chinese and phrasetext otherwise,
							// so toggleLanguage can restore it later.
							text.setText(Html.fromHtml(words[j]));
							if (mLearnChinese) {
								phrase.put("phrasetext_transcript", words[j]);
							} else {
								phrase.put("phrasetext", words[j]);
							}

							TextView score = (TextView) row.findViewById(R.id.score);
							score.setVisibility(View.VISIBLE);
							score.setText(iscores[j]);

							ImageView your_audio = (ImageView) row.findViewById(R.id.your_audio);
							your_audio.setVisibility(View.VISIBLE);

							String letter = letters[j];
							// The letter codes e, g, f and p pick a speech-bubble image; any other
							// letter keeps the layout's default image.
							if ("e".equals(letter)) {
								your_audio.setImageResource(R.drawable.speech_bubble_exellent);
							} else if ("g".equals(letter)) {
								your_audio.setImageResource(R.drawable.speech_bubble_good);
							} else if ("f".equals(letter)) {
								your_audio.setImageResource(R.drawable.speech_bubble_fair);
							} else if ("p".equals(letter)) {
								your_audio.setImageResource(R.drawable.speech_bubble_poor);
							}
							your_audio.setContentDescription(audios[j]);
							your_audio.setOnClickListener(this);

							// Every entry but the last commits the current row and phrase, then
							// deep-copies the phrase through a toString round trip so the next put
							// does not alter the committed object. For iscore "80|65|90" this
							// gives three rows and three mPhraseList entries; the last is added
							// after the loop.
							if (j < iscores.length - 1) {
								mTableList.addView(row);
								mPhraseList.put(phrase);
								phrase = new JSONObject(phrase.toString());

								row = inflater.inflate(R.layout.phraselist,
										container, false);

								if (rowid++ % 2 == 0) {
									row.setBackgroundResource(R.drawable.table_row_background1);
								} else {
									row.setBackgroundResource(R.drawable.table_row_background2);
								}

								text = (TextView) row.findViewById(R.id.text);
								audio = (ImageView) row.findViewById(R.id.audio);
								audio.setOnClickListener(this);

								audio.setContentDescription(phrase.getString("video"));
							}
						}
					}
				}
				// Adding the row and the phrase together keeps mPhraseList index i matching table
				// child i+1.
				mTableList.addView(row);
				mPhraseList.put(phrase);
			}

		} catch (JSONException e) {
			// On a parse error, the rows built so far stay in the table and mPhraseList holds only
			// their phrases.
			e.printStackTrace();
		}

		View close = view.findViewById(R.id.close);
		close.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.close) {
			getActivity().finish();
		} else if (view.getId() == R.id.your_audio) {
			Log.v("Allatra", "Play: " + view.getContentDescription());
			// A recorded answer plays with an empty location argument, while lesson audio below
			// passes mLocation. In both cases the file path is read from the view's content
			// description.
			new AudioPlayTask(getActivity(), mMediaPlayer, "").execute(view.getContentDescription().toString());
		} else if (view.getId() == R.id.audio) {
			new AudioPlayTask(getActivity(), mMediaPlayer, mLocation).execute(view.getContentDescription().toString());
		} else if (view.getId() == R.id.hanzi) {
			// Each tab tap clears the previous tab's selection before marking itself, so only one
			// tab looks selected.
			if (mLastSelectedView != null) {
				mLastSelectedView.setSelected(false);
			}
			view.setSelected(true);
			mLastSelectedView = view;
			toggleLanguage("phrasetext");
		} else if (view.getId() == R.id.english) {
			if (mLastSelectedView != null) {
				mLastSelectedView.setSelected(false);
			}
			view.setSelected(true);
			mLastSelectedView = view;
			// When learning Chinese the English tab shows the native translation; otherwise
			// English is the phrase text itself.
			if (mLearnChinese) {
				toggleLanguage("phrasetext_native");
			} else {
				toggleLanguage("phrasetext");
			}
		} else if (view.getId() == R.id.pinyin) {
			if (mLastSelectedView != null) {
				mLastSelectedView.setSelected(false);
			}
			view.setSelected(true);
			mLastSelectedView = view;
			toggleLanguage("phrasetext_transcript");
		} else if (view.getId() == R.id.native_trans) {
			if (mLastSelectedView != null) {
				mLastSelectedView.setSelected(false);
			}
			view.setSelected(true);
			mLastSelectedView = view;
			toggleLanguage("phrasetext_native");
		}
	}

	private void toggleLanguage(String lang) {
		// mPhraseList is assigned only in onCreateView, so a tap before the view exists changes
		// nothing.
		if (mPhraseList == null) return;
		try {
			for (int i = 0; i < mPhraseList.length(); i++) {
				JSONObject phrase = mPhraseList.getJSONObject(i);
				// child 0 of the table is the header row
				View row = mTableList.getChildAt(i + 1);
				// A phrase missing the requested key throws, which stops the loop and leaves the
				// later rows showing their old text.
				TextView text = (TextView) row.findViewById(R.id.text);
				text.setText(Html.fromHtml(phrase.getString(lang)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// This fragment was set as the prepared listener in onResume, so playback starts as soon
		// as the player finishes preparing.
		mp.start();
	}

}
