/*
 * Shows vocabulary cards in a swipeable gallery, lets the user pick which column the cards
 * display, plays a card's audio on tap, and lets a heart toggle mark words as owned or not.
 * onActivityCreated reads the fragment arguments and starts either the topic-vocabulary loader or
 * the user-vocabulary loader. onLoadFinished swaps the cursor into the adapter, restores the
 * starting card and sets the heart. Heart toggles are only queued, per topic, in mAddWordList and
 * mDelWordList, and onDestroy sends them as comma-joined word id lists to AddUserVocTask and
 * DeleteUserVocTask. The MediaPlayer lives from onActivityCreated to onDestroy and starts as soon
 * as it reports prepared.
 */
package com.allatra.fragment;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.allatra.FlashcardActivity;
import com.allatra.R;
import com.allatra.helper.Localization;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.service.AddUserVocTask;
import com.allatra.service.AudioPlayTask;
import com.allatra.service.DeleteUserVocTask;
import com.allatra.widget.FlashcardAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class FlashcardFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, MediaPlayer.OnPreparedListener {
    /**
     * Loader id for the cards of one topic, built from getTopicVocabContentUri; used when the
     * IsOwned argument is false.
     */
    private static final int TOPIC_VOCAB_LOADER_ENTRIES = 1;

    /**
     * Loader id for the user's own vocabulary in mLanguage; used when the IsOwned argument is
     * true.
     */
    private static final int USER_VOCAB_LOADER_ENTRIES = 2;

    private TextView mHanzi;

    private TextView mEnglish;

    private TextView mPinyin;

    private TextView mNativeTrans;

    private Gallery mGallery;

    /**
     * Column-selector text view that was highlighted last, so onClick can clear its selected state
     * before highlighting the new one; null until the first selector click.
     */
    private View mLastSelectedView;

    /**
     * Heart view whose selected state shows whether the current card's word is, or will be after
     * onDestroy, in the user's vocabulary.
     */
    private View mHeart;

    private FlashcardAdapter mAdapter;

    private String mUserId;
    
    /**
     * Starts as the target language from Utils, then onActivityCreated replaces it with the
     * LessonLanguage argument; it is compared against the Locale.US and Locale.PRC strings and
     * passed to AddUserVocTask.
     */
    private String mLanguage;
    
    /**
     * Column name last chosen by changeVocab; an unmatched id there reuses this previous value.
     */
    private String mSelectedLanguage;
    
    private String mTopicId;
    
    private String mLocation;
    
    /**
     * Word id of the card last reported by onItemSelected; the heart click queues this id.
     */
    private String mSelectedWordId;
    
    private MediaPlayer mMediaPlayer;
    
    // Maintain word list to add / delete to/from Vocab
    private HashMap<String, HashSet<String>> mAddWordList= new HashMap<String, HashSet<String>>();
    
    /**
     * Topic id mapped to word ids whose removal from the user's vocabulary is pending until
     * onDestroy; heart clicks fill and empty it.
     */
    private HashMap<String, HashSet<String>> mDelWordList= new HashMap<String, HashSet<String>>();
    
    /**
     * Gallery index to select once the cursor loads, taken from the position argument.
     */
    private int mPosition;
    
    /**
     * Chooses the loader: true shows the user's vocabulary, false shows the topic's.
     */
    private boolean mIsOwned;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every card field label acts as a selector: clicking it goes through onClick to change
        // which column the gallery shows.
        View v = inflater.inflate(R.layout.flashcard_fragment, container, false);
        mHanzi = (TextView) v.findViewById(R.id.hanzi);
        mHanzi.setOnClickListener(this);
        Localization.localizeTextView(getActivity(), mHanzi, "Hanzi");

        mEnglish = (TextView) v.findViewById(R.id.english);
        mEnglish.setOnClickListener(this);
        Localization.localizeTextView(getActivity(), mEnglish, "English");

        mPinyin = (TextView) v.findViewById(R.id.pinyin);
        mPinyin.setOnClickListener(this);
        Localization.localizeTextView(getActivity(), mPinyin, "Pinyin");
        
        mNativeTrans = (TextView) v.findViewById(R.id.native_trans);
        mNativeTrans.setOnClickListener(this);
        Localization.localizeTextView(getActivity(), mNativeTrans, "Native");
        
        // Kept only as a local because onClick recognises it by view id and nothing else touches
        // it later.
        TextView example = (TextView) v.findViewById(R.id.example);
        example.setOnClickListener(this);
        Localization.localizeTextView(getActivity(), example, "Example");
        
        mHeart = v.findViewById(R.id.voc_favorite);
        mHeart.setOnClickListener(this);

        mGallery = (Gallery) v.findViewById(R.id.flashcard);
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Reuses a player that already exists rather than creating a second one.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.setOnPreparedListener(this);
        
        mUserId = Utils.getUserId(getActivity());
        mLanguage = Utils.getTargetLanguage(getActivity());
        mLocation = Utils.getLocation(getActivity());
        mAdapter = new FlashcardAdapter(getActivity());
        mGallery.setAdapter(mAdapter);
        
        // Overwrites the target language read just above; if the argument is absent, mLanguage
        // becomes null, no column is chosen and no loader starts.
        mLanguage = getArguments().getString("LessonLanguage");
        mPosition = getArguments().getInt("position");
        mIsOwned = getArguments().getBoolean("IsOwned", false);
        mTopicId = getArguments().getString("TopicId");
        
        if (mLanguage != null) {
            // Locale.US.toString() is "en_US" and Locale.PRC.toString() is "zh_CN". English
            // lessons reveal the native translation row, Chinese lessons reveal the hanzi and
            // pinyin rows, and any other value shows neither.
            if (mLanguage.equals(Locale.US.toString())) {
                changeVocab(R.id.vocab);
                mNativeTrans.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.native_trans_divider).setVisibility(View.VISIBLE);
            }

            else if (mLanguage.equals(Locale.PRC.toString())) {
                changeVocab(R.id.hanzi);
                mHanzi.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.hanzi_divider).setVisibility(View.VISIBLE);
                mPinyin.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.pinyin_divider).setVisibility(View.VISIBLE);
            }
            if (mIsOwned) {
                // Init loader for User Vocab
                getLoaderManager().initLoader(
                        USER_VOCAB_LOADER_ENTRIES, Bundle.EMPTY, this);
            }
            else {
                // Init loader for Topic Vocab
                getLoaderManager().initLoader(
                        TOPIC_VOCAB_LOADER_ENTRIES, Bundle.EMPTY, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Update the changes
        if (!mDelWordList.isEmpty()) {
            // Each topic's pending ids become one comma-joined string. For example, a set holding
            // 12 and 7 yields "12,7" or "7,12", since HashSet iteration order is not fixed.
            for (String topicId : mDelWordList.keySet()) {
                HashSet<String> wordListPerLesson = mDelWordList.get(topicId);
                // A set emptied by toggling back leaves this null, and then no task runs.
                String wordList = null;
                for (String wordId : wordListPerLesson) {
                    if (wordList == null) {
                        wordList = wordId;
                    }
                    else {
                        wordList = wordList + "," + wordId;
                    }
                }
                if (wordList != null) {
                    new DeleteUserVocTask(getActivity(), mUserId, topicId).execute(wordList);
                }
            }
        }
        
        // Adds are issued after the deletes, one AddUserVocTask per topic, carrying mLanguage as
        // well as the user and topic ids.
        if (!mAddWordList.isEmpty()) {
            for (String topicId : mAddWordList.keySet()) {
                HashSet<String> wordListPerLesson = mAddWordList.get(topicId);
                String wordList = null;
                for (String wordId : wordListPerLesson) {
                    if (wordList == null) {
                        wordList = wordId;
                    }
                    else {
                        wordList = wordList + "," + wordId;
                    }
                }
                if (wordList != null) {
                    new AddUserVocTask(getActivity(), mUserId, mLanguage, topicId).execute(wordList);
                }
            }
        }
        // The field is nulled after release so that onActivityCreated builds a fresh player
        // instead of reusing the released one.
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Text-view clicks switch the gallery's displayed column and move the highlight from
     * mLastSelectedView to the clicked view; a heart click toggles the current word's pending add
     * or delete.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hanzi) {
            changeLocalVocab("Chinese");
            if (mLastSelectedView != null)
                mLastSelectedView.setSelected(false);
            v.setSelected(true);
            mLastSelectedView = v;
        }

        else if (v.getId() == R.id.pinyin) {
            changeLocalVocab("Pinyin");
            if (mLastSelectedView != null)
                mLastSelectedView.setSelected(false);
            v.setSelected(true);
            mLastSelectedView = v;
        }

        else if (v.getId() == R.id.english) {
            changeLocalVocab("English");
            if (mLastSelectedView != null)
                mLastSelectedView.setSelected(false);
            v.setSelected(true);
            mLastSelectedView = v;
        }
        else if (v.getId() == R.id.native_trans) {
            changeLocalVocab("NativeTranslation");
            if (mLastSelectedView != null)
                mLastSelectedView.setSelected(false);
            v.setSelected(true);
            mLastSelectedView = v;
        }
        else if (v.getId() == R.id.example) {
            changeLocalVocab("Example");
            if (mLastSelectedView != null)
                mLastSelectedView.setSelected(false);
            v.setSelected(true);
            mLastSelectedView = v;
        }
        else if (v.getId() == R.id.voc_favorite) {
            // Reads TopicId from the row of the selected card.
            Cursor cursor = mAdapter.getCursor();
            // Moves the cursor to the gallery's selected card. With no cursor, or with an invalid
            // position such as -1 when nothing is selected, the click is ignored and the heart
            // keeps its state.
            if (cursor == null || !cursor.moveToPosition(mGallery.getSelectedItemPosition())) {
                return;
            }
            String topicId = cursor.getString(cursor.getColumnIndex("TopicId"));
            Log.v("Allatra", "WordId: " + mSelectedWordId);
            // clicked button was selected, now make it unselected --> unfavorite
            if (mHeart.isSelected()) {
                // Unfavoriting a word whose add is still pending just cancels that add; otherwise
                // a delete is queued for it under this topic.
                if (mAddWordList.containsKey(topicId) && mAddWordList.get(topicId).contains(mSelectedWordId)) {
                    mAddWordList.get(topicId).remove(mSelectedWordId);
                } else {
                    // Creates the topic's set on first use so the add on the next line never
                    // reaches a null set.
                    if (!mDelWordList.containsKey(topicId)) mDelWordList.put(topicId, new HashSet<String>());
                    mDelWordList.get(topicId).add(mSelectedWordId);
                }
                mHeart.setSelected(false);
            } else {
                // Mirror of the branch above: favoriting a word with a pending delete cancels the
                // delete; otherwise an add is queued under this topic.
                if (mDelWordList.containsKey(topicId) && mDelWordList.get(topicId).contains(mSelectedWordId)) {
                    mDelWordList.get(topicId).remove(mSelectedWordId);
                } else {
                    if (!mAddWordList.containsKey(topicId)) mAddWordList.put(topicId, new HashSet<String>());
                    mAddWordList.get(topicId).add(mSelectedWordId);
                }
                mHeart.setSelected(true);
            }
        }
    }

    /**
     * Maps a view id to a column name and tells the adapter to show that column. R.id.vocab and
     * R.id.english both select "English". An id that matches none leaves mSelectedLanguage
     * unchanged, which is still null if nothing was chosen before.
     */
    private void changeVocab(int id) {
        if (id == R.id.vocab) {
            mSelectedLanguage = "English";
        }

        else if (id == R.id.hanzi) {
            mSelectedLanguage = "Chinese";
        }
        else if (id == R.id.pinyin) {
            mSelectedLanguage = "Pinyin";
        }
        else if (id == R.id.english) {
            mSelectedLanguage = "English";
        }
        else if (id == R.id.native_trans) {
            mSelectedLanguage = "NativeTranslation";
        }
        else if (id == R.id.example) {
            mSelectedLanguage = "Example";
        }

        mAdapter.changeColumn(mSelectedLanguage);
    }

    /**
     * Switches the column without recording it in mSelectedLanguage, so changeVocab's fallback
     * still refers to the last id-based choice.
     */
    private void changeLocalVocab(String lang) {
        mAdapter.changeColumn(lang);
    }

    /**
     * Updates the progress label and the heart for the newly centered card. For position 4 in a
     * 20-row cursor, the label reads "5 Of 20", with the middle word localized.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        TextView progress = (TextView) getView().findViewById(R.id.progress);
        String strOf = Localization.getLocalizedText(getActivity(), "Of");
        progress.setText(String.format("%d %s %d", position + 1, strOf, mAdapter.getCount()));
        mAdapter.changePosition(position);
        view.setSelected(true);
        
        // Reads TopicId and WordId from whatever row the adapter's cursor currently points at,
        // unlike the heart click, which moves the cursor explicitly.
        Cursor cursor = mAdapter.getCursor();
        String topicId = cursor.getString(cursor.getColumnIndex("TopicId"));
        mSelectedWordId = cursor.getString(cursor.getColumnIndex("WordId"));
        Log.v("Allatra", "WordId: " + mSelectedWordId);
        // A cursor without an IsOwned column counts every word as owned. The heart then shows the
        // pending state: owned words are on unless a delete is queued, and unowned words are off
        // unless an add is queued.
        int colIsOwned = cursor.getColumnIndex("IsOwned");
        // If current word is owned
        if (colIsOwned == -1 ||  "true".equals(cursor.getString(colIsOwned))) {
            if (mDelWordList.containsKey(topicId) && mDelWordList.get(topicId).contains(mSelectedWordId)) {
                mHeart.setSelected(false);
            } else {
                mHeart.setSelected(true);
            }
        } else {
            if (mAddWordList.containsKey(topicId) && mAddWordList.get(topicId).contains(mSelectedWordId)) {
                mHeart.setSelected(true);
            } else {
                mHeart.setSelected(false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Topic vocabulary URI with the user id appended as the UserId query parameter.
     */
    private Uri getTopicVocabContentUri() {
        Uri.Builder builder = AllatraContract.getTopicVocabsUri(mTopicId).buildUpon();
        builder.appendQueryParameter("UserId", mUserId);
        return builder.build();
    }
    private Uri getUserVocabContentUri() {
        return AllatraContract.getUserVocabsUri(mUserId, mLanguage);
    }

    /**
     * Returns null for any id other than the two declared loader ids.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch(id){
            case TOPIC_VOCAB_LOADER_ENTRIES:{
                loader = FlashcardAdapter.createTopicVocabLoader(getActivity(), getTopicVocabContentUri());
                break;
            }
            case USER_VOCAB_LOADER_ENTRIES:
            {
                loader = FlashcardAdapter.createUserVocabLoader(getActivity(), getUserVocabContentUri());
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Restores the card index given in the arguments. This runs on every load, so a reload
        // returns to that index rather than to the card the user swiped to.
        mGallery.setSelection(mPosition);
        // Change content's text
        if (mLanguage.equals(Locale.US.toString())) {
            mEnglish.performClick();
        } else if (mLanguage.equals(Locale.PRC.toString())) {
            mHanzi.performClick();
        }
        // Check if current Word is Owned or Not
        Cursor cursor = mAdapter.getCursor();
        // Sets the heart from the IsOwned column alone, without consulting the pending add and
        // delete lists; an out-of-range mPosition leaves the heart unchanged.
        if (cursor.moveToPosition(mPosition)) {
            int colIsOwned = cursor.getColumnIndex("IsOwned");
            // If current word is owned
            if (colIsOwned == -1 ||  "true".equals(cursor.getString(colIsOwned))) {
                mHeart.setSelected(true);
            } else {
                mHeart.setSelected(false);
            }
        }
        
        // Hide progress
        ((FlashcardActivity)getActivity()).showProgress(false);
        // Display error if have.
        Utils.showError(getActivity(), (Throwable)data.getExtras().get("com.google.feeds.cursor.extra.ERROR"));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays audio only when the tapped item is the row the cursor currently sits on; a tap on
        // any other item does nothing. The row's Audio value goes to AudioPlayTask together with
        // mLocation and the shared player.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null) {
            if(cursor.getPosition() == position)
                new AudioPlayTask(getActivity(), mMediaPlayer, mLocation).execute(new String[]{cursor.getString(cursor.getColumnIndex("Audio"))});
        }
    }

    /**
     * Starts playback once the shared player reports prepared; this fragment is registered as its
     * listener in onActivityCreated.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
