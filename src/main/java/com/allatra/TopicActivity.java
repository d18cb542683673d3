/*
 * Shows one topic: a photo loaded asynchronously, its name, the lesson progress and a way into the
 * topic's flashcards. onCreate reads everything from the intent extras, and the topic id and name
 * are kept for onFlashCards and the public getters. The ImageLoader.Callback handlers are empty,
 * so the result of a photo load is not acted on here.
 */
package com.allatra;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.helper.Localization;
import com.allatra.helper.Utils;

public class TopicActivity extends AllatraActivity implements ImageLoader.Callback
{
    private String       mTopicId;
    private String       mTopicName;
    private String       mLocation;
    private ImageLoader  mImageLoader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_info);

        Localization.localizeTextView(this, R.id.flashcards, "FlashCards");
        
        Intent intent = getIntent();
        mTopicId   = intent.getStringExtra("Id");
        mLocation  = Utils.getLocation(this);
        
        // The photo URL is the location prefix from Utils joined directly to the "Photo" extra,
        // and this activity is passed to bind as the load callback.
        if (intent.hasExtra("Photo"))
        {
            ImageView photoView = (ImageView)findViewById(R.id.photo);
            mImageLoader = ImageLoader.get(this);
            String photo = mLocation + intent.getStringExtra("Photo");
            mImageLoader.bind(photoView, photo, this);
        }
        
        // Without a "Name" extra mTopicName stays null, and that null is what onFlashCards and
        // getTopicName then pass on.
        if (intent.hasExtra("Name"))
        {
            TextView nameView = (TextView)findViewById(R.id.name);
            mTopicName = intent.getStringExtra("Name");
            nameView.setText(mTopicName);
        }
        
        String passed = intent.getStringExtra("PassedLessonNum");
        String total  = intent.getStringExtra("TotalLessonNum");

        // If either count extra is missing, String.format renders it as the text "null".
        setLessonTotal(passed, total);
        
        // The back label in the action bar fragment is relabelled with the package name only when
        // a "PackageName" extra was passed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.actionbar);
        String pkgName = intent.getStringExtra("PackageName");
        if (pkgName != null) {
            TextView backLabel = (TextView)fragment.getView().findViewById(R.id.back);
            if (backLabel != null) {
                backLabel.setText(pkgName);
            }
        }
    }
    
    @Override
    public void onImageLoaded (ImageView imageView, String url) {
        
    }
    
    @Override
    public void onImageError(ImageView imageView, String url, Throwable error) {
        
    }
    
    public void onFlashCards(View v)
    {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing FlashcardActivity in the task,
        // delivering this intent to it instead of starting a new instance. The "topic_vocabs"
        // action and the Id and Name extras identify what it should show.
        Intent intent = new Intent(this, FlashcardActivity.class);
        intent.setAction("topic_vocabs");
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Name", mTopicName);
        intent.putExtra("Id", mTopicId);
        startActivity(intent);
    }
    
    public String getTopicId()
    {
        return mTopicId;
    }
    
    public String getTopicName()
    {
        return mTopicName;
    }
    
    /**
     * This builds "passed Of total" with the localized "Of" word; for example, "3", "of" and "10"
     * give "3 of 10".
     */
    public void setLessonTotal(String passed, String total) {
        TextView progress = (TextView)findViewById(R.id.progress);
        String strOf      = Localization.getLocalizedText(this, "Of"); 
        progress.setText(String.format("%s %s %s", passed, strOf, total));
    }
}
