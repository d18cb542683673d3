/*
 * Turns JSON view descriptions into a tree of native views, all hung under one root placed beside
 * a WebView in that WebView's FrameLayout or RelativeLayout parent. Views are found by integer id:
 * id 0 is the root, and any other id is looked up by searching the root's subtree. drawView
 * updates a view that already exists or creates a new one under its parent, and removeView
 * detaches one. createLayout2 builds whole subtrees from nested "childViews" arrays and wires
 * clickable descendants to the nearest enclosing list item. Views share the context, the handler
 * and the image loader held here.
 */
package com.allatra.platformapi.drawingapi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.allatra.platformapi.NetworkAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DrawingAPI
{
	@SuppressWarnings("UnusedDeclaration")
	public static enum LOG {SILENT, INFO, VERBOSE};
	public static LOG LOGGING = LOG.SILENT;
	public static final class JSONKey
	{
		public static final String ELLIPSIZE = "ellipsize";
		/**
		 * WIDTH and BORDERWIDTH share the value "width", and BORDERCOLOR and COLOR share "color",
		 * so within one JSON object each pair reads the same entry.
		 */
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String BACKGROUNDCOLOR = "backgroundColor";
		public static final String BORDER = "border";
		public static final String BORDERCOLOR = "color";
		public static final String BORDERWIDTH = "width";
		public static final String BORDERRADIUS = "radius";
		public static final String BORDERSHOULDCLIP = "shouldClip";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String ROTATION = "rotation";
		public static final String OPACITY = "opacity";
		public static final String VISIBILITY = "visibility";
		public static final String ZINDEX = "zIndex";
		public static final String SCALEMODE = "scaleMode";
		public static final String SCALEANCHORX = "scaleAnchorX";
		public static final String SCALEANCHORY = "scaleAnchorY";
		public static final String VIEWPORT = "viewport";
		public static final String PREVENTSCALE = "preventScale";
		public static final String URL = "url";
		public static final String ROWS = "rows";
		public static final String COLS = "cols";
		public static final String IMAGETYPE = "imageType";
		public static final String TEXTALIGN = "textAlign";
		public static final String VERTICALTEXTALIGN = "verticalTextAlign";
		public static final String COLOR = "color";
		public static final String TEXT = "text";
		public static final String TAG = "tag";
		public static final String FONTFAMILY = "fontFamily";
		public static final String FONTSTYLE = "fontStyle";
		public static final String FONTSIZE = "fontSize";
		public static final String COMMANDSARRAY = "commands";
		public static final String CACHE = "cache";
		public static final String STRETCH = "stretch";
		public static final String ENABLED = "enabled";
		public static final String SCROLLMODE = "scrollMode";
		public static final String HIDESCROLLBAR = "hideScrollBar";
		public static final String ISFLINGENABLED = "isFlingEnabled";
		public static final String SCROLLPOSITION = "scrollPosition";
		public static final String ITEMHEIGHTS = "itemHeights";
		public static final String FIRST_ITEM_POSITION = "firstItemPosition";
		public static final String ITEMTEMPLATE = "itemTemplate";
		public static final String INPUTTYPE = "inputType";
		public static final String MASK = "mask";
		public static final String MULTILINE = "multiline";
		public static final String REPLACECOLORS = "replaceColors";
		public static final String PLACEHOLDER = "placeholder";
		public static final String FOCUSED = "focused";

		public static final String ID = "id";
		public static final String PARENTID = "parentId";

		public static final String ONDRAWN = "onDrawn";
		public static final String ONCLICKABLECLICKED = "onClickableClicked";
		public static final String ONENTERPRESSED = "onEnterPressed";
		public static final String ONTEXTCHANGED = "onTextChanged";
		public static final String ONFOCUSED = "onFocused";
		public static final String GETCURRENTSTATECALLBACK = "getCurrentStateCallback";
		public static final String GET_FIRST_ITEM_POSITION = "getFirstItemPositionCallback";
		public static final String GETSCROLLPOSITIONCALLBACK = "getScrollPositionCallback";
		public static final String ONSCROLLENDCALLBACK = "onScrollEndCallback";
		public static final String ONITEMDISPLAYED = "onItemDisplayed";
		public static final String STICKYSCROLLPOSITIONS = "stickyScrollPositions";
	}

	/**
	 * Screen density as an integer dpi value from DisplayMetrics, stored as a float.
	 */
	final float DPI;
	final String baseURL;
	final WebView mWebView;
	final NetworkAPI networkAPI;
	final ViewGroup parentViewGroup;
	final ImageResourceLoader imageResourceLoader;
	/**
	 * The Handler passed by the caller; views post their callback messages to it, such as the 4005
	 * messages that EditText sends.
	 */
	final Handler mHandler;
	final BaseView root;

	/**
	 * The WebView must already be attached to a FrameLayout or RelativeLayout; otherwise an error
	 * is logged and a RuntimeException is thrown before any field is set.
	 */
	public DrawingAPI(WebView parentLayout, JSONObject rootViewData, String baseURL, Handler handler) throws JSONException
	{
		if ((parentLayout.getParent() instanceof FrameLayout) || (parentLayout.getParent() instanceof RelativeLayout))
			parentViewGroup = (ViewGroup)parentLayout.getParent();
		else
		{
			Log.e("Allatra", "Parent view of DrawingAPI must be attached to a FrameLayout or RelativeLayout");
			throw new RuntimeException();
		}
		this.mWebView = parentLayout;
		root = new RootView(this, parentLayout, rootViewData);
		// The no-argument Handler binds to the looper of the thread running this constructor, so
		// NetworkAPI's work is posted back to that thread, not to the caller's handler.
		networkAPI = new NetworkAPI(parentViewGroup.getContext(),new Handler());
		imageResourceLoader = new ImageResourceLoader(this);
		DPI = parentViewGroup.getContext().getResources().getDisplayMetrics().densityDpi;
		this.baseURL = baseURL;
		mHandler = handler;
	}

	public WebView getWebView()
	{
		return mWebView;
	}

	/**
	 * Maps a type string to a concrete view class and passes along the parent and data; an unknown
	 * type returns null and creates nothing.
	 */
	View createView(String viewType, ViewGroup parentView, JSONObject viewData) throws JSONException {

		final View viewOnketInit;

		if (viewType.equals("view"))
			viewOnketInit = new View(this, parentView, viewData);
		else if (viewType.equals("text"))
			viewOnketInit = new Text(this, parentView, viewData);
		else if (viewType.equals("button"))
			viewOnketInit = new Button(this, parentView, viewData);
		else if (viewType.equals("image"))
			viewOnketInit = new Image(this, parentView, viewData);
		else if (viewType.equals("canvas"))
			viewOnketInit = new NewCanvas(this, parentView, viewData);
		else if (viewType.equals("scrollView"))
			viewOnketInit = new ScrollView(this, parentView, viewData);
		else if (viewType.equals("editText"))
			viewOnketInit = new EditText(this, parentView, viewData);
		else if (viewType.equals("draggable"))
			viewOnketInit = new Draggable(this, parentView, viewData);
		else if (viewType.equals("listView"))
			viewOnketInit = new ListView(this, parentView, viewData);
		else if (viewType.equals("listViewItem"))
			viewOnketInit = new ListViewItem(this, parentView, viewData);
		else if (viewType.equals("checkBox"))
			viewOnketInit = new CheckBox(this, parentView, viewData);
		else if (viewType.equals("linearLayout"))
			viewOnketInit = new QLinearView(this, parentView, viewData);
		else
			return null;

		return viewOnketInit;
	}

	/**
	 * Upsert by id: if a view with this id exists, only the changed properties are applied to it;
	 * otherwise the parentId is resolved and a new view of the given "type" is created under it.
	 */
	public void drawView(JSONObject viewData) throws JSONException
	{
		BaseView view = getViewById(viewData.getInt(JSONKey.ID));
		if (view != null)
		{
			view.modify(viewData);
		}
		else
		{
			view = getViewById(viewData.getInt(JSONKey.PARENTID));
			createView(viewData.getString("type"), view, viewData);
		}
	}

	/**
	 * Clears the root's children and then detaches the root from its parent, so the root must
	 * still be attached when this is called.
	 */
	public void destroy()
	{
		root.removeAllViews();
		((ViewGroup)root.getParent()).removeView(root);
	}

	/**
	 * An id that matches no view is ignored.
	 */
	public void removeView(JSONObject viewData) throws JSONException
	{
		final BaseView view = getViewById(viewData.getInt(JSONKey.ID));
		if (view != null)
		{
			view.remove();
		}
	}

	/**
	 * Id 0 always resolves to the root; any other id is found with findViewById over the root's
	 * subtree and cast to BaseView.
	 */
	public BaseView getViewById(int id)
	{
		if (id == 0)
			return root;
		return (BaseView)root.findViewById(id);
	}

	public Context getContext()
	{
		return parentViewGroup.getContext();
	}

	public static void onClickHandled()
	{
		Button.onClickHandleDone();
	}

	/**
	 * The int type is only logged; the type actually used comes from the "type" field of the data.
	 */
	public View createLayout2(int type, JSONObject data, BaseView parent) throws JSONException
	{
		Log.v("MY", "createLayout2(" + type + ", " + data + ")");
		return createLayout2(data, parent, false);
	}

	public View createLayout2(JSONObject data, BaseView parent, boolean noOuterParent) throws JSONException
	{
		return createLayout2(data, parent, noOuterParent, null);
	}

	/**
	 * Builds one node and then its descendants depth-first. lvParent carries the nearest
	 * ListViewItem above the node, so its clickable descendants can register with it.
	 */
	public View createLayout2(JSONObject data, BaseView parent, boolean noOuterParent, ListViewItem lvParent) throws JSONException
	{
		final String type = data.getString("type");

		// Each supported type is first checked through a static deserialize call; image, checkBox
		// and linearLayout go through View's version. Types such as canvas, scrollView, editText,
		// draggable and listView throw here.
		if (type.equals("view"))
			View.deserialize(data, parent);
		else if (type.equals("image"))
			View.deserialize(data, parent);
		else if (type.equals("text"))
			BaseText.deserialize(data, parent);
		else if (type.equals("button"))
			Button.deserialize(data, parent);
		else if (type.equals("listViewItem"))
			ListViewItem.deserialize(data, parent);
		else if (type.equals("checkBox"))
            View.deserialize(data, parent);
		else if (type.equals("linearLayout"))
			View.deserialize(data, parent);
		else
			throw new JSONException("View type not supported by createLayout2: " + type);
		// With noOuterParent set, the top node is created without a parent; its children are
		// always attached to it because the recursion passes false.
		View thisView = createView(type, !noOuterParent ? parent : null, data);
		// A ListViewItem replaces the inherited lvParent, so clickables below it register with
		// this item and not with an outer one.
		if (thisView instanceof ListViewItem)
			lvParent = (ListViewItem)thisView;


		if (type.equals("image"))
			Log.v("MY", thisView + " created from " + data);

		JSONArray childViews = data.optJSONArray("childViews");
		if (childViews != null)
			for (int i = 0; i < childViews.length(); i++)
			{
				View childView = createLayout2(childViews.getJSONObject(i), thisView, false, lvParent);
				// Only direct results of this call are registered; deeper clickables were already
				// registered inside the recursive call with the same lvParent.
				if (lvParent != null && childView instanceof Clickable)
					lvParent.addResponder((Clickable)childView);
			}

		return thisView;
	}
}
