/*
 * Hosts one of three flashcard screens, choosing the fragment for the content area from the action
 * of the launching intent, and adjusts the header fragment that the layout already holds. The
 * topic action labels the back view with the "Name" extra; other actions use a localized "Back"
 * label, and the detail action passes all intent extras to its fragment as arguments. An
 * unrecognised action commits an empty transaction, so the content area stays as inflated.
 * showProgress uses the bar found in onCreate, so it works only after onCreate.
 */
package com.allatra;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.fragment.FlashcardFragment;
import com.allatra.fragment.MyVocabFragment;
import com.allatra.fragment.ViewVocabFragment;
import com.allatra.helper.Localization;

public class FlashcardActivity extends AllatraActivity
{
	public static final String ACTION_VIEW_DETAIL_FLASHCARDS = "vocab_details";
	public static final String ACTION_VIEW_USER_FLASHCARDS = "user_vocabs";
	public static final String ACTION_VIEW_TOPIC_FLASHCARDS = "topic_vocabs";
	private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flashcard);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Intent intent = getIntent();
		String action = intent.getAction();
		// The header fragment is looked up by its container ID and must already have a view at
		// this point; its favourite icon is hidden on all three screens.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.actionbar);
		TextView txt = (TextView)fragment.getView().findViewById(R.id.back);
		
		View view = fragment.getView().findViewById(R.id.favourite);
		view.setVisibility(View.GONE);
		if(ACTION_VIEW_TOPIC_FLASHCARDS.equals(action)) {
			if(txt != null) {
				txt.setText(getIntent().getStringExtra("Name"));
			}
			Fragment frag = new ViewVocabFragment();
			ft.replace(R.id.content, frag);
		} else {
			if(txt != null) {
				txt.setText(Localization.getLocalizedText(FlashcardActivity.this, "Back"));
			}
		
			if(ACTION_VIEW_USER_FLASHCARDS.equals(getIntent().getAction())) {
				ft.replace(R.id.content, new MyVocabFragment());
			} else if (ACTION_VIEW_DETAIL_FLASHCARDS.equals(action)){
				Fragment frag = new FlashcardFragment();
				frag.setArguments(intent.getExtras());
				ft.replace(R.id.content, frag);
			}
		}
		ft.commit();
	}
	
	public void showProgress(boolean visible)
	{
		// INVISIBLE rather than GONE keeps the bar's space in the layout, so the content does not
		// shift when it toggles.
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
