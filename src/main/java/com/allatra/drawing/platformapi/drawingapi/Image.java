/*
 * Displays one image, either a bitmap or a vector command batch, that the API's
 * ImageResourceLoader loads by URL, sized and placed inside this view. modify reads JSON
 * properties, updates the fields that control scaling and loading, and calls repositionImage when
 * geometry changed and a resource view exists. When a resource arrives, the load listener replaces
 * the inner view held by mImageWrapper, applies any colour replacements, inserts the view at child
 * index 0 and lays it out. If an onDrawn id was set, the listener then posts a DRAWING_CALLBACK
 * message. The child-index overrides shift indices by one while that inner view exists, so
 * base-class code sees only the other children.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.allatra.drawing.DrawingHandler;
import com.allatra.drawing.platformapi.uiinterfaces.IImage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends View implements IImage{

    /**
     * Set from the "isButtonPanel" property; when it becomes true the image registers itself as
     * the background image of an IBackground parent.
     */
    private boolean _isButtonPanel = false;
    /**
     * Source rectangle in image pixels that is stretched to fill width × height when scaleMode
     * matches none of its modes; null means the inner view keeps the plain view size.
     */
    protected RectF mViewPort;
    /**
     * Callback id sent with the DRAWING_CALLBACK message after each load; -1 means no message is
     * sent.
     */
    protected int mOnDrawn = -1;
    /**
     * Passed to the loader on every request to decide whether the decoded resource goes into the
     * loader's static caches.
     */
    protected boolean shouldCache = true;

    /**
     * Percentages from 0 to 100 used only by clipToFit: 0 keeps the left or top edge of the
     * cropped image, 100 keeps the right or bottom edge.
     */
    protected float scaleAnchorX;
    protected float scaleAnchorY;
    protected String scaleMode = "";

    protected ImageViewWrapper mImageWrapper;

    /**
     * modify must run only after mImageWrapper exists, because modify dereferences it; with
     * delayInit true the caller is responsible for calling modify.
     */
    protected Image(DrawingAPI api, ViewGroup parentViewGroup, JSONObject json, boolean delayInit) throws JSONException {
        super(api, parentViewGroup, json, true);

        mImageWrapper = new ImageViewWrapper(api.parentViewGroup.getContext());
        if (!delayInit)
            modify(json);
    }

    public Image(DrawingAPI api, ViewGroup parentViewGroup, JSONObject json) throws JSONException {
        this(api, parentViewGroup, json, false);
    }

    /**
     * An empty url removes the current picture; otherwise the resource is requested and the
     * listener below installs it. A null imageType lets the loader pick the type from the file
     * extension. The listener runs immediately on a cache hit or local file, or later when a
     * download finishes.
     */
    void modifyUrl(String url, ImageResourceLoader.ImageType imageType, final JSONObject replaceColors) {

        if (url.equals("")) {
            // Empty url should be a way to delete resource we had there.
            removeView(mImageWrapper.getView());
            mImageWrapper.clear();
            return;
        }

        // load resource asynchronously
        ImageResourceLoader.ImageResourceResultListener listener = new ImageResourceLoader.ImageResourceResultListener() {
            @Override
            public void onImageResourceReady(ImageResource imageResource) {
                // Detaches the previous inner view before the wrapper builds a new one, so at most
                // one image child exists.
                if (mImageWrapper.getView() != null)
                    removeView(mImageWrapper.getView());

                ColorReplacer replacer = null;
                if (replaceColors != null) {
                    try {
                        replacer = new ColorReplacer();
                        // Each key and value is either a "#rrggbb" string or a decimal number; for
                        // example 16711680 is formatted with %06x to "#ff0000" before
                        // Color.parseColor. A bad pair, such as an empty string or an unparseable
                        // number, ends the loop, but pairs already added stay in the replacer.
                        Iterator<String> it = replaceColors.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = replaceColors.getString(key);
                            if (key.charAt(0) != '#') {
                                key = String.format("#%06x", Long.parseLong(key));
                            }
                            if (value.charAt(0) != '#'){
                                value = String.format("#%06x", Long.parseLong(value));
                            }

                            replacer.replaceColor(Color.parseColor(key), Color.parseColor(value));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



                // Index 0 keeps the image below every other child, which the child-index overrides
                // rely on.
                mImageWrapper.setResource(imageResource, replacer);
                addView(mImageWrapper.getView(), 0);
                // Starts at the full view size; repositionImage then changes size and offset
                // according to scaleMode or the viewport.
                Utils.setSize(mImageWrapper.getView(), width, height);
                repositionImage();

                if (mOnDrawn != -1) {
                    try {
                        JSONObject eventArgs = new JSONObject();
                        eventArgs.put("callback", mOnDrawn);
                        // Reports the resource's natural pixel size, not the size it is displayed
                        // at.
                        eventArgs.put("width", imageResource.getWidth());
                        eventArgs.put("height", imageResource.getHeight());
                        Handler uiThread = mAPI.mHandler;
                        eventArgs.put("hash", getActivityHash());
                        uiThread.sendMessage(uiThread.obtainMessage(DrawingHandler.DRAWING_CALLBACK, eventArgs));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int error) {
                Log.e("Allatra", "Error preparing image: " + error + " URL:" + url);
            }

        };

        if (imageType == null)
            mAPI.imageResourceLoader.prepareImage(url, listener, shouldCache);
        else
            mAPI.imageResourceLoader.prepareImage(url, listener, shouldCache, imageType);
    }

    public void setUrl(String url) {
        // Picks BIN for a ".bin" suffix and RASTER for anything else and applies no colour
        // replacement, so a URL without an extension still loads as a bitmap here.
        modifyUrl(url, (url.endsWith(".bin") ? ImageResourceLoader.ImageType.BIN : ImageResourceLoader.ImageType.RASTER), null);
    }

    @Override
    public void modify(JSONObject json) throws JSONException {
        super.modify(json);
        boolean needsLayout = false;
        // Only marks that a relayout is needed; the inner view is invalidated so it redraws at the
        // new size.
        if (json.has("width") || json.has("height") || json.has("aspectRatio")) {
            if (mImageWrapper.getView() != null)
                mImageWrapper.getView().invalidate();
            needsLayout = true;
        }

        if (json.has("onDrawn")) {
            mOnDrawn = json.getInt("onDrawn");
        }

        if (json.has("scaleMode")) {
            // scaleAnchorX and scaleAnchorY must come in the same JSON as scaleMode, otherwise
            // getDouble throws JSONException.
            scaleMode = json.getString("scaleMode");
            scaleAnchorX = (float) json.getDouble("scaleAnchorX");
            scaleAnchorY = (float) json.getDouble("scaleAnchorY");
            needsLayout = true;
        }

        if (json.has("viewport")) {
            JSONObject vp = json.getJSONObject("viewport");
            // An empty viewport object clears the viewport, so the image goes back to filling the
            // view.
            if (vp.length() == 0)
                mViewPort = null;
            else
                mViewPort = new ViewPort(vp);
            needsLayout = true;
        }

        if (json.has("cache")) {
            shouldCache = json.getBoolean("cache");
        }

        // An unrecognised imageType string leaves this null, so the loader falls back to the URL's
        // extension.
        ImageResourceLoader.ImageType imageType = null;
        if (json.has("imageType")) {
            String imageTypeStr = json.getString("imageType");
            if (imageTypeStr.equals("raster"))
                imageType = ImageResourceLoader.ImageType.RASTER;
            else if (imageTypeStr.equals("bin"))
                imageType = ImageResourceLoader.ImageType.BIN;
        }

        // Handled after cache and imageType so that values for those keys in the same JSON already
        // apply to this load.
        if (json.has("url")) {
            modifyUrl(json.getString("url"), imageType, json.has("replaceColors") ? json.getJSONObject("replaceColors") : null);
        }

        if (json.has("border")) {
            needsLayout = true;
        }

        if (json.has("isButtonPanel")) {
            _isButtonPanel = json.getBoolean("isButtonPanel");
            if (_isButtonPanel) {
                // Registration needs an existing parent; an image that is not yet attached is not
                // registered by this call.
                ViewParent parent = this.getParent();
                if (parent != null && parent instanceof IBackground) {
                    IBackground backgroundContainer = (IBackground) parent;
                    backgroundContainer.setBackgroundImage(this);
                }
            }
        }

        // Without a resource view there is nothing to place; the load listener calls
        // repositionImage itself once the resource arrives.
        if (needsLayout && mImageWrapper.getView() != null)
            repositionImage();

    }

    public boolean isButtonPanel() {
        return _isButtonPanel;
    }

    /**
     * Converts x, y, width and height into RectF edges, for example x=10, y=20, width=100,
     * height=50 gives left 10, top 20, right 110, bottom 70.
     */
    public static class ViewPort extends RectF {
        public ViewPort(JSONObject json) throws JSONException {
            float x = (float) json.getDouble("x");
            float y = (float) json.getDouble("y");
            set(x, y, x + (float) json.getDouble("width"), y + (float) json.getDouble("height"));
        }
        public ViewPort(int x, int y, int w, int h) {
            set(x, y, x + w, y + h);
        }
    }

    /**
     * Computes the inner view's size and offset. The center, noScale and clipToFit branches read
     * the resource without a null check, so they need a loaded resource. A viewport, either
     * explicit or built by clipToFit, overrides the size and replaces the offsets.
     */
    private void repositionImage() {

        int newWidth = width;
        int newHeight = height;

        RectF referenceViewpoint = null;
        int offsetX = 0;
        int offsetY = 0;

        // Fits the whole image inside the view, keeping its aspect ratio, and centres it; for a
        // 200×100 view and a 400×400 image the scale is min(0.5, 0.25) = 0.25, giving 100×100 at
        // offset (50, 0).
        if (scaleMode.equals("center")) {

            // Scale image down to fit bounds
            ImageResource resource = mImageWrapper.getResource();
            // These locals hide the fields of the same name; this.width and this.height still
            // refer to the view.
            float width = resource.getWidth();
            float height = resource.getHeight();
            float newScale = Math.min((float) this.width / width, (float) this.height / height);
            int newX;
            int newY;
            newWidth = (int) (width * newScale);
            newHeight = (int) (height * newScale);
            newX = (this.width - newWidth) / 2;
            newY = (this.height - newHeight) / 2;
            offsetX += newX;
            offsetY += newY;

        }

        else if (scaleMode.equals("noScale")) {
            // Keeps natural size and centres it; for a 200×100 view and a 300×50 image the offset
            // is (-50, 25), so a larger image overflows on both sides.
            ImageResource resource = mImageWrapper.getResource();
            int newX;
            int newY;
            newWidth = resource.getWidth();
            newHeight = resource.getHeight();
            newX = (this.width - newWidth) / 2;
            newY = (this.height - newHeight) / 2;
            offsetX += newX;
            offsetY += newY;
        }
        else if (scaleMode.equals("clipToFit")) {
            // Fills the view while keeping the aspect ratio and crops the overflowing axis. For a
            // 200×100 view and a 400×100 image with anchor X 50, the window is 200 pixels wide and
            // starts at (400-200)*50/100 = 100. That gives the viewport (100, 0, 200, 100).
            ImageResource resource = mImageWrapper.getResource();
            float imageAspectRatio = resource.getWidth() / (float) resource.getHeight();
            float aspectRatio = width / (float) height;
            if (imageAspectRatio > aspectRatio) {
                // Image is wider, we move it depending on scaleAnchor
                float scale = height / (float) resource.getHeight();
                float windowWidth = width / scale;
                float w = resource.getWidth();
                float paddingLeft = (w - windowWidth) * scaleAnchorX / 100;
                referenceViewpoint = new ViewPort((int) paddingLeft, 0, (int) windowWidth, resource.getHeight());
            } else {
                float scale = width / (float) resource.getWidth();
                float windowHeight = height / scale;
                float h = resource.getHeight();
                float paddingTop = (h - windowHeight) * scaleAnchorY / 100;
                referenceViewpoint = new ViewPort(0, (int) paddingTop, resource.getWidth(), (int) windowHeight);
            }
        }
        else if (mViewPort != null) {
            // An explicit viewport is used only when scaleMode matches none of the three modes.
            referenceViewpoint = mViewPort;
        }

        if (referenceViewpoint != null) {
            // Scales the whole image so the viewport spans the view and shifts it so the
            // viewport's corner lands at the origin. With the clipToFit example, xs = ys = 1, so
            // the image stays 400×100 and moves to offsetX -100.
            float xs = width / referenceViewpoint.width();
            float ys = height / referenceViewpoint.height();
            ImageResource resource = mImageWrapper.getResource();
            if (resource != null) {
                newWidth = (int) (resource.getWidth() * xs);
                newHeight = (int) (resource.getHeight() * ys);
                offsetX = (int) (-referenceViewpoint.left * xs);
                offsetY = (int) (-referenceViewpoint.top * ys);
            }
        }

        Utils.setSize(mImageWrapper.getView(), newWidth, newHeight);
        repositionChild(mImageWrapper.getView(), offsetX, offsetY);


    }

    @Override
    protected View getChildViewAt(int index) {
        // While an inner image view exists it sits at index 0, so a base-class index i refers to
        // real child i+1; the count and insertion overrides below apply the same shift.
        return super.getChildViewAt(index + getChildIndexDiff());
    }

    private int getChildIndexDiff() {
        return mImageWrapper.getView() == null ? 0 : 1;
    }

    @Override
    protected int getChildViewCount() {
        return super.getChildViewCount() - getChildIndexDiff();
    }

    @Override
    protected void addChildView(View child, int index) {
        super.addChildView(child, index + getChildIndexDiff());
    }

    @Override
    public void setViewPort(RectF viewPort) {
        // Stores the viewport even before a resource is loaded; it is applied when the resource
        // arrives.
        mViewPort = viewPort;
        if(mImageWrapper.getView()!=null) {
            repositionImage();
        }
    }
}
