/*
 * Wraps an Android list inside the drawing API's View and builds its rows from JSON. When the
 * inner list is added as a child, a hierarchy listener reads "data", "templateItem" and the
 * optional settings. It turns each data object into an array of Sections: one per view tag, each
 * holding Property objects parsed from its keys. JSArrayAdapter builds a fresh copy of the
 * template layout for each new row, applies that row's sections, tints alternating rows and sets
 * the row index. Later modify calls can replace rows by index, report the first visible position
 * through a callback message, or jump to a position.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import com.allatra.drawing.DrawingHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListView extends View {
    /**
     * Keys accepted inside a section's JSON object; createProperty maps each one to a Property
     * subclass, and any other key is dropped.
     */
    class PropertyName{
        public final static String BACKGROUND_COLOR="bgColor" ;
        public final static String FOREGROUND_COLOR = "fgColor";
        public final static String TEXT = "text";
        public final static String FONT_SIZE = "fontSize";
        public final static String IMAGE_URL = "url";
        public final static String CHECKBOX_STATE="isChecked";
        public final static String VISIBILITY = "visibility";
    }
    private android.widget.ListView _listView;
    private JSArrayAdapter _dataAdapter;

    /**
     * Each adapter item is one row's Section array, and each row view is a ListViewItem built from
     * the template.
     */
    public class JSArrayAdapter extends ArrayAdapter<Section[]> {
        private final ArrayList<Section[]> _values;
        private final TemplateView _templateView;
        /**
         * A value of -1 turns alternating row colors off.
         */
        private int _oddItemColor;
        /**
         * Refreshed from the template's own color every time a new row view is built.
         */
        private int _evenItemColor;
        /**
         * When true, each row keeps the sections it last applied, so a recycled view can undo them
         * before showing new data.
         */
        private boolean _updateCachedItems;

        public JSArrayAdapter(Context context, TemplateView templateView, ArrayList<Section[]> values, int oddItemColor, boolean updateCachedItems) {
            // Resource id -1 is passed because getView builds every row itself and never inflates
            // a layout resource.
            super(context, -1, values);
            _oddItemColor = oddItemColor;
            _values = values;
            _templateView = templateView;
            _updateCachedItems = updateCachedItems;
        }

        /**
         * The root of the template is cast to BaseView here, and getView then casts it to
         * ListViewItem, so the template must produce that type.
         */
        private ViewGroup createTemplateView() {
            BaseView view = (BaseView) _templateView.create();
            _evenItemColor = view.getColor();
            return view;
        }

        /**
         * Positions 0, 2, 4 get _oddItemColor and positions 1, 3, 5 get the template color saved
         * in createTemplateView. When _oddItemColor is -1 neither branch sets a color, so a reused
         * view keeps whatever color it had.
         */
        private void applyBackground(int position, ListViewItem item) {
            if(position % 2 == 0) {
                if(_oddItemColor != -1) {
                    item.setColor(_oddItemColor);
                }
            } else {
                if(_oddItemColor != -1) {
                    item.setColor(_evenItemColor);
                }
            }
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            ListViewItem item;
            if (convertView != null) {
                item = (ListViewItem) convertView;
            } else {
                item = (ListViewItem) createTemplateView();
            }
            item.applyProperties(_values.get(position), _updateCachedItems);
            applyBackground(position, item);
            item.setIndex(position);
            return item;
        }

        /**
         * indexes[i] receives items.get(i), so the two lists pair up by position. items needs at
         * least as many entries as indexes, and each index must already exist in the list, or set
         * throws IndexOutOfBoundsException. notifyDataSetChanged then redraws the rows.
         */
        public void updateItems(int[] indexes, ArrayList<Section[]> items) {
            for(int i=0; i<indexes.length; ++i) {
                this._values.set(indexes[i], items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the template layout JSON together with the api and parent that are needed to build a
     * row from it.
     */
    private class TemplateView {
        DrawingAPI _api;
        BaseView _parent;
        JSONObject _layoutJson;
         public TemplateView(DrawingAPI api, BaseView parent, JSONObject layoutJson){
             _api = api;
             _parent = parent;
             _layoutJson = layoutJson;
         }
        /**
         * On a JSONException the stack trace is printed and null is returned.
         */
        public ViewGroup create(){
            ViewGroup ret = null;
            try {
                JSONObject layoutJson = new JSONObject(_layoutJson.toString());//create a copy for each view instance, avoid changing original JSON
                ret = _api.createLayout2(layoutJson, _parent, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
    /**
     * One change to one tagged view. apply remembers the view so that undo can put it back, and
     * undo clears that reference, so a second undo does nothing.
     */
    abstract class Property {
        protected View _changedView = null;
        public void apply(View view){
            this._changedView = view;
        }
        abstract void undo();
    }
    class PropertyVisibility extends Property {
        private boolean _visibility;
        private boolean _originalVisibility;
        public PropertyVisibility(boolean visibility) {
            _visibility = visibility;
        }
        public void apply(View view){
            super.apply(view);
            // The current visibility is saved before it is overwritten, so that undo can restore
            // it.
            _originalVisibility = view.isVisible();
            view.setVisibility(_visibility);
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            _changedView.setVisibility(_originalVisibility);
            _changedView = null;
        }
    }
    class PropertyCheckBoxState extends Property {
        private boolean _checkState;
        private boolean _originalCheckSatate;
        public PropertyCheckBoxState(boolean checkState) {
            _checkState = checkState;
        }
        public void apply(View view){
            super.apply(view);
            CheckBox checkBox = (CheckBox)view;
            _originalCheckSatate = checkBox.isChecked();
            checkBox.setCheckState(_checkState, false);
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            CheckBox checkBox = (CheckBox)_changedView;
            checkBox.setCheckState(_originalCheckSatate, false);
            _changedView = null;
        }
    }
    class PropertyImageUrl extends Property {
        private String _url;
        public PropertyImageUrl(String url) {
            _url = url;
        }
        public void apply(View view){
            super.apply(view);
            // No earlier URL is saved, so undo cannot restore one and writes an empty string
            // instead.
            Image image = (Image)view;
            image.setUrl(_url);
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            ((Image)_changedView).setUrl("");
            _changedView = null;
        }
    }
    class PropertyForegroundColor extends Property {
        private String _color;
        private int _originalColor;
        public PropertyForegroundColor(String color) {
            _color = color;
        }
        public void apply(View view){
            super.apply(view);
            // getColor() is read before the text color is set, and undo writes that value back
            // through setColor.
            _originalColor = view.getColor();
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name like
            // "red", and throws IllegalArgumentException for anything else.
            Integer iColor = Color.parseColor(_color);
            ((BaseText)view).setTextColor(iColor);
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            _changedView.setColor(_originalColor);
            _changedView = null;
        }
    }
    class PropertyBackgroundColor extends Property  {
        private String _color;
        private int _originalColor;
        public PropertyBackgroundColor(String color) {
            _color = color;
        }
        public void apply(View view){
            super.apply(view);
            _originalColor = view.getColor();
            view.setColor(Color.parseColor(_color));
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            _changedView.setColor(_originalColor);
            _changedView = null;
        }
    }
    class PropertyFontSize extends Property  {
        private float _fontSize;
        private float _originalFontSize;
        /**
         * Takes an int because createProperty casts the JSON value to Integer, and stores it as a
         * float for setFontSize.
         */
        public PropertyFontSize(int fontSize) {
            _fontSize = fontSize;
        }
        public void apply(View view){
            super.apply(view);
            Text textView = (Text)view;
            _originalFontSize = textView.getFontSize();
            textView.setFontSize(_fontSize);
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            ((Text)_changedView).setFontSize(_originalFontSize);
            _changedView = null;
        }
    }
    /**
     * undo does not keep the previous text and clears it to an empty string.
     */
    class PropertyText extends Property  {
        private String _text;
        public PropertyText(String text) {
            _text = text;
        }

        public void apply(View view){
            super.apply(view);
            ((Text)view).setText(_text);
        }
        @Override
        public void undo() {
            if(_changedView==null) return;
            ((Text)_changedView).setText("");
            _changedView = null;
        }
    }
    /**
     * Groups every property aimed at one view, which is found by its tag inside the row when apply
     * runs.
     */
    class Section {
        private String _tag;
        private ArrayList<Property> _properties;
        public Section(String tag, ArrayList<Property> properties) {
            _tag = tag;
            _properties = properties;
        }

        public void apply(ViewGroup parent){
            // findViewWithTag searches the row and all its descendants for a view whose tag equals
            // _tag.
            View view = extractView(parent);
            for(int i = 0; i<_properties.size(); ++i){
                _properties.get(i).apply(view);
            }
        }

        public String getTag(){
            return _tag;
        }

        private View extractView(ViewGroup parent){
            return (View) parent.findViewWithTag(_tag);
        }

        public void undo(){
            for(int i = 0; i<_properties.size(); ++i){
                _properties.get(i).undo();
            }
        }
    }
    /**
     * The casts follow the JSON types. Colors, text and url must be strings, fontSize an integer,
     * and the checkbox and visibility values booleans; any other type throws ClassCastException.
     * For example {"text":"Hi","fontSize":14} gives a PropertyText and a PropertyFontSize, while a
     * fontSize of 14.5 would fail the Integer cast.
     */
    private Property createProperty(String propertyName, Object propertyValue){
        if(propertyName.equals(PropertyName.BACKGROUND_COLOR))
            return new PropertyBackgroundColor((String)(propertyValue));
        if(propertyName.equals(PropertyName.FOREGROUND_COLOR))
            return new PropertyForegroundColor((String)(propertyValue));
        if(propertyName.equals(PropertyName.TEXT))
            return new PropertyText((String)propertyValue);
        if(propertyName.equals(PropertyName.FONT_SIZE))
            return new PropertyFontSize((Integer)propertyValue);
        if(propertyName.equals(PropertyName.IMAGE_URL))
            return new PropertyImageUrl((String)propertyValue);
        if(propertyName.equals(PropertyName.CHECKBOX_STATE))
            return new PropertyCheckBoxState((Boolean)propertyValue);
        if(propertyName.equals(PropertyName.VISIBILITY))
            return new PropertyVisibility((Boolean)propertyValue);
        return null;
    }
    /**
     * Unknown property names come back as null and are left out, so a section can end up with no
     * properties.
     */
    private Section createSection(String tag, JSONObject propertiesJSONObject) throws JSONException{
        Iterator<String> iterator = propertiesJSONObject.keys();
        ArrayList<Property> properties = new ArrayList<Property>();
        while(iterator.hasNext()){
            String propertyName = iterator.next();
            Property property = createProperty(propertyName, propertiesJSONObject.get(propertyName));
            if(property != null)
                properties.add(property);
        }
        return new Section(tag, properties);
    }

    /**
     * Each key of a row object is a view tag whose value must itself be an object. For example
     * {"title":{"text":"A"},"icon":{"url":"u"}} gives two Sections. The array is sized by
     * item.length(), and the loop fills one slot per key.
     */
    private Section[] extractDataItem(JSONObject item) throws JSONException {
        Section[] ret = new Section[item.length()];

        Iterator<String> iterator = item.keys();
        int i = 0;
        while(iterator.hasNext()){
            String viewTag = iterator.next();
            JSONObject properties = item.getJSONObject(viewTag);
            ret[i] = createSection(viewTag, properties);
            i++;
        }

        return ret;
    }

    /**
     * Builds one Section array per element, in array order; getJSONObject throws if an element is
     * not an object.
     */
    private ArrayList<Section[]> extractData(JSONArray array) throws JSONException {
        ArrayList<Section[]> ret = new ArrayList<Section[]>();
        int len = array.length();
        for( int i = 0; i<len; ++i){
            ret.add(extractDataItem(array.getJSONObject(i)));
        }
        return ret;
    }

    /**
     * If parsing fails partway, the assignment never happens and items stays the empty list, so
     * the adapter is still installed but shows no rows.
     */
    private void initListItems(final TemplateView templateView, JSONArray data, int oddListItemColor, boolean updateCachedItems) {
        ArrayList<Section[]> items = new ArrayList<Section[]>();
        try {
            items = extractData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _dataAdapter = new JSArrayAdapter(_listView.getContext(), templateView, items, oddListItemColor, updateCachedItems);
        _listView.setAdapter(_dataAdapter);
    }
    ListView(DrawingAPI api, ViewGroup parent, final JSONObject json) throws JSONException {
        super(api, parent, json);
        final ListView self = this;
        // Rows are set up only when _listView itself is added, which the addView at the end of
        // this constructor does, so the adapter is created after the inner list exists. Other
        // children are ignored.
        this.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

            @Override
            public void onChildViewRemoved(android.view.View parent, android.view.View child) {
            }

            @Override
            public void onChildViewAdded(android.view.View parent, android.view.View child) {
                if(child!=_listView)
                    return;
                try {
                    JSONArray data = json.getJSONArray("data");
                    JSONObject templateItem = json.getJSONObject("templateItem");
                    int oddListItemColor = -1;
                    boolean updateCachedItems = false;
                    // When the key is absent the color stays -1, which applyBackground treats as
                    // "no alternating color".
                    if(json.has("oddItemColor")){
                        oddListItemColor = Color.parseColor(json.getString("oddItemColor"));
                    }
                    if(json.has("updateCachedItems")){
                        updateCachedItems = json.getBoolean("updateCachedItems");
                    }
                    // self, the outer ListView, is the parent for every row layout built from the
                    // template.
                    TemplateView templateView = new TemplateView(api, self, templateItem);
                    initListItems(templateView, data, oddListItemColor, updateCachedItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        _listView = new android.widget.ListView(getContext());

        if(json.has("enableSnapToItem") && json.getBoolean("enableSnapToItem"))
        {
            _listView.setOnScrollListener(new android.widget.ListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged (android.widget.AbsListView view, int scrollState)
                {
                    if(scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    {
                        // snap to whichever edge of the first visible item is closer
                        int scrollY = view.getChildAt(0).getTop();
                        // Example: the first child has top -30 and bottom 70, so pos is 30 and
                        // posTo is 70. Since 30 < 70 the list scrolls by -30, bringing that item's
                        // top back to the list's top. With top -80 and bottom 20 it scrolls by +20
                        // instead, so the next item reaches the top.
                        int pos = Math.abs(scrollY);
                        int posTo = Math.abs(view.getChildAt(0).getBottom());

                        if(pos < posTo)
                        {
                            pos = -pos;
                        }
                        else
                        {
                            pos = posTo;
                        }

                        // Zero means an edge is already aligned, so there is nothing to scroll.
                        if(pos == 0)
                            return;

                        smoothScrollDeferred(pos, (android.widget.ListView)view);
                    }
                }

                @Override
                public void onScroll (android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }

                // The scroll is posted to a Handler on the current thread's looper, so it runs
                // after this scroll-state callback returns rather than inside it. The 200 is the
                // duration in milliseconds.
                private void smoothScrollDeferred(final int scrollBy, final android.widget.ListView listView){
                    (new Handler()).post(new Runnable(){

                        @Override
                        public void run()
                        {
                            listView.smoothScrollBy(scrollBy,200);
                        }
                    });
                }
            });
        }

        // Removes the divider and its height, so rows sit flush against each other.
        _listView.setDivider(null);
        _listView.setDividerHeight(0);

        // The top and bottom values become padding, in pixels, on the inner list. Turning
        // clipToPadding off lets rows scroll through the padded area instead of being cut off at
        // its edge.
        if(json.has("marginParams")){

            JSONObject marginParams = json.getJSONObject("marginParams");

            int bottomMargin = 0;
            if(marginParams.has("bottomMargin"))
                bottomMargin = marginParams.getInt("bottomMargin");

            int topMargin = 0;
            if(marginParams.has("topMargin"))
                topMargin = marginParams.getInt("topMargin");

            _listView.setPadding(0,topMargin,0,bottomMargin);
            _listView.setClipToPadding(false);
        }

        addView(_listView);
    }

    @Override
    protected int getChildViewCount(){
        // Subtracts one to leave out the _listView that the constructor adds itself.
        return super.getChildViewCount()-1;
    }

    @Override
    public void modify(final JSONObject json) throws JSONException {
        super.modify(json);
        // Skipped until the adapter exists. Example: {"indexes":[0,3],"data":[{...},{...}]}
        // replaces rows 0 and 3 with the two parsed rows.
        if(json.has("itemsToUpdate") && _dataAdapter != null){
            JSONObject update = json.getJSONObject("itemsToUpdate");
            JSONArray indexesJson = update.getJSONArray("indexes");
            JSONArray dataJson = update.getJSONArray("data");
            ArrayList<Section[]> items = null;
            items = extractData(dataJson);
            int len = indexesJson.length();
            int[] indexes = new int[len];
            for(int i = 0; i<len; ++i){
                indexes[i] = indexesJson.getInt(i);
            }
            _dataAdapter.updateItems(indexes, items);
            System.out.print("done!");
        }

        if(json.has("getFirstItemPositionCallback"))
        {
            // Sends the callback id, the current first visible position and the activity hash to
            // the API handler as a DRAWING_CALLBACK message.
            final int callback = json.getInt("getFirstItemPositionCallback");
            final int position = _listView.getFirstVisiblePosition();

            JSONObject payload = new JSONObject();
            payload.put("callback", callback).put("position", position);
            payload.put("hash", this.getActivityHash());
            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, (Object)payload));
        }

        if(json.has("firstItemPosition"))
        {
            final int position = json.getInt("firstItemPosition");
            // setSelection jumps straight to this row, without animation.
            _listView.setSelection(position);
        }
    }
}
