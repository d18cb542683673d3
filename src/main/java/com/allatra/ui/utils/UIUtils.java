/*
 * Static helpers for Android views, grouped around a few shared conventions: per-view state is
 * kept in view tags under integer resource keys, and backgrounds are managed as a layered drawable
 * with separate image, color and effect layers. Layout helpers read and write PercentParams, the
 * percent-based sizes, margins, pivots and gravity used by this UI layer, and they often fall back
 * from explicit layout size to measured size to screen size. Text helpers measure with a copy of
 * the view's paint or a StaticLayout to choose font sizes that fit a view, and turn markup strings
 * into spans. Other groups cover system-bar flags, keyboard control, typeface loading and the
 * touch, click and focus listener proxies.
 */
package com.allatra.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.actions.interpolators.InterpolatorData;
import com.allatra.ui.drawables.OutlinelessDrawable;
import com.allatra.ui.dto.bridge.StatusBarDTO;
import com.allatra.ui.listenerproxy.OnClickProxy;
import com.allatra.ui.listenerproxy.OnFocusProxy;
import com.allatra.ui.listenerproxy.OnLongClickProxy;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.screenmanager.ScreenManager;
import com.allatra.ui.views.border.Bordered;
import com.allatra.ui.views.framelayout.PercentFrameLayout;
import com.allatra.ui.views.gestures.GestureProxy;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsFactory;
import com.allatra.ui.views.text.IEditText;
import com.allatra.ui.views.text.IText;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;
import com.allatra.ui.views.view.ViewPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import rx.functions.Action1;

import timber.log.Timber;

public class UIUtils {
    /**
     * Format for asset font file names: the family plus style suffix chosen in createTypeface,
     * followed by the .ttf extension.
     */
    private static final String TYPEFACE_PATH = "%s.ttf";

    /**
     * Runs the action once, on the first global layout after registration, then unregisters the
     * listener so later layouts do not run it again.
     */
    public static void doAfterLayout(View view, Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                action.run();

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Converts each Shade to its packed int color through getDec, keeping the list order. An empty
     * list gives an empty array.
     */
    public static int[] shadesToColors(List<Shade> shades) {
        int[] result = new int[shades.size()];

        for (int i = 0; i < shades.size(); i++) {
            result[i] = shades.get(i).getDec();
        }

        return result;
    }

    public static int[] shadesToColors(Shade[] shades) {
        int[] result = new int[shades.length];

        for (int i = 0; i < shades.length; i++) {
            result[i] = shades[i].getDec();
        }

        return result;
    }

    /**
     * Depth-first, pre-order walk: the action sees a parent before any of its children, and
     * children in index order. A non-ViewGroup is visited alone.
     */
    public static void iterateChildren(View v, Action1<View> action) {
        action.call(v);

        if (!(v instanceof ViewGroup)) {
            return;
        }

        ViewGroup vg = (ViewGroup) v;

        for (int i = 0; i < vg.getChildCount(); i++) {
            iterateChildren(vg.getChildAt(i), action);
        }
    }

    /**
     * Returns early when IMMERSIVE_STICKY is already set, even if HIDE_NAVIGATION is not.
     */
    public static void enableImmersive(Activity activity) {
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        boolean newOptionsApplied = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions;

        if (newOptionsApplied) {
            return;
        }

        int newUiOptions = uiOptions;

        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // XOR only adds the flag here, because the early return guarantees it was clear.
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Returns a margin that centers the child along one side, in the child's unit. For px, sp or
     * dp, a child of 100 in a parent of 300 gives (300 - 100) / 2 = 100. For %, a child of 40
     * gives (100 - 40) / 2 = 30.
     */
    public static DimensionUnit getMarginsForCenterPosition(DimensionUnit childSide, DimensionUnit parentSide) {
        float marginValue;

        switch (childSide.type) {
            case "px":
            case "sp":
            case "dp":
                // A true result from assertEquals forces a zero margin. Only the other branch uses
                // the parent size.
                if (Assertions.assertEquals(childSide.type, parentSide.type, "Parent side type must be equal to child side type!")) {
                    marginValue = 0;
                } else {
                    marginValue = (parentSide.size - childSide.size) / 2;
                }

                break;

            case "%":
                marginValue = (100 - childSide.size) / 2;
                break;

            default:
                // Unknown unit types are reported and fall back to a zero margin, still tagged
                // with the unknown type.
                Assertions.fail("Unknown DimensionType %s!", childSide.type);
                marginValue = 0;
        }

        return new DimensionUnit(marginValue, childSide.type);
    }

    /**
     * The percent pivots are fractions of the passed size: pivot_x 0.5 with a width of 200 puts
     * the pivot at 100 px. The layout params must be PercentParams or the cast throws.
     */
    public static void updatePivots(View view, float width, float height) {
        PercentParams params = ((PercentParams) view.getLayoutParams());

        float w = params.percent().pivot_x * width;
        float h = params.percent().pivot_y * height;

        view.setPivotX(w);
        view.setPivotY(h);
    }

    /**
     * Reads the scale entry of the view's current transform matrix. When the view is also rotated,
     * that entry mixes in rotation and is not the plain scale factor.
     */
    public static float getMatrixScaleX(View view) {
        float v[] = new float[9];
        view.getMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    public static float getMatrixScaleY(View view) {
        float v[] = new float[9];
        view.getMatrix().getValues(v);
        return v[Matrix.MSCALE_Y];
    }

    /**
     * Maps horizontal gravity to a pivot fraction. LEFT is tested first, so START (which carries
     * the LEFT bits) and FILL_HORIZONTAL (which carries both LEFT and RIGHT bits) both give 0.
     * CENTER_HORIZONTAL and no gravity give 0.5.
     */
    public static float pivotXFromGravity(View view) {
        PercentParams params = ((PercentParams) view.getLayoutParams());
        int gravity = params.percent().gravity;

        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return 0f;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return 1f;
        }

        return 0.5f;
    }

    /**
     * The vertical counterpart: TOP gives 0, BOTTOM gives 1, and anything else, including
     * CENTER_VERTICAL, gives 0.5. FILL_VERTICAL matches TOP first.
     */
    public static float pivotYFromGravity(View view) {
        PercentParams params = ((PercentParams) view.getLayoutParams());
        int gravity = params.percent().gravity;

        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            return 0f;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            return 1f;
        }

        return 0.5f;
    }

    /**
     * Looks up a layout resource by name in the app's own package. A result of 0 means no such
     * layout, so null is returned instead of throwing.
     */
    public static <T extends View> T inflateLayoutByName(Context context, String viewName) {
        int resId = context.getResources().getIdentifier(viewName, "layout", context.getPackageName());

        if (resId == 0) {
            return null;
        }

        // Inflated with no parent, so the root's layout_ attributes produce no LayoutParams. The
        // cast to T is unchecked and fails only where the caller uses the result.
        return (T) LayoutInflater.from(context).inflate(resId, null, false);
    }

    /**
     * Measures with the requested font size by changing the shared paint, then restores the old
     * size so the TextView's own rendering is unchanged.
     */
    public static int measureTextHeight(TextView textView, int width, DimensionUnit fontSize) {
        float size = textView.getPaint().getTextSize();
        float sizeInPixel = fontSize.getSizeInPixel(textView.getContext(), Float.MAX_VALUE);

        textView.getPaint().setTextSize(sizeInPixel);

        int result = measureTextHeight(textView.getText(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0);

        textView.getPaint().setTextSize(size);

        return result;
    }

    /**
     * Line spacing is multiplied by 1 and increased by m. Font padding is included only when m is
     * non-zero. The result is the total laid-out height in pixels for the given width.
     */
    public static int measureTextHeight(CharSequence source, TextPaint paint, int width, Layout.Alignment alignment, int m) {
        StaticLayout layout;

        layout = new StaticLayout(source, paint, width, alignment, 1, m, m != 0);

        return layout.getHeight();
    }

    public static boolean isUndefined(InterpolatorData data) {
        return data.type.equals("Undefined");
    }

    /**
     * Registers two screen-manager listeners, one for color and one for light or dark mode. Each
     * uses the DTO value when set, otherwise the app resources. The theme listener is posted 50 ms
     * after the color one. new Handler() binds to the calling thread's looper, so this must be
     * called from a thread that has one.
     */
    public static void setupStatusBar(StatusBarDTO statusBarDTO) {
        if (!isCanChangeStatusBar()) {
            return;
        }
        new Handler().post(() -> UICore.INSTANCE.getScreenManagerObserver().addListener(c -> UIUtils.setStatusBarColor(c.getActivityContext(),
                statusBarDTO.color != null
                        ? statusBarDTO.color
                        : new Shade(ContextCompat.getColor(CommonsCoreKt.getAppContext(), R.color.statusBarColor)))));
        new Handler().postDelayed(() -> UICore.INSTANCE.getScreenManagerObserver().addListener(scr -> UIUtils.setStatusBarTheme(scr.getActivityContext(),
                statusBarDTO.isLight != null
                        ? statusBarDTO.isLight
                        : CommonsCoreKt.getAppContext().getResources().getBoolean(R.bool.isStatusBarLight))), 50);
    }

    /**
     * Status-bar changes are skipped for one device manufacturer, matched case-insensitively.
     */
    private static boolean isCanChangeStatusBar() {
        return !android.os.Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }

    /**
     * Native auto-sizing is reported as unavailable for one device manufacturer, matched
     * case-insensitively.
     */
    public static boolean canUseNativeAutoSizableText() {
        return !android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * colorId is a color resource id, resolved through the activity's resources, not a packed
     * color.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
    }

    public static void setStatusBarColor(Activity activity, Shade color) {
        activity.getWindow().setStatusBarColor(color.getDec());
    }

    /**
     * A true isLightTheme clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and false sets it. All other
     * visibility flags are kept.
     */
    public static void setStatusBarTheme(Activity activity, boolean isLightTheme) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (isLightTheme) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Same flag handling as setStatusBarTheme, applied to the navigation-bar flag.
     */
    public static void setNavigationBarTheme(Activity activity, boolean isLightTheme) {
        // The light navigation bar flag exists only from API 26, so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (isLightTheme) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Walks up from the view until one carries a Screen under the screen tag key. Reaching a
     * parent that is not a View, such as the root's view-root parent, reports a failure and
     * returns null.
     */
    public static Screen getScreenRecursively(View view) {
        Object tag = view.getTag(R.integer.screen);

        if (tag != null && tag instanceof Screen) {
            return (Screen) tag;
        }

        ViewParent parent = view.getParent();

        if (parent != null && parent instanceof View) {
            return getScreenRecursively((View) parent);
        }

        Assertions.fail("Can't get screen from view!");
        return null;
    }

    /**
     * Views without PercentParams never use content size.
     */
    public static boolean isUseContentSize(View view) {
        if (!(view.getLayoutParams() instanceof PercentParams)) {
            return false;
        }

        return ((PercentParams) view.getLayoutParams()).percent().useContentSize;
    }

    /**
     * Width source order: an explicit layout width above zero, otherwise the measured width,
     * otherwise the usable screen width from getActualScreenSize. Horizontal padding is then
     * subtracted. MATCH_PARENT and WRAP_CONTENT are negative, so they never count as explicit.
     */
    public static int getContentW(View view) {
        int layoutWidth = view.getLayoutParams().width;
        int measuredWidth = view.getMeasuredWidth();
        int w = layoutWidth > 0 ? layoutWidth : (measuredWidth > 0 ? measuredWidth : getActualScreenSize(view.getContext()).x);

        return w - view.getPaddingLeft() - view.getPaddingRight();
    }

    public static int getContentH(View view) {
        int layoutHeight = view.getLayoutParams().height;
        int measuredHeight = view.getMeasuredHeight();
        int h = layoutHeight > 0 ? layoutHeight : (measuredHeight > 0 ? measuredHeight : getActualScreenSize(view.getContext()).y);

        return h - view.getPaddingTop() - view.getPaddingBottom();
    }

    /**
     * Like getContentW, but the measure-spec size is tried between the layout width and the
     * measured width. A spec of 0 skips that step, which is how repositionView uses it.
     */
    public static int getContentW(View view, int widthMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int layoutWidth = view.getLayoutParams().width;
        int measuredWidth = view.getMeasuredWidth();
        int parentW = layoutWidth > 0 ? layoutWidth : (parentWidth > 0 ? parentWidth : (measuredWidth > 0 ? measuredWidth : getActualScreenSize(view.getContext()).x));

        return parentW - view.getPaddingLeft() - view.getPaddingRight();
    }

    /**
     * Height version of the measure-spec overload, with the same order: layout height, spec size,
     * measured height, screen height, then vertical padding is subtracted.
     */
    public static int getContentH(View view, int heightMeasureSpac) {
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpac);
        int layoutHeight = view.getLayoutParams().height;
        int measuredHeight = view.getMeasuredHeight();
        int parentH = layoutHeight > 0 ? layoutHeight : (parentHeight > 0 ? parentHeight : (measuredHeight > 0 ? measuredHeight : getActualScreenSize(view.getContext()).y));

        return parentH - view.getPaddingTop() - view.getPaddingBottom();
    }

    public static float getPaddingX(View view) {
        return view.getPaddingLeft() + view.getPaddingRight();
    }

    public static float getPaddingY(View view) {
        return view.getPaddingTop() + view.getPaddingBottom();
    }

    /**
     * Applies a ViewData tree to views. The root gets the data directly, then each child is
     * matched to a view by id through the registry.
     */
    public static void applyRecursively(ViewRegistry registry, View root, ViewData data) {
        if (root != null) {
            data.injectData(null, root);
        }

        // A child without an id is recursed into with a null root. Its own data is not injected,
        // but its descendants that have ids are still looked up and applied.
        for (ViewData child : data.childViews) {
            View childRoot = null;

            if (child.id != null) {
                childRoot = registry.get(child.id);

                // When assertNonNull returns true the child and its whole subtree are skipped.
                if (Assertions.assertNonNull(childRoot, "Key %s not in registry %s", child.id, registry.logKeys())) {
                    continue;
                }
            }

            applyRecursively(registry, childRoot, child);
        }
    }

    /**
     * Returns the single click proxy stored on the view, creating and installing it on first use.
     * A Bounce stored under the click_bounce tag takes precedence over the argument, and the
     * argument is ignored once a proxy exists.
     */
    public static OnClickProxy getClickListenerProxy(View view, Bounce bounce) {
        if (view.getTag(R.integer.click_proxy) != null) {
            return (OnClickProxy) view.getTag(R.integer.click_proxy);
        }

        OnClickProxy proxy;

        if (view.getTag(R.integer.click_bounce) != null) {
            proxy = new OnClickProxy((Bounce) view.getTag(R.integer.click_bounce));
        } else {
            proxy = new OnClickProxy(bounce);
        }

        // Installing the proxy replaces any click listener set earlier outside this helper. The
        // tag makes later calls return this same instance.
        view.setOnClickListener(proxy);
        view.setTag(R.integer.click_proxy, proxy);

        return proxy;
    }

    /**
     * Same one-proxy-per-view caching as the click proxy, keyed by the long_click_proxy tag.
     */
    public static OnLongClickProxy getLongClickListenerProxy(View view) {
        if (view.getTag(R.integer.long_click_proxy) != null) {
            return (OnLongClickProxy) view.getTag(R.integer.long_click_proxy);
        }

        OnLongClickProxy proxy = new OnLongClickProxy();

        view.setOnLongClickListener(proxy);
        view.setTag(R.integer.long_click_proxy, proxy);

        return proxy;
    }

    /**
     * Same caching for focus changes, keyed by the focus_proxy tag.
     */
    public static OnFocusProxy getFocusProxy(View view) {
        if (view.getTag(R.integer.focus_proxy) != null) {
            return (OnFocusProxy) view.getTag(R.integer.focus_proxy);
        }

        OnFocusProxy proxy = new OnFocusProxy();

        view.setOnFocusChangeListener(proxy);
        view.setTag(R.integer.focus_proxy, proxy);

        return proxy;
    }

    /**
     * Same caching for touch events. The gesture proxy is built with the view itself.
     */
    public static GestureProxy getOnTouchProxy(View view) {
        if (view.getTag(R.integer.touch_proxy) != null) {
            return (GestureProxy) view.getTag(R.integer.touch_proxy);
        }

        GestureProxy proxy = new GestureProxy(view);

        view.setOnTouchListener(proxy);
        view.setTag(R.integer.touch_proxy, proxy);

        return proxy;
    }

    /**
     * Each channel, alpha included, is drawn from 128 to 254, because nextInt(127) yields 0 to
     * 126. Colors are never darker than mid-range and never fully opaque.
     */
    public static int getRandomColor() {
        Random rnd = new Random();

        return Color.argb(
                rnd.nextInt(127) + 128,
                rnd.nextInt(127) + 128,
                rnd.nextInt(127) + 128,
                rnd.nextInt(127) + 128);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Parses a dimension string attribute with no default, so a missing attribute returns null.
     */
    public static DimensionUnit parseFromAttrs(TypedArray a, int attrId) {
        return parseFromAttrs(a, attrId, null);
    }

    /**
     * A missing attribute returns a unit built from defV when one is given, otherwise null. A
     * present string is handed to DimensionUnit's string parser.
     */
    public static DimensionUnit parseFromAttrs(TypedArray a, int attrId, Float defV) {
        String value = a.getString(attrId);

        if (value == null) {
            if (defV != null) {
                return new DimensionUnit(defV);
            } else {
                return null;
            }
        }

        return new DimensionUnit(value);
    }

    /**
     * Follows the getFocusedChild chain down from the view and returns the first view that itself
     * holds focus. Returns null when the chain ends without one.
     */
    public static View getDeepestFocusedChild(View view) {
        while (view != null) {
            if (view.isFocused()) {
                return view;
            }

            if (view instanceof ViewGroup) {
                view = ((ViewGroup) view).getFocusedChild();
            } else {
                view = null;
            }
        }

        return null;
    }

    /**
     * Converts point from myRoot-relative to screen coordinates by adding myRoot's on-screen
     * offset, then tests it against viewToHit's on-screen bounds. The passed PointF is modified in
     * place, and the comparisons are strict, so points on an edge count as outside.
     */
    public static boolean isPointInsideView(View myRoot, PointF point, View viewToHit) {
        int[] location = new int[]{0, 0};
        int[] location2 = new int[]{0, 0};

        viewToHit.getLocationOnScreen(location);
        myRoot.getLocationOnScreen(location2);

        point.x = point.x + location2[0];
        point.y = point.y + location2[1];

        return point.x > location[0] &&
                point.x < location[0] + viewToHit.getWidth() &&
                point.y > location[1] &&
                point.y < location[1] + viewToHit.getHeight();
    }

    /**
     * Only the vertical band is tested. point.y is compared as given, without offsetting, against
     * viewToHit's on-screen top and bottom. Edges are excluded.
     */
    public static boolean isPointOnSameLevelAs(View myRoot, PointF point, View viewToHit) {
        int[] location = new int[]{0, 0};
        int[] location2 = new int[]{0, 0};

        viewToHit.getLocationOnScreen(location);
        myRoot.getLocationOnScreen(location2);

        return point.y > location[1] &&
                point.y < location[1] + viewToHit.getHeight();
    }

    /**
     * Chooses the target field: first the registered edit text with id afterId on the current
     * screen, otherwise the deepest focused view under the manager's root if it is an EditText.
     * Nothing happens when neither is found.
     */
    public static void showKeyboardIfAble(ScreenManager screenManager, String afterId) {
        EditText editText = null;

        if (afterId != null) {
            Screen screen = screenManager.getScreen(null);

            if (screen != null) {
                // The registry entry is cast to IEditText without a check, so afterId must name a
                // view that implements it.
                IEditText iET = (IEditText) screen.getRegistry().get(afterId);
                editText = iET.getPercentEditText();
            }
        }

        if (editText == null) {
            View focusedChild = getDeepestFocusedChild(screenManager.getRoot());

            if (focusedChild != null && focusedChild instanceof EditText) {
                editText = (EditText) focusedChild;
            }
        }

        if (editText != null) {
            UIUtils.showKeyboardForced(editText);
        }
    }

    /**
     * Focus is requested before the soft input is shown. Without an input method service the
     * method only focuses.
     */
    public static void showKeyboardForced(EditText editText) {
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        // Toggling with SHOW_FORCED and then calling showSoftInput both ask for the keyboard, so
        // it opens even when the system would not show it implicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Uses the view's window token, so the view must be attached for the request to reach its
     * window.
     */
    public static void hideKeyboardForced(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces the color layer with fully transparent black. The image and effect layers are left
     * as they are.
     */
    public static void removeBackground(View view) {
        setBackgroundColor(view, new Shade("#00000000"));
    }

    /**
     * Writes only the image layer of the managed background, then invalidates so the change is
     * drawn.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        LayerDrawable layerDrawable = getBackgroundLayer(view);
        layerDrawable.setDrawableByLayerId(R.id.layer_background_img, drawable);
        layerDrawable.invalidateSelf();
    }

    /**
     * The color layer type follows the image layer: when the image is a GradientDrawable, an
     * OutlinelessDrawable is used, otherwise a plain ColorDrawable.
     */
    public static void setBackgroundColor(View view, Shade color) {
        LayerDrawable layerDrawable = getBackgroundLayer(view);
        Drawable background = layerDrawable.findDrawableByLayerId(R.id.layer_background_img);
        Drawable colorDrawable;

        if (background instanceof GradientDrawable) {
            colorDrawable = new OutlinelessDrawable(color.getDec());
        } else {
            colorDrawable = new ColorDrawable(color.getDec());
        }

        layerDrawable.setDrawableByLayerId(R.id.layer_background_color, colorDrawable);
        layerDrawable.invalidateSelf();
    }

    /**
     * Bordered views keep their own background color in their border helper. Other views read it
     * from the color layer, which is cast to ColorDrawable.
     */
    public static Shade getBackgroundColor(View view) {
        if (view instanceof Bordered) {
            return ((Bordered) view).getBorderHelper().getBackgroundColor();
        }

        LayerDrawable layerDrawable = getBackgroundLayer(view);
        ColorDrawable colorDrawable = ((ColorDrawable) layerDrawable.findDrawableByLayerId(R.id.layer_background_color));

        return new Shade(colorDrawable.getColor());
    }

    /**
     * Writes the effect layer only. Unlike the other layer setters it does not invalidate the
     * drawable.
     */
    public static void setViewEffect(View view, Drawable drawable) {
        LayerDrawable layerDrawable = getBackgroundLayer(view);
        layerDrawable.setDrawableByLayerId(R.id.layer_effect, drawable);
    }

    /**
     * Expands corner radii in place to exactly eight entries. One value is repeated eight times.
     * Two values [w, h] become w,h,w,h,w,h,w,h. Four values [a, b, c, d] become a,a,b,b,c,c,d,d.
     * Eight are left unchanged.
     */
    public static void normalizeCornerRadius(List<DimensionUnit> radiuses) {
        switch (radiuses.size()) {
            case 0: {
                for (int i = 0; i < 8; i++) {
                    radiuses.add(new DimensionUnit(0f));
                }
                break;
            }
            // The original instance stays at index 0 and seven quiet clones follow it, so later
            // changes to one entry do not affect the others.
            case 1: {
                DimensionUnit dim = radiuses.get(0);

                for (int i = 0; i < 7; i++) {
                    radiuses.add(dim.quietClone());
                }
                break;
            }
            case 2: {
                DimensionUnit widthR = radiuses.get(0);
                DimensionUnit heightR = radiuses.get(1);

                for (int i = 0; i < 3; i++) {
                    radiuses.add(widthR.quietClone());
                    radiuses.add(heightR.quietClone());
                }
                break;
            }
            // Every entry is replaced by two clones. The list is rebuilt through a temporary list,
            // because adding while iterating over it would throw.
            case 4: {
                List<DimensionUnit> tmp = new ArrayList<>();

                for (DimensionUnit dim : radiuses) {
                    tmp.add(dim.quietClone());
                    tmp.add(dim.quietClone());
                }

                radiuses.clear();
                radiuses.addAll(tmp);

                break;
            }
            case 8: {
                //Nothing to do
                break;
            }
            // Other sizes, such as 3 or 5, are reported and left unchanged, so the final size
            // check also fails for them.
            default: {
                Assertions.fail("Unpredictable radius list: " + LogUtils.listToReadable(radiuses));
            }
        }

        Assertions.assertEqualInts(radiuses.size(), 8);
    }

    /**
     * Returns the view's top-left corner in its parent's coordinates, or (0, 0) when the view is
     * detached. The parent must be a ViewGroup.
     */
    public static PointF getPixelPositionInParent(View view) {
        if (view.getParent() == null) {
            return new PointF();
        }

        Rect rect = new Rect();
        // The drawing rect includes the view's own scroll offset. Offsetting it into the parent
        // adds the view's position and the intervening transforms handled by
        // offsetDescendantRectToMyCoords.
        view.getDrawingRect(rect);

        ViewGroup parent = (ViewGroup) view.getParent();
        parent.offsetDescendantRectToMyCoords(view, rect);

        return new PointF(rect.left, rect.top);
    }

    /**
     * Eight uppercase hex digits as ARGB. For example 0xFF112233 gives "#FF112233", and -1 gives
     * "#FFFFFFFF", because %X formats the int's bits as unsigned.
     */
    public static String hexFromDec(int dec) {
        return String.format("#%08X", dec);
    }

    /**
     * Assumes the parent is a View whose layout params are PercentParams. Otherwise the cast
     * throws.
     */
    public static PercentParams getParentParams(View view) {
        return ((PercentParams) ((View) view.getParent()).getLayoutParams());
    }

    /**
     * True when either explicit layout dimension is positive. MATCH_PARENT, WRAP_CONTENT or zero
     * on both axes counts as not laid out.
     */
    public static boolean isViewLayouted(View view) {
        if (view.getLayoutParams() == null) {
            return false;
        }

        return view.getLayoutParams().width > 0 || view.getLayoutParams().height > 0;
    }

    /**
     * Enlarges the text view's percent size when the text needs more room than the measured view.
     * Height scales by the last line's bottom over the view height, and width by the single-line
     * text width over the view width. For example a 40 px view whose last line ends at 60 px has
     * its percent height multiplied by 1.5.
     */
    public static void stretchTextView(TextView textView, boolean hasComplexStructure) {
        float viewWidth = textView.getMeasuredWidth();
        float viewHeight = textView.getMeasuredHeight();
        Rect bounds = new Rect();
        // The bottom of the last line is the total text height. With no lines, getLineCount() - 1
        // is -1.
        int lastLineBottom = textView.getLineCount() - 1;
        textView.getLineBounds(lastLineBottom, bounds);
        float lineHeight = bounds.bottom;
        float lineWidth = 0;

        if (!hasComplexStructure) {
            lineWidth = textView.getPaint().measureText(String.valueOf(textView.getText()));
        }

        // A non-empty text whose last line ends at 0 has not been laid out yet, so the measurement
        // is retried on the next message loop pass. The layout params are still reassigned below
        // in that pass.
        if (textView.getText().length() > 0 && lineHeight == 0) {
            textView.post(() -> {
                stretchTextView(textView, hasComplexStructure);
            });
        } else {
            setBackgroundColor(textView, new Shade(Color.TRANSPARENT));
        }

        PercentParams layoutParams = ((PercentParams) textView.getLayoutParams());

        // Each axis is scaled only when the view already has a positive measured size and the text
        // exceeds it.
        if (lineHeight > viewHeight && viewHeight > 0) {
            layoutParams.percent().percent_height.size *= lineHeight / viewHeight;
        }

        if (lineWidth > viewWidth && viewWidth > 0) {
            layoutParams.percent().percent_width.size *= lineWidth / viewWidth;
        }

        textView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
    }

    /**
     * Returns a pixel font size for a helper box. The size starts from fontSize resolved against
     * helperHeight. With the complex flag set, the size is shrunk so the widest space-separated
     * word fits helperWidth. Otherwise it is capped at 75% of helperHeight. A 0 by 0 box returns
     * 0.
     */
    public static float calcFontSizeForStretch(TextView textView, DimensionUnit fontSize, float helperWidth, float helperHeight, boolean hasComplexStructure) {
        String text = textView.getText().toString();
        TextPaint textPaint = new TextPaint(textView.getPaint());

        if (helperWidth == 0f && helperHeight == 0f) {
            return 0f;
        }

        // getSizeInPixel receives helperHeight as the base, so percent font sizes are taken as a
        // share of the box height.
        float textSize = fontSize.getSizeInPixel(textView.getContext(), helperHeight);

        textPaint.setTextSize(textSize);

        // Text containing Han or Thai characters is left at its base size, because it is not split
        // at spaces.
        if (hasComplexStructure) {
            String regexpThai = "\\p{script=Thai}";
            String regexpChinese = "\\p{script=Han}";
            String[] regExpsList = new String[]{regexpChinese, regexpThai};
            boolean isComplexStructure = false;

            for (String regExp : regExpsList) {
                isComplexStructure = Pattern.compile(regExp).matcher(text).find();

                if (isComplexStructure) {
                    break;
                }
            }

            float maxTextWidthWithFontSize = 0;

            if (!isComplexStructure) {
                for (String oneWord : text.split(" ")) {
                    float wordWidth = textPaint.measureText(oneWord);

                    if (wordWidth > maxTextWidthWithFontSize) {
                        maxTextWidthWithFontSize = wordWidth;
                    }
                }

                // Example: size 40, helperWidth 200 and widest word 250 gives 40 * (200 / 250 *
                // 0.99) = 31.68. The 0.99 keeps the word just under the width.
                if (maxTextWidthWithFontSize > helperWidth) {
                    textSize = (float) ((textSize) * (helperWidth / maxTextWidthWithFontSize * 0.99));
                }
            }
        } else {
            // Example: helperHeight 60 caps a 50 px size to 45.
            if (textSize > helperHeight * .75f) {
                textSize = helperHeight * .75f;
            }
        }

        return textSize;
    }

    /**
     * Returns a font size where baseTextSize is a percent of the measured height. Ellipsized text
     * keeps that size. Single-line text is fitted by width and 75% of height. Multi-line text is
     * fitted by its longest word, or capped at 75% height. Dash-wrapped, non-multiline text is
     * shrunk until the wrapped lines fit. A 0 by 0 view returns 0.
     */
    public static float calculateFontSizeLegacy(TextView textView, float baseTextSize, boolean isMultiline, boolean hasWordsWrapWithDash) {
        float helperHeight = textView.getMeasuredHeight();
        float viewWidth = textView.getMeasuredWidth();
        float viewHeight = helperHeight;
        boolean isEllipsize = textView.getEllipsize() == TextUtils.TruncateAt.END;
        String text = textView.getText().toString();
        TextPaint textPaint = new TextPaint(textView.getPaint());

        if (viewWidth == 0f && viewHeight == 0f) {
            return 0f;
        }

        // Example: baseTextSize 50 in an 80 px tall view gives 40 px.
        float textSize = (baseTextSize * helperHeight) / 100;

        textPaint.setTextSize(textSize);

        // With END ellipsizing, overflow is cut off, so no fitting is done.
        if (isEllipsize) {
            return textSize;
        }

        if (isMultiline || hasWordsWrapWithDash) {
            if (!isMultiline) {
                // Shrink the line height until the wrapped lines fit into the view height
                Rect bounds = new Rect();
                String longest = text;
                textPaint.getTextBounds(longest, 0, longest.length(), bounds);
                // Greedy line wrapping at the start size. The number of lines it returns, together
                // with the full text's bounds height as one line, estimates the text block height.
                List<String> list = splitWordsIntoStringsThatFit(text, viewWidth, textPaint);
                float linesCount = list.size();
                float startA = viewWidth;
                float startHeightA = bounds.height();
                float resultHeight;

                // Each pass compares the estimated height to the view height. On the first pass
                // startA equals viewWidth, so y is 1 and y3 is 2. When the overflow ratio x
                // exceeds y3, the line height and line count are both divided by y3. Otherwise
                // both startA and the line height are divided by x, which brings the estimate down
                // to the view height and ends the loop.
                while (true) {
                    resultHeight = linesCount * startHeightA;

                    if (resultHeight > viewHeight) {
                        float x = resultHeight / viewHeight;
                        float y = viewWidth / startA;
                        float y2 = y + 1;
                        float y3 = y2 / y;
                        if ((y2 / y) < (resultHeight / viewHeight)) {
                            startHeightA = startHeightA / y3;
                            linesCount /= y3;

                            // After dividing, a line count with a fractional part above 0.1 rounds
                            // up, so 2.5 lines become 3 and 2.05 becomes 2.
                            double fraction = linesCount - (int) linesCount;

                            if (fraction > 0.1) {
                                linesCount = (int) (linesCount + 1);
                            } else {
                                linesCount = (int) linesCount;
                            }

                            startA = viewWidth;
                            continue;
                        }
                        startA /= x;
                        startHeightA /= x;
                    } else {
                        break;
                    }

                }

                // The shrink factor of the line height is applied to the start size, with 5%
                // margin. A line height halved from 20 to 10 turns 40 px into 40 * 0.5 * 0.95 =
                // 19.
                return textSize * (startHeightA / bounds.height() * 0.95f);
            } else {
                // Multi-line with dash wrapping fits the widest space-separated word to the view
                // width, using the same rule as calcFontSizeForStretch. Han or Thai text is not
                // resized.
                if (hasWordsWrapWithDash) {
                    String regexpThai = "\\p{script=Thai}";
                    String regexpChinese = "\\p{script=Han}";
                    String[] regExpsList = new String[]{regexpChinese, regexpThai};
                    boolean isComplexStructure = false;

                    for (String regExp : regExpsList) {
                        isComplexStructure = Pattern.compile(regExp).matcher(text).find();

                        if (isComplexStructure) {
                            break;
                        }
                    }

                    float maxTextWidthWithFontSize = 0;

                    if (!isComplexStructure) {
                        for (String oneWord : text.split(" ")) {
                            float wordWidth = textPaint.measureText(oneWord);

                            if (wordWidth > maxTextWidthWithFontSize) {
                                maxTextWidthWithFontSize = wordWidth;
                            }
                        }

                        if (maxTextWidthWithFontSize > viewWidth) {
                            textSize = (float) ((textSize) * (viewWidth / maxTextWidthWithFontSize * 0.99));
                        }
                    }
                } else {
                    // Multi-line without dash wrapping only applies the 75% height cap.
                    textSize = Math.min(textSize, viewHeight * .75f);
                }
            }

            return textSize;
        } else {
            StaticLayout layout = new StaticLayout(textView.getText(), textPaint, 10000, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // The 1.1 factor reserves 10% of the width as margin. Example: 200 px of text in a 180
            // px view becomes 220, so a size of 40 scales to 40 * 180 / 220, about 32.7.
            float longTextWidth = 1.1f * layout.getLineWidth(0);

            if (longTextWidth > viewWidth) {
                textSize = textSize * (viewWidth / longTextWidth);
            }

            textSize = Math.min(textSize, viewHeight * .75f);
            return textSize;
        }
    }

    /**
     * Fits a given pixel size onto one line. Example: size 40 with a natural width of 300 becomes
     * 330 with the 10% margin. In a 220 by 30 view this scales to about 26.7, then the 75% height
     * cap of 22.5 wins. A 0 by 0 view returns 0.
     */
    public static float calcFontSizeForSingleLine(TextView textView, float size) {
        float viewWidth = textView.getMeasuredWidth();
        float viewHeight = textView.getMeasuredHeight();
        float textSize = size;
        TextPaint textPaint = new TextPaint(textView.getPaint());

        if (viewWidth == 0f && viewHeight == 0f) {
            return 0f;
        }

        textPaint.setTextSize(textSize);

        StaticLayout layout = new StaticLayout(textView.getText(), textPaint, 10000, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textWidth = 1.1f * layout.getLineWidth(0);

        if (textWidth > viewWidth) {
            textSize = textSize * (viewWidth / textWidth);
        }

        return textSize > viewHeight * .75f ? viewHeight * .75f : textSize;
    }

    /**
     * Passes the display text to the callback synchronously, either as HTML spans or as a plain
     * string.
     */
    public static void prepareText(View view, String text, Action1<CharSequence> callback) {
        // The presence of any '<' together with any '>' counts as markup, even when they are not a
        // real tag.
        boolean isHtml = text.contains("<") && text.contains(">");

        if (isHtml) {
            // Link and click tags make the IText linkify itself before the spans are delivered.
            if ((text.contains("<a") || text.contains("<click")) && view instanceof IText) {
                ((IText) view).linkify();
            }

            callback.call(spannedFromHtml(text));

            return;
        }

        String result;

        // Plain text has only &lt; and &gt; unescaped; other entities pass through.
        if (text.contains("&lt;") || text.contains("&gt;")) {
            result = text.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        } else {
            result = text;
        }

        callback.call(result);
    }

    /**
     * Rewrites custom tags into HTML that HtmlCompat understands, then parses it in legacy mode
     * with ClickableTagHandler as the tag handler.
     */
    public static Spanned spannedFromHtml(String text) {
        // Example: "<color FF0000>hi</color>" becomes "<font color=#FF0000>hi</font>", and
        // "<bgcolor 00FF00>" becomes a span with that background color. Only word characters are
        // captured, so the color must be a bare hex word. Newlines become <br>, because HTML
        // parsing would collapse them.
        text = text.replaceAll("<color\\s+(\\w+)>", "<font color=#$1>")
                .replaceAll("<\\/\\s*color>", "</font>")
                .replaceAll("<bgcolor\\s+(\\w+)>", "<span style=\"background-color:#$1\">")
                .replaceAll("<\\/\\s*bgcolor>", "</span>")
                .replaceAll("\n", "<br>");

        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY, null, new ClickableTagHandler());
    }

    /**
     * Sizes and offsets the parent so its content shows a screenWidth by screenHeight region
     * according to zoomType. Results are computed in content pixels, turned into percents of the
     * content's layout size, and written as percent width, height and margins on the parent.
     */
    public static void repositionView(View parent, View content, String zoomType, DimensionUnit referencePointX, DimensionUnit referencePointY, ViewPort viewPort,
                                      float percentOfResultDefaultSize, int screenWidth, int screenHeight) {
        // Nothing is done unless the content has a positive explicit layout width or height.
        if (content.getLayoutParams().width <= 0 && content.getLayoutParams().height <= 0) {
            return;
        }

        Context context = parent.getContext();
        float startW, startH, resultW, resultH, resultX, resultY;

        // A measure spec of 0 makes getContentW skip the spec step and use the layout size, then
        // the measured size, then the screen size, minus padding.
        startW = getContentW(content, 0);
        resultW = startW;

        startH = getContentH(content, 0);
        resultH = startH;

        resultX = 0;
        resultY = 0;

        // "noScale" and "center" discard any passed viewport. "clipToFit" builds a new one. Any
        // other value keeps the viewport argument, which may be null.
        switch (zoomType) {
            case "noScale": {
                // Centers the screen region inside the content without scaling. Content 1000 wide
                // on an 800 wide screen gives resultX 100 and resultW 800.
                resultX = (startW - screenWidth) / 2;
                resultY = (startH - screenHeight) / 2;

                resultW = screenWidth;
                resultH = screenHeight;

                viewPort = null;

                break;
            }
            case "center": {
                // Uses the smaller content-to-screen ratio so the screen region fits inside the
                // content on both axes. The reference points then place it within the remaining
                // slack.
                float scale = Math.min(startW / screenWidth, startH / screenHeight);

                resultW = screenWidth * scale;
                resultH = screenHeight * scale;

                resultX = referencePointX.getSizeInPixel(context, startW - resultW);
                resultY = referencePointY.getSizeInPixel(context, startH - resultH);

                viewPort = null;

                break;
            }
            case "clipToFit": {
                float startWidthToStartHeightRelation = startW / startH;
                float endWidthToEndHeightRelation = screenWidth / (float) screenHeight;

                // When the screen is relatively wider than the content, the viewport spans the
                // full screen height and its width keeps the content's aspect. For example, 1000
                // by 500 content on 900 by 300 gives a viewport width of 600, and the x reference
                // point places it within the leftover 300. Otherwise the same is done along the
                // vertical axis.
                if (endWidthToEndHeightRelation > startWidthToStartHeightRelation) {
                    float viewPortW = startW / (startH / screenHeight);
                    float viewPortX = referencePointX.getSizeInPixel(context, screenWidth - viewPortW);

                    viewPort = new ViewPort(viewPortX, 0f, viewPortW, (float) screenHeight);
                } else {
                    float viewPortH = startH / (startW / screenWidth);
                    float viewPortY = referencePointY.getSizeInPixel(context, screenHeight - viewPortH);

                    viewPort = new ViewPort(0f, viewPortY, (float) screenWidth, viewPortH);
                }

                break;
            }
            default: {
                break;
            }
        }

        // A viewport maps a sub-rectangle of screen space onto the content. The scale is content
        // size over viewport size, and its top-left is shifted to the origin.
        if (viewPort != null) {
            float viewPortResultScaleX = startW / viewPort.width();
            float viewPortResultScaleY = startH / viewPort.height();

            resultW = screenWidth * viewPortResultScaleX;
            resultH = screenHeight * viewPortResultScaleY;

            resultX = viewPort.left * -1 * viewPortResultScaleX;
            resultY = viewPort.top * -1 * viewPortResultScaleY;
        }

        // Converts to percents of the content's layout size. For example resultW 800 against width
        // 1000 gives 80, and resultX 100 gives 10.
        float resultWith100PercentRelation = resultW * 100 / content.getLayoutParams().width;
        float resultHeightWith100PercentRelation = resultH * 100 / content.getLayoutParams().height;

        float resultXPercent = resultX * 100 / content.getLayoutParams().width;
        float resultYPercent = resultY * 100 / content.getLayoutParams().height;

        // Only percentOfResultDefaultSize percent of the result is applied as size, and half of
        // the remainder is added to each margin. For example 80% width at 50 gives 40 wide, with
        // an X margin of 10 + 40 / 2 = 30.
        float defaultProjectWDimension = resultWith100PercentRelation * percentOfResultDefaultSize / 100;
        float defaultProjectHDimension = resultHeightWith100PercentRelation * percentOfResultDefaultSize / 100;

        float screenW = resultWith100PercentRelation - defaultProjectWDimension;
        float screenH = resultHeightWith100PercentRelation - defaultProjectHDimension;

        updateLayoutParams(parent, new DimensionUnit(defaultProjectWDimension),
                new DimensionUnit(defaultProjectHDimension),
                new DimensionUnit(resultXPercent + screenW / 2),
                new DimensionUnit(resultYPercent + screenH / 2));
    }

    /**
     * Null alignments fall back to the values last stored in the view's tags, and the result is
     * stored back. A caller can then change one axis without losing the other.
     */
    public static void applyTextGravity(IText textView, String newHorizontalAlign, String newVerticalAlign) {
        String verticalAlign = newVerticalAlign;
        String horizontalAlign = newHorizontalAlign;

        if (horizontalAlign == null && textView.getTag(R.integer.horizontal_align) != null) {
            horizontalAlign = (String) textView.getTag(R.integer.horizontal_align);
        }

        if (verticalAlign == null && textView.getTag(R.integer.vertical_align) != null) {
            verticalAlign = (String) textView.getTag(R.integer.vertical_align);
        }

        textView.setTag(R.integer.horizontal_align, horizontalAlign);
        textView.setTag(R.integer.vertical_align, verticalAlign);

        int textGravity = createTextGravityAlignNames(horizontalAlign, verticalAlign);

        textView.setTextGravity(textGravity);
    }

    /**
     * Builds text gravity from alignment names. Horizontal null or "center" gives
     * CENTER_HORIZONTAL, "left" and "justify" give START, "right" gives END, and any other name
     * gives NO_GRAVITY. Vertical null or "middle" adds CENTER_VERTICAL, "top" adds TOP, "bottom"
     * adds BOTTOM, and other names add nothing. For example "right" with "top" gives END | TOP.
     */
    public static int createTextGravityAlignNames(String horizontalAlign, String verticalAlign) {
        int textGravity = Gravity.CENTER_HORIZONTAL;

        if (horizontalAlign != null && !horizontalAlign.equals("center")) {
            if (horizontalAlign.equals("left") || horizontalAlign.equals("justify")) {
                textGravity = Gravity.START;
            } else if (horizontalAlign.equals("right")) {
                textGravity = Gravity.END;
            } else {
                textGravity = Gravity.NO_GRAVITY;
            }
        }

        if (verticalAlign == null || verticalAlign.equals("middle")) {
            textGravity |= Gravity.CENTER_VERTICAL;
        } else if (verticalAlign.equals("top")) {
            textGravity |= Gravity.TOP;
        } else if (verticalAlign.equals("bottom")) {
            textGravity |= Gravity.BOTTOM;
        }

        return textGravity;
    }

    /**
     * Same as the three-argument version with no style, which becomes "regular".
     */
    public static Typeface createTypeface(Context c, String fontFamily) {
        return createTypeface(c, fontFamily, null);
    }

    /**
     * Empty family becomes "sans-serif" and empty style becomes "regular".
     */
    public static Typeface createTypeface(Context c, String fontFamily, String textStyle) {
        String fontFamilyWithStyle;

        if (TextUtils.isEmpty(fontFamily)) {
            fontFamily = "sans-serif";
        }

        if (TextUtils.isEmpty(textStyle)) {
            textStyle = "regular";
        }

        // The first matching keyword wins, in the order thin, light, regular, medium, bold, black.
        // "bolditalic" gives the "-bold" suffix, and a style with none of these keywords, such as
        // "italic" alone, keeps the bare family.
        if (textStyle.contains("thin")) {
            fontFamilyWithStyle = fontFamily + "-thin";
        } else if (textStyle.contains("light")) {
            fontFamilyWithStyle = fontFamily + "-light";
        } else if (textStyle.contains("regular")) {
            fontFamilyWithStyle = fontFamily + "-regular";
        } else if (textStyle.contains("medium")) {
            fontFamilyWithStyle = fontFamily + "-medium";
        } else if (textStyle.contains("bold")) {
            fontFamilyWithStyle = fontFamily + "-bold";
        } else if (textStyle.contains("black")) {
            fontFamilyWithStyle = fontFamily + "-black";
        } else {
            fontFamilyWithStyle = fontFamily;
        }

        Typeface mTypeface;

        // Names containing sans, serif, roboto or monospace go to the system font lookup with the
        // bold and italic bits from getStyle. Others load an asset, for example family "myfont"
        // with style "bold" loads "myfont-bold.ttf".
        if (fontFamilyWithStyle.contains("sans") || fontFamilyWithStyle.contains("serif") || fontFamilyWithStyle.contains("roboto") || fontFamilyWithStyle.contains("monospace")) {
            mTypeface = Typeface.create(fontFamilyWithStyle, getStyle(textStyle));
        } else {
            // createFromAsset throws a RuntimeException when the asset is missing. That case is
            // logged and falls back to sans-serif with the same style bits.
            try {
                mTypeface = Typeface.createFromAsset(c.getAssets(), String.format(TYPEFACE_PATH, fontFamilyWithStyle));
            } catch (RuntimeException e) {
                Timber.e("Cannot find the font %s", fontFamilyWithStyle);
                mTypeface = Typeface.create("sans-serif", getStyle(textStyle));
            }
        }

        return mTypeface;
    }

    /**
     * Only the bold and italic keywords affect the style. "bolditalic" sets both bits, and null or
     * any other text gives NORMAL.
     */
    public static int getStyle(String textStyle) {
        int style = Typeface.NORMAL;

        if (textStyle == null) {
            textStyle = "regular";
        }

        if (textStyle.contains("bold")) {
            style |= Typeface.BOLD;
        }

        if (textStyle.contains("italic")) {
            style |= Typeface.ITALIC;
        }

        return style;
    }

    /**
     * Display size with the status bar height subtracted from the height. The status bar height
     * comes from the platform's status_bar_height dimen and counts as 0 when that resource is not
     * found.
     */
    public static Point getActualScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return new Point(width, height - statusBarHeight);
    }

    /**
     * Expresses dp as a percent of baseLength minus percentPx scaled by density. Example: density
     * 2, base 1000 px, percentPx 100 gives 800 px usable. Then 40 dp is 80 px, which is 10. The
     * result is truncated to an int.
     */
    private static int percentFromDp(Context context, int dp, int percentPx, int baseLength) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int actualLengthPercentPixels = (int) (baseLength - percentPx * metrics.density);

        return (int) (((dp * metrics.density) / actualLengthPercentPixels) * 100);
    }

    /**
     * Uses the full display height in pixels as the base. limitPercent is passed on as the amount
     * scaled by density and subtracted.
     */
    public static int percentHeightFromDp(Context context, int dp, int limitPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int baseLengthPixels = metrics.heightPixels;

        return percentFromDp(context, dp, limitPercent, baseLengthPixels);
    }

    /**
     * Width counterpart, using the full display width in pixels as the base.
     */
    public static int percentWidthFromDp(Context context, int dp, int limitPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int baseLengthPixels = metrics.widthPixels;

        return percentFromDp(context, dp, limitPercent, baseLengthPixels);
    }

    /**
     * Replaces percent width, height, left margin and top margin, then reassigns the params so a
     * new layout pass is requested.
     */
    public static void updateLayoutParams(View view, DimensionUnit width, DimensionUnit height, DimensionUnit marginX, DimensionUnit marginY) {
        PercentParams params;

        // Params that are not PercentFrameLayout.LayoutParams are replaced by new ones from the
        // factory, and a warning names the view.
        if (view.getLayoutParams() instanceof PercentFrameLayout.LayoutParams) {
            params = (PercentParams) view.getLayoutParams();
        } else {
            Timber.w("Layout params created via updateLayoutParams() method!\n %s %s %s",
                    view.getClass().getSimpleName(), view.getTag(R.integer.view_id), view.getId());

            params = PercentParamsFactory.createForChild(view);
        }

        params.percent().percent_width = width;
        params.percent().percent_height = height;
        params.percent().margin_left = marginX;
        params.percent().margin_top = marginY;

        view.setLayoutParams((ViewGroup.LayoutParams) params);
    }

    /**
     * Greedy line breaking: words separated by whitespace are packed into lines narrower than
     * pixelWidth. A word at least that wide is first cut into character chunks. The last partial
     * line is appended at the end.
     */
    private static List<String> splitWordsIntoStringsThatFit(String text, float pixelWidth, Paint paint) {
        ArrayList<String> toReturn = new ArrayList<>();
        ArrayList<String> tempStringToLookAt = new ArrayList<>();
        String[] words = text.split("\\s");

        for (String word : words) {
            float width = paint.measureText(word, 0, word.length());

            if (width < pixelWidth) {
                processFitChunk(pixelWidth, paint, toReturn, tempStringToLookAt, word);
            } else {
                List<String> substrings = splitIntoStringsThatFit(word, pixelWidth, paint);

                for (String substr : substrings) {
                    processFitChunk(pixelWidth, paint, toReturn, tempStringToLookAt, substr);
                }
            }
        }

        // Without this step, the words collected after the last line break would be lost.
        if (!tempStringToLookAt.isEmpty()) {
            toReturn.add(TextUtils.join(" ", tempStringToLookAt));
        }

        return toReturn;
    }

    /**
     * Cuts a word into consecutive pieces narrower than pixelWidth. The prefix grows one character
     * at a time, and when it reaches the width a piece ending one character earlier is emitted.
     * Empty or already-fitting words are returned whole.
     */
    private static List<String> splitIntoStringsThatFit(String wordToSplit, float pixelWidth, Paint paint) {
        if (TextUtils.isEmpty(wordToSplit)) {
            return Arrays.asList(wordToSplit);
        }

        if (paint.measureText(wordToSplit) <= pixelWidth) {
            return Arrays.asList(wordToSplit);
        }

        int currPos = 0;
        List<String> toReturn = new ArrayList<>();

        for (int i = 1; i <= wordToSplit.length(); i++) {
            String expand = wordToSplit.substring(currPos, i);
            float newWidth = paint.measureText(expand, 0, expand.length());

            // Example: if each character is 10 px and pixelWidth is 35, "abcdefg" reaches 40 at
            // "abcd" and emits "abc". It then emits "def", and the final step adds "g".
            if (newWidth >= pixelWidth) {
                toReturn.add(wordToSplit.substring(currPos, i - 1));
                currPos = i - 1;
            }

            if (i == wordToSplit.length()) {
                toReturn.add(wordToSplit.substring(currPos, i));
            }
        }

        return toReturn;
    }

    /**
     * Appends str to the pending line. When the joined line reaches pixelWidth, the pending line
     * without str is flushed to the output, and a new line starts with str.
     */
    private static void processFitChunk(float pixelWidth, Paint paint, ArrayList<String> toReturn, ArrayList<String> tempStringToLookAt, String str) {
        tempStringToLookAt.add(str);
        float attemptedWidth = paint.measureText(TextUtils.join(" ", tempStringToLookAt), 0, TextUtils.join(" ", tempStringToLookAt).length());

        if (attemptedWidth >= pixelWidth) {
            tempStringToLookAt.remove(tempStringToLookAt.size() - 1);
            toReturn.add(TextUtils.join(" ", tempStringToLookAt));
            tempStringToLookAt.clear();
            tempStringToLookAt.add(str);
        }
    }

    /**
     * Any background that is not a LayerDrawable, including none, is replaced by a new drawable
     * from the managed_layers resource. The layer setters above depend on its image, color and
     * effect layer ids.
     */
    private static LayerDrawable getBackgroundLayer(View view) {
        if (view.getBackground() == null || !(view.getBackground() instanceof LayerDrawable)) {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.managed_layers).getConstantState().newDrawable());
        }

        return (LayerDrawable) view.getBackground();
    }

    /**
     * Each call returns a new one-element state set, so callers may change the array.
     */
    public static int[] checkedState() {
        return new int[]{android.R.attr.state_checked};
    }

    public static int[] enabledState() {
        return new int[]{android.R.attr.state_enabled};
    }

    public static int[] selectedState() {
        return new int[]{android.R.attr.state_selected};
    }
}
