/*
 * Base for drawing elements whose content is a TextView: it applies the shared view properties
 * through the parent modify, then maps text keys from the JSON arguments (font family, horizontal
 * and vertical alignment, color) onto mTextView. The first native child is hidden from the drawing
 * child indexing by shifting indices by one. Font sizes that arrive as a percentage of height are
 * turned into pixels during deserialization. Subclasses supply getCurrentState, which modify can
 * post back through the drawing handler after it returns.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatra.drawing.DrawingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseText extends View {

  /**
   * Gravity bits for each axis; UpdateGravity ORs the two together, so one axis can change without
   * losing the other.
   */
  protected int horizontalAlign = 0;
  protected int verticalAlign = 0;
  protected TextView mTextView;

  protected BaseText (DrawingAPI drawingAPI, ViewGroup parentView, JSONObject args, boolean skipModify) throws JSONException {
    super(drawingAPI, parentView, args, true);
  }

  public BaseText (DrawingAPI drawingAPI, ViewGroup parentView, JSONObject args) throws JSONException {
    this(drawingAPI, parentView, args, false);
  }

  @Override
  public void modify (final JSONObject args) throws JSONException {
    // Runs first so width, height and border are already updated when the text view is sized and
    // placed below.
    super.modify(args);

    if (args.has("width") || args.has("height")) {
      Utils.setSize(mTextView, width, height);
    }

    if (args.has("border")) {
      // Moves the text view to the inner corner, offset by the new border width.
      repositionChild(mTextView, 0, 0);
    }

    if (args.has("fontFamily")) {
      Typeface font;
      String fontName = args.getString("fontFamily");
      String fontNameLowerCase = fontName.toLowerCase();
      // The four generic family names match in any letter case. Any other name is loaded as a .ttf
      // asset by its exact spelling, and sans is used when loading throws.
      if (fontNameLowerCase.equals("sans") ||
              fontNameLowerCase.equals("serif") ||
              fontNameLowerCase.equals("sans-serif") ||
              fontNameLowerCase.equals("monospace")) {
        font = Typeface.create(fontNameLowerCase, Typeface.NORMAL);
      } else {
        try {
          font = Typeface.createFromAsset(getParentView().getContext().getAssets(), "cloudapp/staticResources/common/fonts/" + fontName + ".ttf");
        } catch (RuntimeException e) {
          Log.e("Allatra", "Cannot find the font " + fontName);
          font = Typeface.create("sans", Typeface.NORMAL);
        }
      }
      mTextView.setTypeface(font, Typeface.NORMAL);
    }
    if (args.has("textAlign")) {
      String just = args.getString("textAlign");
      // 'justify' has no gravity equivalent and is laid out left; an unrecognised value keeps the
      // previous horizontal alignment.
      if (just.equals("center"))
        horizontalAlign = Gravity.CENTER_HORIZONTAL;
      else if (just.equals("left") || just.equals("justify"))
        horizontalAlign = Gravity.LEFT;
      else if (just.equals("right"))
        horizontalAlign = Gravity.RIGHT;
      UpdateGravity();
    }
    if (args.has("verticalTextAlign")) {
      String verticalAlignName = args.getString("verticalTextAlign");
      if (verticalAlignName.equals("middle"))
        verticalAlign = Gravity.CENTER_VERTICAL;
      else if (verticalAlignName.equals("top"))
        verticalAlign = Gravity.TOP;
      else if (verticalAlignName.equals("bottom"))
        verticalAlign = Gravity.BOTTOM;
      mTextView.setGravity(horizontalAlign | verticalAlign);
    }

    if (args.has("color")) {
      setTextColor(args.getInt("color"));
    }

    if (args.has("getCurrentStateCallback")) {
      // Posted, so the state is read and sent after this modify call has returned. It goes out as
      // a DRAWING_CALLBACK message, tagged with the callback id and the activity hash.
      mTextView.post(new Runnable() {
        @Override
        public void run () {
          try {
            JSONObject state = getCurrentState();
            state.put("callback", args.getInt("getCurrentStateCallback"));
            state.put("hash", getActivityHash());
            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, state));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  public void setTextColor (Integer color) {
    mTextView.setTextColor(color);
  }

  protected void UpdateGravity () {
    mTextView.setGravity(horizontalAlign | verticalAlign);
  }

  @Override
  protected View getChildViewAt (int i) {
    // Index 0 here maps to native child 1, so the first native child is never returned, counted or
    // displaced by inserted children.
    return super.getChildViewAt(i + 1);
  }

  @Override
  protected int getChildViewCount () {
    return super.getChildViewCount() - 1;
  }

  @Override
  protected void addChildView (View child, int i) {
    super.addChildView(child, i + 1);
  }

  static void deserialize (JSONObject object, BaseView view) throws JSONException {
    View.deserialize(object, view);
    if (object.has("fontSize")) {
      // Converts a percentage of height to pixels, e.g. fontSize 50 with height 40 gives 20; a
      // missing height makes getInt throw.
      object.put("fontSize", (object.getDouble("fontSize") / 100) * object.getInt("height"));
    }
  }

  abstract JSONObject getCurrentState ();

}
