/*
 * Turns JSON view descriptions into a tree of native views rooted at a RootView built for a
 * WebView, and keeps those views updated by numeric id. The constructor requires the WebView's
 * parent to be a FrameLayout or RelativeLayout. It keeps the parent group, the base URL and the
 * handler for the views it creates. drawView and removeView find views through getViewById, where
 * id 0 means the root; drawView modifies a view that exists or else creates one under the view
 * named by parentId. createLayout2 builds whole subtrees from nested "childViews" arrays and wires
 * clickable children into their enclosing list item.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DrawingAPI
{
	public enum LOG { SILENT, INFO, VERBOSE }
	/**
	 * Static, so one logging level is shared by every instance; it starts as SILENT.
	 */
	public static LOG LOGGING = LOG.SILENT;
	/**
	 * Screen density in dots per inch, read from the parent group's display metrics and stored as
	 * a float.
	 */
	final float DPI;

	final WebView mWebView;
	final ViewGroup parentViewGroup;
	final BaseView root;
	final ImageResourceLoader imageResourceLoader;
	final String baseURL;
	final Handler mHandler;

	/**
	 * After logging, throws a plain RuntimeException unless the WebView already has a FrameLayout
	 * or RelativeLayout parent, so the WebView must be attached before construction.
	 */
	public DrawingAPI(WebView webView, JSONObject root, String baseURL, Handler handler) throws JSONException
	{
		// A detached WebView has a null parent, which fails both instanceof checks and ends in the
		// exception.
		if(webView.getParent() instanceof FrameLayout || webView.getParent() instanceof RelativeLayout)
		{
			this.mWebView = webView;
			this.parentViewGroup = (ViewGroup)mWebView.getParent();
		}
		else
		{
			Log.e("Allatra", "Parent view of DrawingAPI must be attached to a FrameLayout or RelativeLayout");
			throw new RuntimeException();
		}

		this.root = new RootView(this, webView, root);
		imageResourceLoader = new ImageResourceLoader(this);
		DPI = parentViewGroup.getContext().getResources().getDisplayMetrics().densityDpi;
		this.baseURL = baseURL;
		mHandler = handler;
	}

	/**
	 * Key names read from view JSON. BORDERCOLOR and BORDERWIDTH repeat the strings of COLOR and
	 * WIDTH, so the same key means different things depending on which JSON object it is read
	 * from.
	 */
	public static final class JSONKey
	{
		public static final String ID = "id";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String HA = "hardwareAcceleration";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String OPACITY = "opacity";
		public static final String ZINDEX = "zIndex";
		public static final String ROTATION = "rotation";
		public static final String PARENTID = "parentId";
		public static final String CACHE = "cache";
		public static final String STICKYSCROLLPOSITIONS = "stickyScrollPositions";
		public static final String VISIBILITY = "visibility";

		public static final String TEXT = "text";
		public static final String FONTSTYLE = "fontStyle";
		public static final String FONTSIZE = "fontSize";
		public static final String COLOR = "color";
		public static final String PLACEHOLDER = "placeholder";
		public static final String PREVENTSCALE = "preventScale";

		public static final String URL = "url";
		public static final String IMAGETYPE = "imageType";

		public static final String BORDER = "border";
		public static final String VIEWPORT = "viewport";
		public static final String MASK = "mask";
		public static final String TEXTALIGN = "textAlign";
		public static final String SCALEANCHORX = "scaleAnchorX";
		public static final String SCALEANCHORY = "scaleAnchorY";
		public static final String SCALEMODE =  "scaleMode";
		public static final String HIDESCROLLBAR =  "hideScrollBar";

		public static final String MULTILINE = "multiline";
		public static final String ELLIPSIZE = "ellipsize";
		public static final String VERTICALTEXTALIGN = "verticalTextAlign";
		public static final String FONTFAMILY = "fontFamily";
		public static final String COLS = "cols";
		public static final String ROWS = "rows";

		public static final String ENABLED = "enabled";
		public static final String FOCUSED = "focused";
		public static final String BACKGROUNDCOLOR = "backgroundColor";

		public static final String COMMANDSARRAY = "commands";
		public static final String REPLACECOLORS = "replaceColors";

		public static final String TAG = "tag";
		public static final String ONCLICKABLECLICKED = "onClickableClicked";

		public static final String STRETCH = "stretch";

		public static final String ONFOCUSED = "onFocused";

		public static final String ONENTERPRESSED = "onEnterPressed";

		public static final String ONTEXTCHANGED = "onTextChanged";

		public static final String ONDRAWN = "onDrawn";

		public static final String BORDERCOLOR = "color";
		public static final String BORDERWIDTH = "width";
		public static final String BORDERRADIUS = "radius";
		public static final String BORDERSHOULDCLIP = "shouldClip";

		public static final String ONITEMDISPLAYED = "onItemDisplayed";
		public static final String ONSCROLLENDCALLBACK = "onScrollEndCallback";
		public static final String SCROLLPOSITION = "scrollPosition";
		public static final String GETSCROLLPOSITIONCALLBACK = "getScrollPositionCallback";
        public static final String GETCURRENTSTATECALLBACK = "getCurrentStateCallback";
		public static final String ITEMTEMPLATE = "itemTemplate";
		public static final String FIRST_ITEM_POSITION = "firstItemPosition";
		public static final String GET_FIRST_ITEM_POSITION = "getFirstItemPositionCallback";
		public static final String ITEMHEIGHTS = "itemHeights";
		public static final String SCROLLMODE = "scrollMode";
		public static final String ISFLINGENABLED = "isFlingEnabled";

		public static final String INPUTTYPE = "inputType";
	}

	/**
	 * Static, so it needs no instance; it forwards straight to Button.onClickHandleDone.
	 */
	public static void onClickHandled()
	{
		Button.onClickHandleDone();
	}

	/**
	 * If a view with the given id exists, the whole JSON goes to its modify. Otherwise the parent
	 * is found by parentId, with 0 meaning the root, and createView builds the view from "type". A
	 * missing id or parentId key throws JSONException, and an unknown type makes createView return
	 * null, so nothing is added.
	 */
	public void drawView(JSONObject v) throws JSONException
	{
		BaseView transformButtonIntoTextButton = getViewById(v.getInt(JSONKey.ID));
		if(transformButtonIntoTextButton != null){
			transformButtonIntoTextButton.modify(v);
		}else{
			BaseView parent = getViewById(v.getInt(JSONKey.PARENTID));
			createView(v.getString("type"), parent, v);
		}
	}

	/**
	 * Empties the root first, then detaches the root itself from its parent view group.
	 */
	public void destroy()
	{
		root.removeAllViews();
		((ViewGroup)root.getParent()).removeView(root);
	}

	/**
	 * An id with no matching view is ignored rather than reported.
	 */
	public void removeView(JSONObject v) throws JSONException
	{
		BaseView view = getViewById(v.getInt(JSONKey.ID));
		if(view != null){
			view.remove();
		}
	}

	public WebView getWebView(){
		return mWebView;
	}

	/**
	 * Id 0 is reserved for the root. Other ids are searched in the root and its descendants,
	 * giving null when none matches and a ClassCastException if the match is not a BaseView.
	 */
	public BaseView getViewById(int id){
		if (id == 0){
            return root;
        }
		return (BaseView) root.findViewById(id);
	}

	public Context getContext() {
		return parentViewGroup.getContext();
	}

	/**
	 * Maps a JSON type string to this package's view class, for example "canvas" to NewCanvas and
	 * "linearLayout" to QLinearView; any other string returns null. The parent is null when
	 * createLayout2 is told to ignore it.
	 */
	View createView(String type, ViewGroup parent, JSONObject jview) throws JSONException
	{
		if(type.equals("view")) {
			return new View(this, parent, jview);
		}else if(type.equals("text")) {
			return new Text(this, parent, jview);
		}else if(type.equals("button")) {
			return new Button(this, parent, jview);
		}else if(type.equals("image")) {
			return new Image(this, parent, jview);
		}else if(type.equals("canvas")) {
			return new NewCanvas(this, parent, jview);
		}else if(type.equals("scrollView")) {
			return new ScrollView(this, parent, jview);
		}else if(type.equals("editText")) {
			return new EditText(this, parent, jview);
		}else if(type.equals("draggable")) {
			return new Draggable(this, parent, jview);
		}else if(type.equals("listView")) {
			return new ListView(this, parent, jview);
		}else if(type.equals("listViewItem")){
			return new ListViewItem(this, parent, jview);
		}else if(type.equals("checkBox")) {
			return new CheckBox(this, parent, jview);
		}else if(type.equals("linearLayout")) {
			return new QLinearView(this, parent, jview);
		}
		return null;
	}

	/**
	 * The level is only written to the verbose log; the build itself delegates with ignoreParent
	 * false.
	 */
	public View createLayout2(int level, JSONObject v, BaseView parent) throws JSONException{
		Log.v("MY", "createLayout2(" + level + ", " + v + ")");
		return createLayout2(v, parent, false);
	}

	/**
	 * Starts a subtree with no enclosing list item.
	 */
	public View createLayout2(JSONObject v, BaseView parent, boolean ignoreParent) throws JSONException{
		return createLayout2(v, parent, ignoreParent, null);
	}
	/**
	 * Runs the type's static deserialize on the JSON before the view is built, and several types
	 * share View.deserialize. Any type outside this list, such as "canvas" or "listView", throws
	 * JSONException even though createView knows it. Children recurse with ignoreParent false, so
	 * only the top call can detach its view.
	 */
	public View createLayout2(JSONObject v, BaseView parent, boolean ignoreParent, ListViewItem lvi) throws JSONException{
		String type = v.getString("type");
		if(type.equals("view")) {
			View.deserialize(v, parent);
		}else if(type.equals("image")) {
			View.deserialize(v, parent);
		}else if(type.equals("text")) {
			BaseText.deserialize(v, parent);
		}else if(type.equals("button")) {
			Button.deserialize(v, parent);
		}else if(type.equals("listViewItem")) {
			ListViewItem.deserialize(v, parent);
		}else if(type.equals("checkBox")){
			View.deserialize(v, parent);
		}else if(type.equals("linearLayout")){
			View.deserialize(v, parent);
		} else{
			throw new JSONException("View type not supported by createLayout2: " + type);
		}

		View view = createView(type, ignoreParent ? null : parent, v);
		// children of a list item register as its responders
		if(view instanceof ListViewItem) lvi = (ListViewItem)view;

		if (type.equals("image")) Log.v("MY", view + " created from " + v);
		// optJSONArray gives null when "childViews" is absent or not an array, which makes the
		// view a leaf.
		JSONArray childViews = v.optJSONArray("childViews");
		if(childViews != null){
			for(int i = 0; i < childViews.length(); i++){
				// lvi is passed down, so a Clickable at any depth registers with the nearest
				// enclosing ListViewItem; a nested list item takes over for its own subtree.
				View childView = createLayout2(childViews.getJSONObject(i), view, false, lvi);
				if (lvi != null && childView instanceof Clickable) {
					lvi.addResponder((Clickable) childView);
				}
			}
		}
		return view;
	}
}
