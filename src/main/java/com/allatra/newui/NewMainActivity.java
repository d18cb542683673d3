/*
 * Main screen where the user picks a category and browses its packages, with an optional second
 * pane for topics. Startup inflates the layout and requests the category list. The reply, posted
 * through mHandler, selects the saved or default category, and choosing a category saves it and
 * requests that category's packages. Package rows are added to a plain LinearLayout. Clicking one
 * either loads topics into the side pane, when R.id.topic_list exists, or opens
 * NewTopicListActivity. mCategoryId, shared with the parent class, decides which package reply is
 * still wanted.
 */
package com.allatra.newui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.allatra.ActionBar;
import com.allatra.R;
import com.allatra.SettingsActivity;
import com.allatra.fragment.CategoryExpandableListFragment;
import com.allatra.fragment.PackageInfoDialogFragment;
import com.allatra.helper.Localization;
import com.allatra.helper.Sync;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends TopicListHolderActivity {
    private LinearLayout mPackageList;
    /**
     * Null until the categories reply has been parsed; the category dialog and onResume both read
     * it.
     */
    private JSONArray mCategories = null;
    private Spinner mCategorySpinner;
    private Button mCategoryButton;
    private NewCategorySpinnerAdapter mCategorySpinnerAdapter;
    /**
     * Index of the selected child in mPackageList, or -1 when none is selected; reset whenever a
     * category is chosen.
     */
    private int mSelectedPackagePosition;
    private NewPackageListAdapter mPackageListAdapter;
    private TextView mNoPackages;
    private ProgressBar mProgressBar;
    private ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Allatra","MainActivity::onCreate()");
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
		Log.d("Allatra","MainActivity::init()");

		setContentView(R.layout.new_main);
		
		Log.d("Allatra", "Layout resource name:" + getResources().getString(R.string.layout_name));

    	mActionBar = new ActionBar();
    	
		ViewGroup actionbar_container = (ViewGroup)findViewById(R.id.actionbar_container);
		// The action bar is only built when the layout has a container for it; its listener calls
		// onRefreshClicked.
		if(actionbar_container != null) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					onRefreshClicked();
				}
			};
				
			mActionBar.onCreateView(this, getLayoutInflater(), actionbar_container, false, true, listener);
		}
		
        mCategoryButton = (Button)findViewById(R.id.category_select);
        Utils.adjustTypeface(this, mCategoryButton);
        
        mCategoryButton.setVisibility(View.VISIBLE);
        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.  We also want to remove any currently showing
                // dialog, so make our own transaction and take care of that here.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                DialogFragment newFragment = new CategoryExpandableListFragment(mCategories, mCategoryId,
                	new CategoryExpandableListFragment.CategorySelectionResultListener() {
						
						@Override
						public void onCategorySelected(JSONObject category) {
							// The dialog receives mCategories, still null if the category list has
							// not loaded yet, and the current mCategoryId. A choice made there is
							// routed to onCategorySelected.
							NewMainActivity.this.onCategorySelected(category);
						}
					});
                newFragment.show(ft, "dialog");
            }
        });
		
		mPackageList = (LinearLayout)findViewById(R.id.package_list);

		mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
		mNoPackages = (TextView)findViewById(R.id.no_packages);
		
        // These views belong to the topic pane. When the layout lacks R.id.topic_list, mTopicList
        // is null, and the rest of the class treats that as single-pane mode.
        mPkgName = (TextView)findViewById(R.id.package_name);
        mTopicList = (LinearLayout)findViewById(R.id.topic_list);
        mTopicProgressBar = (ProgressBar)findViewById(R.id.topic_progressbar);
		mPreload = (Button)findViewById(R.id.preload);
        mPurchase = (Button)findViewById(R.id.purchase);

        Localization.localizeTextView(this, R.id.purchase, "Buy");
        Localization.localizeTextView(this, R.id.preload, "PreloadPackage");
		
		// Requesting categories drives the rest of startup: the reply selects a category, which in
		// turn requests its packages.
		loadCategories();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("Allatra", "MainActivity.OnConfigurationChanged()");
        
        // initViews reinflates the layout, so the package and topic views built before the change are
        // discarded and categories are fetched again.
        initViews();
	}

	/**
	 * Requests the packages of categoryId and, once the reply arrives, adds one row per package to
	 * mPackageList; onCategorySelected has already cleared the list.
	 */
	private void loadPackages(final String categoryId) {
		
		Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {
		    
		    public void onProgressChanged(int progress) {}

		    public void onDataLoaded(Context appCtx, String data_file) {
		    		
		    	// The file is read before posting; parsing and all view changes happen in the
		    	// posted Runnable.
		    	final String data = Utils.getJSONFromFile(data_file);
   	
		    	Runnable r = new Runnable() {
					public void run() {
						
						try {
							
							JSONObject root = new JSONObject(data);
							JSONArray packages_array = root.getJSONArray("Packages");
							
							// categoryId is the value captured when the request was made, so a
							// late reply for a category the user has since left is dropped without
							// touching the views.
							if(!categoryId.equals(mCategoryId)) {
						    	//ignore the request, because right now the user selected other category
						    	Log.d("Allatra", "Category: " + categoryId + " not displayed (category " + mCategoryId + " is already chosen");
						    	return;
						    }
							
							// Stop the progress bar and inflate the views
				        	mProgressBar.setVisibility(View.INVISIBLE);						
				        	
				        	// getBaseContext is given to the adapter, which uses it for inflation
				        	// and image loading.
				        	mPackageListAdapter = new NewPackageListAdapter(getBaseContext(), R.layout.package_item, packages_array);
				        	
				        	// Use the adapter the old-fashion way to populate the linear list 
				            for(int i=0; i < mPackageListAdapter.getCount(); i++) {
				            	// Rows are added in adapter order, so each child's index in
				            	// mPackageList equals its JSON index. OnPackageClickListener
				            	// relies on this to map a clicked view back to its package.
				            	View view = mPackageListAdapter.getView(i, null, mPackageList);
				            	mPackageList.addView(view);
				            	view.setOnClickListener(new OnPackageClickListener());
				            }
				            
				            if(mPackageListAdapter.getCount() > 0) {
				            	if(mTopicList != null) {  // If the device has screen size of normal or larger
				            		// performClick runs OnPackageClickListener on row 0, which
				            		// selects it and loads its topics into the side pane.
				            		mPackageList.getChildAt(0).performClick();  // The first package is automatically clicked in this mode
				            	}
				            	
				            } else {
				            	// An empty Packages array shows the no-packages label instead; the
				            	// progress bar was already hidden above.
				            	mNoPackages.setVisibility(View.VISIBLE);
				            }
				        	
						} catch (JSONException e) {
							// Only parsing the root object and its Packages array can throw here;
							// field errors inside rows are caught within the adapter.
							showJSONError();
							return;
						}
					}
				};
				
				mHandler.post(r);  // Change the UI from the main thread
		    }
		    public void onError(int errorCode, long bytesDownloaded) {
		    	// The error code and byte count are not shown; the user gets the generic error
		    	// from Utils.showError.
		    	Utils.showError(NewMainActivity.this, new Throwable());
		    }
		};

		NetworkTask getPackages = new NetworkTask(this, getPackagesURL(categoryId), 8,
				"Getting packages", "Progress", resultListener, 0, null);
		
		startLoadTask(getPackages);
	}
	
	/**
	 * Builds the package request from the API host, user id, user language and SPID. The
	 * millisecond timestamp makes each URL unique, so two requests for category 5 a moment apart
	 * differ only in Timestamp.
	 */
	private String getPackagesURL(String categoryId) {
		String apiHost = Settings.getAPIHost(this);
		String SPID = Settings.getSPID(this);
		String userLanguage = Utils.getUserLanguage(this);
		String userId = Utils.getUserId(this);
		String timestamp = String.valueOf(System.currentTimeMillis());
		
		String url = String.format(
			"%s/service/getCategoryPackages.jsp?CategoryId=%s&UserId=%s&Timestamp=%s&UserLanguage=%s&SPID=%s",
			apiHost, categoryId, userId, timestamp, userLanguage, SPID );
		
    	return url;
    }
	
	/**
	 * Fetches the category tree. On success the posted Runnable stores the Categorys array in
	 * mCategories and selects a category from preferences.
	 */
	private void loadCategories() {
		Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {
		    
		    public void onProgressChanged(int progress) {}

		    public void onDataLoaded(Context appCtx, String data_file) {
		    		
		    	final String data = Utils.getJSONFromFile(data_file);
		    	
		    	Runnable r = new Runnable() {
					public void run() {
						
						try {
							
							JSONObject root = new JSONObject(data);
							
							mCategories = root.getJSONArray("Categorys");
							setCategoryFromPreferences(mCategories);
						} catch (JSONException e) {
							showJSONError();
							return;
						}
					}
				};
				
				mHandler.post(r);  // Change the UI from the main thread
		    }
		    public void onError(int errorCode, long bytesDownloaded) {
		    	Utils.showError(NewMainActivity.this, new Throwable());
		    }
		};

		NetworkTask getCategories = new NetworkTask(this, Settings.getCategoriesURL(this), 12,
				Localization.getLocalizedText(this, "PleaseWait"),
				Localization.getLocalizedText(this, "Loading"), resultListener, 0, null);
			
		startLoadTask(getCategories);
	}
	
	// Select the category saved in preferences, or the first matching category as default
	private void setCategoryFromPreferences(JSONArray categories) {
		
		// The saved category id is null when none has been stored, and then only the default path
		// can select a category.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String category = prefs.getString(getString(R.string.category_key), null);
		
		try {
			boolean categoryIsSet = false;
			JSONObject defaultCategoryObject = null;
			// Filtering by learning language applies only when Settings allows language selection
			// and the userSelectedLearningLanguage preference is non-empty.
			boolean bFilterByTargetLang = Settings.hasLanguageSelection(this);
			String targetLang = bFilterByTargetLang ? prefs.getString("userSelectedLearningLanguage", "") : "";
			if( targetLang.length() == 0 ) {
				bFilterByTargetLang = false;
			}
			for(int i=0; i < categories.length(); i++) {
				JSONObject categoryObject = (JSONObject)categories.get(i);
	    		String id = categoryObject.getString("Id");
	    		String categoryTargetLang = categoryObject.optString("targetLanguage", "");
				// A category passes if filtering is off, its Id is "0", or its targetLanguage
				// equals the chosen language. With language "en", Id "5" with targetLanguage "de"
				// is skipped, while Id "0" is kept.
				if( !bFilterByTargetLang || id.equals("0") || categoryTargetLang.equals(targetLang) ) {
					// For a category with subcategories, a saved id equal to the parent's Id
					// selects the first subcategory, and one equal to a subcategory's Id selects
					// that subcategory. The first subcategory seen becomes the default candidate.
					if(categoryObject.has("subCategories") && categoryObject.getJSONArray("subCategories").length() > 0) {
						JSONArray subCategories = categoryObject.getJSONArray("subCategories");
						for(int j=0; j < subCategories.length(); j++) {
							JSONObject subCategoryObject = (JSONObject)subCategories.get(j);
							if((category != null) && (category.equals(id))) {
				    			categoryIsSet = true;
				    			onCategorySelected(subCategoryObject);
				    			break;
				    		}
							String subId = subCategoryObject.getString("Id");
							if((category != null) && (category.equals(subId))) {
				    			categoryIsSet = true;
				    			onCategorySelected(subCategoryObject);
				    			break;
				    		}
							if(defaultCategoryObject == null) {
				    			defaultCategoryObject = subCategoryObject;
							}
				        } // end for sub categories
				        // Stops scanning the remaining categories once a selection is made, so the
				        // loop calls onCategorySelected at most once.
				        if(categoryIsSet) {
				        	break;
				        }
	    		}
	    		else {
	    			if((category != null) && (category.equals(id))) {
		    			categoryIsSet = true;
		    			onCategorySelected(categoryObject);
		    			break;
		    		}
	    			if(defaultCategoryObject == null) {
	    				defaultCategoryObject = categoryObject;
	    			}
	    		}
			}
			}
			// With no match, the default is the first subcategory, or the first category without
			// subcategories, that passed the filter. If every category was filtered out, nothing
			// is selected and the package list stays as it was.
			if(!categoryIsSet && categories.length() > 0) {
				// set default
				if(defaultCategoryObject != null) {
	    			onCategorySelected(defaultCategoryObject);
				}
	    	}
		} catch (JSONException e) {
			// A category or subcategory without an Id string aborts the whole scan with the JSON
			// error.
			showJSONError();
			return;
		}
	}
	
	// Topics are only loaded when the topic list pane is present
	@Override
	protected void loadTopics() {
		if(mTopicList != null) { 
			super.loadTopics();
		}
	}
	
	/**
	 * Applies a category choice. Categories 12 and 19 only start the competition screen. Any other
	 * category clears the package and topic panes, saves the category and its target language in
	 * preferences, and requests its packages.
	 */
	private void onCategorySelected(JSONObject category) {
		try {
			String categoryId = category.getString("Id");
			if(categoryId.equals("12") || categoryId.equals("19")) {
				Settings.startCompetition(this);
				return;
			}
		}
		catch (JSONException e) {
			showJSONError();
		}
		
		// Remove all the package views
		mPackageList.removeAllViews();
		
		// Hide the "no packages" label and show progress bar
        mNoPackages.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
		
		mSelectedPackagePosition = -1;
        
        // The topic pane is emptied so the previous package's topics do not remain under the new
        // category.
        if(mTopicList != null) {
        	mPkgName.setText(null);
        	mPurchase.setVisibility(View.GONE);
            mPreload.setVisibility(View.GONE);
        	mTopicList.removeAllViews();
        	mTopicProgressBar.setVisibility(View.INVISIBLE);
        }

        try {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor editor = prefs.edit();
	    	
			// mCategoryId is set before packages are requested, so the reply check in loadPackages
			// accepts only this category's reply.
			mCategoryId = category.getString("Id");
			String categoryName = category.getString("Name");
			mCategoryButton.setText(categoryName);
			
    		// Dynamically update the category selection button to be wide enough to show the full category name
    		int koef = categoryName != null && categoryName.length() > 30 ? 10 : 6; 
			// Example: a left padding of 10 px with a 35-character name gives a right padding of
			// 100 px; a 20-character name gives 60 px.
			mCategoryButton.setPadding(mCategoryButton.getPaddingLeft(), mCategoryButton.getPaddingTop(), 
					mCategoryButton.getPaddingLeft()*koef, mCategoryButton.getPaddingBottom());
			
			// targetLanguage is required. If it is missing, the JSON error appears after
			// mCategoryId and the button text have changed, but before preferences are saved or
			// packages requested.
			String target_language = category.getString("targetLanguage");

	    	editor.putString(getString(R.string.category_key), mCategoryId);
	    	editor.putString(getString(R.string.target_language_key), target_language);
	    	// commit writes at once, so the next setCategoryFromPreferences reads this id.
	    	editor.commit();

	    	loadPackages(mCategoryId);
	    	
	    	if(mCategoryId.equals("12") || mCategoryId.equals("19") ) {             
		         Settings.startCompetition(this);
		    }
	    	else if(mCategoryId.equals("42")) {
	    		// Category 42 also opens SettingsActivity.startER, after its packages have been
	    		// requested.
	    		SettingsActivity.startER(this);
	    	}
		}
		catch (JSONException e) {
			showJSONError();
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Check whether a category was requested through the "asiaCupRequestedCategory" preference
        String category = PreferenceManager.getDefaultSharedPreferences(this).getString("asiaCupRequestedCategory", null);
        // A non-empty asiaCupRequestedCategory preference is a one-time request; it is cleared to
        // an empty string first so it is handled only once.
        if(category != null && !TextUtils.isEmpty(category)) {
        	
        	// Clear the request for category 
	    	String actualCategory = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.category_key), null);
	        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    	editor.putString("asiaCupRequestedCategory", "");
	    	editor.commit();
        	
        	// If categories have not loaded yet, saving the id is enough: when they load,
        	// setCategoryFromPreferences reads this saved id.
        	if(!category.equals(actualCategory)) {
        		// Force the current category to be the requested one
		    	editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		    	editor.putString(getString(R.string.category_key), category);
		    	editor.commit();

		    	if(mCategories != null) {
		    		setCategoryFromPreferences(mCategories);  // Will set the category button and load the associated packages
		    	}
        	}
        }
        
		// A sync listener exists only in dual-pane mode, where it reloads topics for the shown
		// package when lesson progress changed; single-pane mode passes null.
		Sync.SyncResultListener srl = null;
		
		if(mTopicList != null) {  // We have two panes
			srl = new Sync.SyncResultListener() {
				
				@Override
				public void onSyncFinish(int error, boolean ownedPackagesUpdated, boolean lessonProgressUpdated) {
					if(lessonProgressUpdated) {
						if(mPackageId != null) {
							Log.d("Allatra", "Sync.jsp loaded new lesson data, refreshing");
		
							loadTopics();
						}
					}
				}
			};
		}
		
		Sync.performAutomaticSyncCheck(this, srl);
		
    }
    
    /**
     * Handles clicks on package rows. The first click on a row selects it and shows its content; a
     * repeated click on the same row shows the package info dialog in dual-pane mode.
     */
    private class OnPackageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The index in mPackageList doubles as the adapter position because rows were added in
			// order.
			int position = mPackageList.indexOfChild(v);
			
			// Only the previously selected row is deselected; -1 means nothing was selected yet.
			if(mSelectedPackagePosition != -1 && mSelectedPackagePosition != position) {
				// Clear previous selection
				mPackageList.getChildAt(mSelectedPackagePosition).setSelected(false);
	        }
			
			if(position != mSelectedPackagePosition) {  // Different package is clicked now
				
				v.setSelected(true);

				mSelectedPackagePosition = position;
			} else {  // If package is clicked second time
				// In single-pane mode a repeated click skips the dialog and falls through to open
				// the topic list activity again.
				if(mTopicList != null ) {  // This is dual pane mode
			
					try {
						// If user clicks the same package again, the package information dialog is shown
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			            if (prev != null) {
			                ft.remove(prev);
			            }
			            ft.addToBackStack(null);
						
						JSONObject selectedPackage = mPackageListAdapter.getItem(mSelectedPackagePosition);
						
						String packageName =  selectedPackage.getString("Name");
						String packageDurationDays = selectedPackage.getString("Duration");
						String packageTopicsSize = selectedPackage.getString("TopicNum");
						// The dialog gets a literal "?" as its start date and time.
						String startDateTime = "?";
						DialogFragment newFragment = PackageInfoDialogFragment.newInstance(packageName, packageTopicsSize, startDateTime, packageDurationDays);
						newFragment.show(ft, "dialog");
						// Returning here means the dialog is shown instead of reloading the
						// package's topics.
						return;

					} catch (JSONException e) {
						showJSONError();	
					} 
				  
				}
			}
			
			try {
				
				// The package fields are stored in fields shared with the parent class, and in
				// single-pane mode they are also passed to NewTopicListActivity as extras.
				JSONObject selectedPackage = mPackageListAdapter.getItem(mSelectedPackagePosition);

				mPackageId = selectedPackage.getString("Id");
        		mPackageName = selectedPackage.getString("Name");
        		mPackagePrice = selectedPackage.getString("Price");
        		mPackageDuration = selectedPackage.getString("Duration");
        		mPackagePhoto = selectedPackage.getString("Photo");
        		mIsOwned = selectedPackage.getString("IsOwned");

	    		if(mTopicList != null) {
	    			mPkgName.setText(mPackageName);
			        loadTopics();
				} else {  // Single pane screen
					Intent i = new Intent(NewMainActivity.this, NewTopicListActivity.class);
					
					i.putExtra("Id", mPackageId);
	        		i.putExtra("Name", mPackageName);
	        		i.putExtra("Price", mPackagePrice);
	        		i.putExtra("IsOwned", mIsOwned);
	        		i.putExtra("Duration", mPackageDuration);
	        		i.putExtra("Photo", mPackagePhoto);
	        		i.putExtra("CategoryID", mCategoryId);
	        		
					startActivity(i);
				}
        		
			} catch (JSONException e) {
				showJSONError();
			}
	    		
		}    	
    }

}
