/*
 * Main screen: a spinner of categories loaded from the content provider decides which packages the
 * package fragments show, and the Buy button opens a purchase dialog for the package row currently
 * selected. GetCategoriesTask runs on resume, and after a configuration change, whenever the
 * adapter has no cursor; its result fills the spinner and restores the category saved in
 * preferences. Each selection saves the category ID and its target language and pushes the ID to
 * whichever package fragments the layout has. initViews rebuilds the views and fragments, and a
 * configuration change runs it again.
 */
package com.allatra;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.allatra.fragment.PackageListFragment;
import com.allatra.fragment.PackagePurchaseDialogFragment;
import com.allatra.fragment.PackageSelectionFragment;
import com.allatra.fragment.TopicSelectionFragment;
import com.allatra.helper.Localization;
import com.allatra.provider.AllatraContract;
import com.allatra.service.Settings;
import com.allatra.widget.CategorySpinnerAdapter;

public class MainActivity extends AllatraActivity implements AdapterView.OnItemSelectedListener
{
	private CategorySpinnerAdapter mAdapter;
	private Spinner mLanguageSelect;
	private PackageSelectionFragment mPackageFragment;
	private PackageListFragment mPackageListFragment;
	private ActionBar mActionBar;
	/**
	 * Last selected category ID, handed to the purchase dialog; null until a first selection
	 * arrives.
	 */
	private String mCategoryId;
	
	private ProgressDialog mProgressDlg;
	
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("Allatra", "MainActivity::onCreate()");
		
		super.onCreate(savedInstanceState);
		
		initViews();
	}
	
	/**
	 * Each container is optional: a fragment is added only when the current layout holds its
	 * container, so a layout may leave out any of the three.
	 */
	private void initViews()
	{
		Log.d("Allatra", "MainActivity::initViews()");
		setContentView(R.layout.main);
		
		Log.d("Allatra", "Layout resource name:" + getResources().getString(R.string.layout_name));
		
		Localization.localizeTextView(MainActivity.this, R.id.purchase, "Buy");
		Fragment fragment = null;
		FragmentTransaction ft;
		mActionBar = new ActionBar();
		ViewGroup layout = (ViewGroup)findViewById(R.id.actionbar_container);
		if(layout != null) {
			// Passing false for back hides it, and false for refresh leaves that view as the
			// layout defines it.
			mActionBar.onCreateView(this, getLayoutInflater(), layout, false, false, null);
		}
		// The old cursor is closed before its adapter is replaced; once the reference is dropped
		// nothing else would close it.
		if (mAdapter != null && mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
		mAdapter = new CategorySpinnerAdapter(this);
		mLanguageSelect = (Spinner) findViewById(R.id.language_select);
		mLanguageSelect.setVisibility(View.VISIBLE);
		mLanguageSelect.setAdapter(mAdapter);
		mLanguageSelect.setOnItemSelectedListener(this);
		try {
			View pkgSelection = findViewById(R.id.package_selection);
			if(pkgSelection != null) {
				mPackageFragment = new PackageSelectionFragment();
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.package_selection, mPackageFragment);
				ft.commit();
			}
		}catch(Throwable ex) {
			
		}
		
		try {
			View topicSelection = findViewById(R.id.topic_selection);
			if(topicSelection != null) {
				fragment = new TopicSelectionFragment();
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.topic_selection, fragment);
				ft.commit();
			}
		}catch(Throwable ex) {
			
		}
		
		if(mPackageFragment != null && fragment != null) {
			// The commits above run later by default; executing them now ensures both fragments
			// are added before they are linked.
			getSupportFragmentManager().executePendingTransactions();
			// The topics find the packages by their container: a fragment manager allows no target cycle.
			mPackageFragment.setTargetFragment(fragment, 0);
		}
		
		try {
		View pkgListSelection = findViewById(R.id.package_list);
		if(pkgListSelection != null) {
			mPackageListFragment = new PackageListFragment();
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.package_list, mPackageListFragment);
			ft.commit();
		}
		}catch(Throwable ex) {
			
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		Log.i("Allatra", "MainActivity.OnConfigurationChanged()");
		initViews();
		// initViews built a new adapter, so the categories are queried again when that adapter has
		// no cursor.
		if (mAdapter.getCursor() == null) {
			(new GetCategoriesTask()).execute();
		}
	}
	
	private void displayProgressDialog() {
		// One dialog object is kept across loads; cancel in onPostExecute hides it and the next
		// load shows it again.
		if (mProgressDlg != null) {
			mProgressDlg.show();
		} else {
			mProgressDlg = ProgressDialog.show(this, getString(R.string.title_progress), getString(R.string.dialog_loading), true, true);
		}
	}
	
	
	protected void onResume()
	{
		super.onResume();
		Log.d("Allatra", "MainActivity::onResume()");
		
		if (mAdapter.getCursor() == null) {
			(new GetCategoriesTask()).execute();
		}
	}
	
	/**
	 * Offers the row the package fragment's cursor currently points to; when that cursor is null
	 * no dialog opens. Any earlier "dialog" fragment is removed, and the back stack entry lets
	 * Back close the new dialog.
	 */
	public void onPurchase(View v)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
	    }
		ft.addToBackStack(null);
		Cursor data = mPackageFragment.getCursor();
		if(data != null) {
			String name = data.getString(data.getColumnIndex("Name"));
			String duration = data.getString(data.getColumnIndex("Duration"));
			String price = data.getString(data.getColumnIndex("Price"));
			String pkg_id = data.getString(data.getColumnIndex("Id"));
			String photo = data.getString(data.getColumnIndex("Photo"));
			DialogFragment newFragment = PackagePurchaseDialogFragment.newInstance(false, 1, name, price, duration, pkg_id, photo, mCategoryId);
			newFragment.show(ft, "dialog");
		}
	}
	
	private class GetCategoriesTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected void onPreExecute()
		{
			displayProgressDialog();
		}
		
		@Override
		protected Cursor doInBackground(Void... arg0) {
			Log.d("Allatra", "GetCategoriesTask::doInBackground()");
			Cursor cursor = null;
			cursor = getContentResolver().query(AllatraContract.Categorys.CONTENT_URI,
				CategorySpinnerAdapter.PROJECTION, null, null, null);
			return cursor;
		}
		
		protected void onPostExecute(Cursor result) {
			Log.d("Allatra", "GetCategoriesTask::onPostExecute()");
			// The adapter takes the new cursor before the selection is restored, so the position
			// found below refers to this cursor's rows.
			mAdapter.swapCursor(result);
			selectCategory(result);
			if (mProgressDlg != null) {
				mProgressDlg.cancel();
			}
		}
	}
	
	/**
	 * Scans for the row whose Id equals the saved category and selects that position; for example
	 * a saved "19" found at row 2 gives setSelection(2). With no saved ID, a null cursor or no
	 * match, the spinner keeps its current selection.
	 */
	private void selectCategory(Cursor cur) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String categoryId = prefs.getString(getString(R.string.category_key), null);
		if( categoryId != null && cur != null) {
			if (cur.moveToFirst()) {
				do {
					String id = cur.getString(cur.getColumnIndex("Id"));
					if (categoryId.equals(id)) {
						mLanguageSelect.setSelection(cur.getPosition());
						break;
					}
				} while (cur.moveToNext());
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		Cursor cur = mAdapter.getCursor();
		// This moves the adapter's cursor itself, so after a selection it rests on the chosen row,
		// which other code reading that cursor will see.
		cur.moveToPosition(pos);
		mCategoryId = cur.getString(cur.getColumnIndex("Id"));
		String language = cur.getString(cur.getColumnIndex("targetLanguage"));
		
		editor.putString(getString(R.string.category_key), mCategoryId);
		editor.putString(getString(R.string.target_language_key), language);
		// commit writes synchronously before the fragments are told about the new category.
		editor.commit();
		
		if(mPackageFragment != null) {
			mPackageFragment.setCategory(mCategoryId);
		}
		if(mPackageListFragment != null) {
			mPackageListFragment.setCategory(mCategoryId);
		}
		view.setSelected(true);
		// Selecting either of these two IDs calls Settings.startCompetition, every time one of
		// them is selected.
		if(mCategoryId.equals("12") || mCategoryId.equals("19")) {
			Settings.startCompetition(this);
		}
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
