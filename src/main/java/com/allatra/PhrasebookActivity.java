/*
 * Reads phrasebook parameters from the launching intent, picks one of two phrasebook dialog
 * fragments and shows it. In landscape the fragment appears as a floating dialog; in portrait it
 * is placed inline in the phrasebook container.
 */
package com.allatra;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.allatra.fragment.CMPhrasebookDialogFragment;
import com.allatra.fragment.VMPhrasebookDialogFragment;

public class PhrasebookActivity extends AllatraActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phrasebook);
        
        Intent intent = getIntent();
        boolean isCM = intent.getBooleanExtra("isCM", false);
        String language = intent.getStringExtra("language");
        String lessonName = intent.getStringExtra("lessonName");
        String location = intent.getStringExtra("location");
        String phrasebookValue = intent.getStringExtra("phrasebook");
        String feedbackValue = intent.getStringExtra("feedback");
        String phraseList = intent.getStringExtra("phraselist");
        
        Bundle data = intent.getBundleExtra("data");
        
        DialogFragment newFragment;
        // When "isCM" is missing it defaults to false. In the CM branch a "data" bundle takes
        // priority, and its "href" replaces the location extra. In the VM branch a present
        // "feedback" extra selects the feedback variant, with the flag set to true; otherwise the
        // phrasebook value is passed.
        if (isCM) {
            if (data != null) {
                newFragment = CMPhrasebookDialogFragment.newInstance(data, language, lessonName, data.getString("href"));
            } else {
                newFragment = CMPhrasebookDialogFragment.newInstance(phraseList, language, lessonName, location);
            }
        } else {
            if (feedbackValue != null) {
                newFragment = VMPhrasebookDialogFragment.newInstance(phraseList, language, lessonName, location, feedbackValue, true);
            } else {
                newFragment = VMPhrasebookDialogFragment.newInstance(phraseList, language, lessonName, location, phrasebookValue);
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // In landscape any earlier fragment tagged "dialog" is removed first so only one dialog is
        // shown, and show() commits the transaction itself. In portrait the action bar fragment is
        // removed and the new fragment replaces the container's content, which needs the explicit
        // commit.
        if (isLandscape()) {
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
        
            newFragment.show(ft, "dialog");
        } else {
            ft.remove(getSupportFragmentManager().findFragmentById(R.id.actionbar));
            ft.replace(R.id.phrasebook, newFragment);
            ft.commit();
        }
    }
}
