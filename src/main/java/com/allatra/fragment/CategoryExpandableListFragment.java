/*
 * Shows a dialog that lists categories from a JSON array as a two-level expandable list, built
 * entirely in code, with every size taken as a percentage of the screen. onCreateView works out
 * the pixel sizes and builds a bordered scrolling container, then fillList walks the array and
 * calls createItemLayout once per category and once per subcategory, appending rows in that order.
 * fillList records group rows in mListTopItems and each group's child rows in mMapExpandableItems
 * under the group's id; the click handler and onBranchExpandedStateChanged use both to open one
 * group at a time. Tapping a row without children sends its JSON object to the callback and pops
 * the back stack.
 */
package com.allatra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryExpandableListFragment extends DialogFragment {

    /**
     * Vertical container inside the scroll view; createItemLayout appends every row here, so call
     * order is display order.
     */
    protected LinearLayout itemLayout;
    /**
     * Holds the task last started by startLoadTask, which cancels the previous one before
     * replacing it.
     */
    protected NetworkTask mLoadTask;
    /**
     * Compared with each entry's "Id" string; null means no row is highlighted and no group opens
     * by default.
     */
    protected String mSelectedCategoryId;
    protected JSONArray mCategories;

    private boolean mIsExpandedInitially;
    private int mPressedColor, mGroupColor, mSelectedColor, mFocusedColor, mItemColor;
    /**
     * Pixel sizes set in onCreateView before fillList runs; createItemLayout and addSeparator read
     * them, so rows built earlier would get zero sizes.
     */
    private int nDialogW, nDialogH, nHeaderMarginLeft, nHeaderMarginRight, nItemMarginLeft, nItemMarginRight, nItemH, nExpandImgW, nExpandImgH;
    /**
     * Border stroke in pixels, subtracted on both sides to size the inner scroll view and rows.
     */
    int nBorderW;

    CategorySelectionResultListener mCallback;

    /**
     * Maps each group's sequential id to its subcategory row views; every group gets an entry, an
     * empty list when it has no children.
     */
    Map<Long,ArrayList<View>> mMapExpandableItems;
    /**
     * Group rows in display order, scanned when a group expands so any other open group can be
     * collapsed.
     */
    ArrayList<View> mListTopItems;

    public CategoryExpandableListFragment(JSONArray categories, String selectedCategoryId, CategorySelectionResultListener callback) {
        mSelectedCategoryId = selectedCategoryId;
        mCategories = categories;
        mCallback = callback;
    }

    /**
     * The framework makes the dialog again through this when its activity is created again. The
     * categories and the callback are gone then, so that copy closes at once.
     */
    public CategoryExpandableListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a callback a leaf tap could not report its choice, so a copy made without one is
        // closed.
        if (mCallback == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        // Transparent window background, so only the bordered drawable set below shows as the
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenOrientation = Utils.getOrientation(ctx);
        mIsExpandedInitially = false;
        mPressedColor = Color.rgb(170, 170, 170);
        mGroupColor = Color.rgb(243, 249, 249);
        mSelectedColor = Color.rgb(210, 210, 210);
        mFocusedColor = Color.rgb(193, 237, 252);
        mItemColor = Color.rgb(255, 255, 255);

        // Percentages depend on orientation. Example, portrait 1080x1920: width 100% gives 1080,
        // height 90% gives 1728, row height 10% of that is 173, left header margin 8% of 1080 is
        // 86.
        float fDialogW = (screenOrientation == Utils.ORIENTATION_LANDSCAPE) ? 60 : 100;
        float fDialogH = (screenOrientation == Utils.ORIENTATION_LANDSCAPE) ? 75 : 90;
        float fItemH = 10; // %
        float fHeaderMarginLeft = (screenOrientation == Utils.ORIENTATION_LANDSCAPE) ? 5 : 8; // %
        float fHeaderMarginRight = 5; // %
        float fItemMarginLeft = (screenOrientation == Utils.ORIENTATION_LANDSCAPE) ? 10 : 12; //%
        float fItemMarginRight = 5; // %
        float fExpandImgW = (screenOrientation == Utils.ORIENTATION_LANDSCAPE) ? 2.5f : 5; //%
        float fExpandImgH = (screenOrientation == Utils.ORIENTATION_LANDSCAPE) ? 50 : 50; //%
        nDialogW = getRelativeScreenWidth(ctx, fDialogW);
        nDialogH = getRelativeScreenHeight(ctx, fDialogH);
        nItemH = getRelativeSize(nDialogH, fItemH);
        nHeaderMarginLeft = getRelativeSize(nDialogW, fHeaderMarginLeft);
        nHeaderMarginRight = getRelativeSize(nDialogW, fHeaderMarginRight);
        nItemMarginLeft = getRelativeSize(nDialogW, fItemMarginLeft);
        nItemMarginRight = getRelativeSize(nDialogW, fItemMarginRight);
        nExpandImgW = getRelativeSize(nDialogW, fExpandImgW);
        // The arrow is half as tall as a row and, through nExpandImgW, 5% or 2.5% of the dialog
        // width.
        nExpandImgH = getRelativeSize(nItemH, fExpandImgH);
        nBorderW = 2;

        LinearLayout baseLayout = new LinearLayout(ctx);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(new ViewGroup.LayoutParams(nDialogW, nDialogH));
        View v = baseLayout;

        RectShape rs = new RectShape();
        // White fill with a black stroke; the padding of nBorderW keeps the scroll view inside the
        // stroke.
        ShapeDrawable sd = new CustomShapeDrawable(rs, Color.WHITE, Color.BLACK, nBorderW);
        baseLayout.setBackgroundDrawable(sd);
        baseLayout.setPadding(nBorderW, nBorderW, nBorderW, nBorderW);
        ScrollView scrollView = new ScrollView(ctx);
        // Inner area is the dialog minus the border on both sides, e.g. 1080 - 2*2 = 1076 pixels
        // wide.
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(nDialogW - 2 * nBorderW, nDialogH - 2 * nBorderW);
        scrollView.setLayoutParams(slp);

        itemLayout = new LinearLayout(ctx);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setLayoutParams(new ViewGroup.LayoutParams(nDialogW - 2 * nBorderW, nDialogH - 2 * nBorderW));
        scrollView.addView(itemLayout);
        baseLayout.addView(scrollView);
        // Runs last because it needs itemLayout and all the sizes above.
        fillList();
        return v;
    }




    /**
     * Row state attached as the tag of both the wrapper and its clickable strip, so both see the
     * same object; the click handler flips expanded in place. id comes from fillList's running
     * counter and is the key into mMapExpandableItems for groups.
     */
    private class ItemInfo {
        public JSONObject jsonObject;
        public boolean isTopItem;
        public boolean expandable;
        public long id;
        public boolean expanded;
        public boolean selected;
        public ItemInfo(JSONObject jsonObject, boolean isTopItem, boolean expandable, long id, boolean expanded, boolean selected) {
            this.jsonObject = jsonObject;
            this.isTopItem = isTopItem;
            this.expandable = expandable;
            this.id = id;
            this.expanded = expanded;
            this.selected = selected;
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 10% of 1728 is 172.8, giving 173.
     */
    private int getRelativeSize(int baseW, float percent) {
        return (int) Math.round(baseW * (percent / 100.0));
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    private int getRelativeScreenWidth(Context context, float percent) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return getRelativeSize(metrics.widthPixels, percent);
    }


    private int getRelativeScreenHeight(Context context, float percent) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return getRelativeSize(metrics.heightPixels, percent);
    }

    /**
     * Cancels any running task first, so this field tracks at most one task started here.
     */
    protected void startLoadTask(NetworkTask task) {
        if (mLoadTask != null) mLoadTask.cancel(true);
        mLoadTask = task;
        mLoadTask.execute();
    }

    /**
     * Builds a vertical wrapper holding the clickable strip and a separator, appends it to
     * itemLayout and returns the wrapper, which fillList later shows or hides.
     */
    public View createItemLayout(String text, ItemInfo itemInfo) {
        View resultView;
        Context ctx = getActivity();
        int nMarginLeft, nMarginRight, nImgW, nImgH;

        LinearLayout lv = new LinearLayout(ctx);
        lv.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lvParams = new LinearLayout.LayoutParams(nDialogW - 2 * nBorderW, nItemH);

        lv.setLayoutParams(lvParams);

        LinearLayout lh = new LinearLayout(ctx);
        lh.setOrientation(LinearLayout.HORIZONTAL);
        lh.setFocusable(true);
        // The strip is one pixel shorter than its wrapper, so only one pixel of the separator
        // added below it fits within the wrapper's height.
        LinearLayout.LayoutParams lhParams = new LinearLayout.LayoutParams(nDialogW - 2 * nBorderW, nItemH - 1);
        lh.setLayoutParams(lhParams);
        // Selected wins over group colour, which wins over the plain item colour.
        int bgColor = (itemInfo.selected) ? mSelectedColor : (itemInfo.isTopItem) ? mGroupColor : mItemColor;
        lh.setBackgroundColor(bgColor);
        // A StateListDrawable uses the first matching entry, so focused entries come first and
        // beat pressed; the last entry supplies bgColor, since this drawable replaces the colour
        // set just above.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, new ColorDrawable(mFocusedColor));
        states.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled, android.R.attr.state_selected}, new ColorDrawable(mFocusedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(mFocusedColor));
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mPressedColor));
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(bgColor));
        lh.setBackgroundDrawable(states);

        lv.setTag(itemInfo);
        lh.setTag(itemInfo);
        lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ItemInfo itemInfo = (ItemInfo) v.getTag();
                if (itemInfo.expandable) {
                    // Before opening a group, every other open group is collapsed, keeping at most
                    // one open; collapsing a group skips this loop.
                    if (!itemInfo.expanded) {
                        for (int i=0; i<mListTopItems.size(); i++) {
                            View topView = mListTopItems.get(i);
                            ItemInfo topItemInfo = (ItemInfo) topView.getTag();
                            if (topItemInfo.expandable && topItemInfo.expanded) {
                                topItemInfo.expanded = false;
                                onBranchExpandedStateChanged(topItemInfo, topView);
                            }
                        }
                    }
                    itemInfo.expanded = !itemInfo.expanded;
                    // v is the strip here while the loop passes the wrapper; findViewWithTag
                    // searches descendants, so the arrow is found in either case.
                    onBranchExpandedStateChanged(itemInfo, v);

                } else {
                    // Reached for every non-expandable row, including a group whose subcategory
                    // list is empty or absent, so such groups are selectable.
                    mCallback.onCategorySelected(itemInfo.jsonObject);
                    getFragmentManager().popBackStack();
                }
            }
        });

        nMarginLeft = (itemInfo.isTopItem) ? nHeaderMarginLeft : nItemMarginLeft;
        nMarginRight = (itemInfo.isTopItem) ? nHeaderMarginRight : nItemMarginRight;
        nImgW = nExpandImgW;
        nImgH = nExpandImgH;
        if (itemInfo.expandable) {
            // add expand / hide imageView
            ImageView image = new ImageView(ctx);
            image.setImageDrawable(ctx.getResources().getDrawable((itemInfo.expanded) ? R.drawable.arrow_open : R.drawable.arrow_closed));
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(nImgW, nImgH);
            imgParams.gravity = Gravity.CENTER_VERTICAL;
            // Centres the arrow in the left indent: with margin 86 and arrow 54, each side gets
            // (86 - 54) / 2 = 16.
            int imgMargin = (nMarginLeft - nImgW) / 2;
            imgParams.setMargins(imgMargin, 0, imgMargin, 0);
            image.setLayoutParams(imgParams);
            image.setTag("icon");
            lh.addView(image);
        }

        TextView tv = new TextView(ctx);
        Utils.adjustTypeface(ctx, tv);
        tv.setText(text);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On expandable rows the arrow and its two margins already fill the indent (16 + 54 + 16 =
        // 86), so the text needs no left margin.
        nMarginLeft = (itemInfo.expandable) ? 0 : nMarginLeft;
        lp.setMargins(nMarginLeft, 0, nMarginRight, 0);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        lh.addView(tv);


        lv.addView(lh);
        addSeparator(lv);

        itemLayout.addView(lv);
        resultView = lv;
        return resultView;
    }

    /**
     * Shows or hides a group's child rows and swaps its arrow; only called for expandable groups,
     * which always have a map entry and an "icon" view.
     */
    private void onBranchExpandedStateChanged(ItemInfo parentItem, View parentView) {

        ArrayList<View> childViews = mMapExpandableItems.get(parentItem.id);
        for (int i=0; i<childViews.size(); i++) {
            View childView = childViews.get(i);
            childView.setVisibility((parentItem.expanded) ? View.VISIBLE : View.GONE);

        }
        ImageView img = (ImageView) parentView.findViewWithTag("icon");
        img.setImageDrawable(getResources().getDrawable((parentItem.expanded) ? R.drawable.arrow_open : R.drawable.arrow_closed));
    }

    private void addSeparator(ViewGroup parentView) {
        // Grey strip of full row height; the wrapper's height clips it to one visible pixel.
        LinearLayout lh = new LinearLayout(getActivity());
        lh.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nDialogW - 2 * nBorderW, nItemH);
        lh.setLayoutParams(lp);
        lh.setBackgroundColor(Color.rgb(213, 213, 213));
        parentView.addView(lh);
    }

    /**
     * Rebuilds both collections and appends rows; fillList does not clear itemLayout, so a second
     * call would add rows after the existing ones.
     */
    public void fillList() {
        
        String categoryName, categoryId, categoryTargetLang;
        JSONObject categoryObject;
        SharedPreferences prefs;
        

        try {

            Context ctx = getActivity();
            long id = 0;
            mMapExpandableItems = new HashMap<Long, ArrayList<View>>();
            mListTopItems = new ArrayList<View>();
            
            if (mCategories != null) {

                prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                boolean bFilterByTargetLang = Settings.hasLanguageSelection(ctx);
                String targetLang = (bFilterByTargetLang) ? prefs.getString("userSelectedLearningLanguage", "") : "";
                if (targetLang.length() == 0) bFilterByTargetLang = false; // filtering not possible if no targetLang is selected

                for (int i=0; i<mCategories.length(); i++) {
                    categoryObject = mCategories.getJSONObject(i);
                    categoryName = categoryObject.optString("Name", "");
                    categoryId = categoryObject.optString("Id", "");
                    categoryTargetLang = categoryObject.optString("targetLanguage", "");

                    // Entries with Id "0" are kept whatever their language; all others must match
                    // the chosen target language exactly.
                    if (bFilterByTargetLang && !categoryId.equals("0") && !categoryTargetLang.equals(targetLang)) continue;

                    JSONArray subCategories = null;
                    boolean expandable = false;
                    boolean hasSubcategoriesSelected = false;
                    if (categoryObject.has("subCategories")) {
                        subCategories = categoryObject.getJSONArray("subCategories");

                        // A present but empty "subCategories" array leaves the group
                        // non-expandable, so it behaves as a selectable leaf.
                        expandable = (subCategories.length() > 0);

                        // check, if one of the subcategories is currently selected
                        for (int j=0; j<subCategories.length(); j++) {
                            JSONObject subCategory = subCategories.getJSONObject(j);
                            String subCategoryId = subCategory.optString("Id", "");
                            boolean subSelected = (mSelectedCategoryId != null) && mSelectedCategoryId.equals(subCategoryId);
                            if (subSelected) {
                                hasSubcategoriesSelected = true;
                                break;
                            }
                        }

                    }

                    ArrayList<View> arrChildViews = new ArrayList<View>();
                    // Registered under the current id before it is incremented, so the key equals
                    // the id the group row receives.
                    mMapExpandableItems.put(id, arrChildViews);

                    boolean selected = (mSelectedCategoryId != null) && mSelectedCategoryId.equals(categoryId);
                    // A group starts open when one of its subcategories is the current selection,
                    // so the highlighted row is visible.
                    boolean isExpanded = mIsExpandedInitially || hasSubcategoriesSelected;
                    // Group and subcategory rows share one counter; a first group with two
                    // children gets 0 and its children 1 and 2, so the next group gets 3.
                    View groupView = createItemLayout(categoryName, new ItemInfo(categoryObject, true, expandable, id++, isExpanded, selected));
                    mListTopItems.add(groupView);
                    
                    if (expandable) {
                        for (int j=0; j<subCategories.length(); j++) {
                            JSONObject subCategory = subCategories.getJSONObject(j);
                            String subCategoryName = subCategory.optString("Name", "");
                            String subCategoryId = subCategory.optString("Id", "");
                            boolean subSelected = (mSelectedCategoryId != null) && mSelectedCategoryId.equals(subCategoryId);
                            View itemView = createItemLayout(subCategoryName, new ItemInfo(subCategory, false, false, id++, false, subSelected));
                            // Child visibility matches the group's starting state, which the arrow
                            // chosen in createItemLayout also reflects.
                            itemView.setVisibility((isExpanded) ? View.VISIBLE : View.GONE);
                            arrChildViews.add(itemView);
                        }
                    }

                }
            }

        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }


    /**
     * Fills then strokes the shape so the border is drawn over the fill; the paint passed to
     * onDraw is not used.
     */
    public class CustomShapeDrawable extends ShapeDrawable {
        private final Paint fillpaint, strokepaint;

        public CustomShapeDrawable(Shape s, int fill, int stroke, int strokeWidth) {
            super(s);
            // Starts from the drawable's own paint so its flags carry over to both copies.
            fillpaint = new Paint(getPaint());
            fillpaint.setColor(fill);
            strokepaint = new Paint(fillpaint);
            strokepaint.setStyle(Paint.Style.STROKE);
            strokepaint.setStrokeWidth(strokeWidth);
            strokepaint.setColor(stroke);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            shape.draw(canvas, fillpaint);
            shape.draw(canvas, strokepaint);
        }
    }


    /********************** callback handling ******************************/

    public interface CategorySelectionResultListener {
        /**
         * Receives the JSON object of the tapped non-expandable row, either a subcategory or a
         * group without children.
         */
        public void onCategorySelected(JSONObject categoryObject);
    }

}
