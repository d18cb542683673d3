/*
 * Shows the topic list for one package. onCreate copies the package extras into inherited fields
 * of TopicListHolderActivity, binds the header, topic container, progress bar and buttons, and
 * adds an action bar whose refresh calls onRefreshClicked. loadTopics runs last, after every field
 * and view this method sets has been assigned.
 */
package com.allatra.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.ActionBar;
import com.allatra.R;
import com.allatra.helper.Localization;

public class NewTopicListActivity extends TopicListHolderActivity {
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_topic_list);

        Intent i = getIntent();
        // In this screen the "Id" extra is the package id, whereas NewTopicActivity reads its
        // package id from "PackageId".
        mPackageId = i.getStringExtra("Id");
        mPackageName = i.getStringExtra("Name");
        mPackageDuration = i.getStringExtra("Duration");
        mPackagePhoto = i.getStringExtra("Photo");
        mCategoryId = i.getStringExtra("CategoryID");

        mPkgName = (TextView)findViewById(R.id.package_name);
        mPkgName.setText(mPackageName);

        mTopicList = (LinearLayout)findViewById(R.id.topic_list);

        mTopicProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        mPreload = (Button)findViewById(R.id.preload);
        mPurchase = (Button)findViewById(R.id.purchase);

        Localization.localizeTextView(this, R.id.purchase, "Buy");
        Localization.localizeTextView(this, R.id.preload, "PreloadPackage");

        mActionBar = new ActionBar();
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.actionbar_container);
        // The action bar is added only when the layout has a container for it; its refresh goes to
        // the inherited onRefreshClicked.
        if (null != viewGroup) {
            View.OnClickListener onRefresh = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshClicked();
                }
            };
            mActionBar.onCreateView(this, getLayoutInflater(), viewGroup, true, true, onRefresh);
        }

        loadTopics();
    }
}
