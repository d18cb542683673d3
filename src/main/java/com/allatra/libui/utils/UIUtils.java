/*
 * Static helpers that an Android percent-layout UI layer uses to adjust system bars, compute
 * sizes, margins and pivots from PercentParams, install listener proxies, manage layered
 * backgrounds, and prepare and fit text. Per-view state lives in view tags keyed by R.integer ids:
 * the owning Screen, each listener proxy, and the last text alignment values. Repeated calls reuse
 * what an earlier call stored in those tags. Every background setter writes, by layer id, into one
 * LayerDrawable per view, which getBackgroundLayer installs on first use. The three font-size
 * calculators return 0 while measured width and height are both 0, so they need a measure pass
 * first.
 */
package com.allatra.libui.utils;

import android.annotation.SuppressLint;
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
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.HtmlCompat;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.listenerproxy.OnClickProxy;
import com.allatra.commons.utils.listenerproxy.OnFocusProxy;
import com.allatra.commons.utils.listenerproxy.OnLongClickProxy;
import com.allatra.libui.R;
import com.allatra.libui.actions.interpolators.InterpolatorData;
import com.allatra.libui.bridge.pojo.StatusBarPojo;
import com.allatra.libui.drawables.OutlinelessDrawable;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.screenmanager.ScreenManager;
import com.allatra.libui.views.border.Bordered;
import com.allatra.libui.views.framelayout.PercentFrameLayout;
import com.allatra.libui.views.gestures.GestureProxy;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsFactory;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;
import com.allatra.libui.views.view.ViewPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import rx.functions.Action1;

import timber.log.Timber;

public class UIUtils {

    /**
     * Format for asset font paths in createTypefaceByName: the font name plus a .ttf extension,
     * resolved against the assets root, so "Title" becomes "Title.ttf".
     */
    private static final String TYPEFACE_PATH = "%s.ttf";

    public static void enableImmersive(Activity activity) {
        // Immersive sticky mode exists only from KitKat (API 19), so older devices are left
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing the flag in leaves the value unchanged only when the sticky bit is already set.
        boolean isImmersiveStickyEnabled = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions;
        if (isImmersiveStickyEnabled) {
            // It is already full screen; no change is necessary.
            return;
        }
        // The sticky bit is known to be clear at this point, so the XOR below sets it, alongside
        // the hide-navigation bit set here.
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Starts from the decor view's current flags, so bits set elsewhere, such as the light
        // status bar bit, are kept.
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Returns the margin that centers the child side inside the parent side, in the child's unit.
     * For percent it is (100 - size) / 2, so a 60% child gets a 20% margin. Absolute units use the
     * parent in the same unit: a 100dp child in a 300dp parent gives (300 - 100) / 2 = 100dp. When
     * Assertions.assertEquals returns true the margin is 0 instead. An unknown unit fails the
     * assertion and also yields 0.
     */
    public static DimensionUnit getMarginsForCenterPosition(DimensionUnit childSide, DimensionUnit parentSide) {
        float margin;
        switch (childSide.type) {
            case "%":
                margin = (100f - childSide.size) / 2f;
                break;
            case "dp":
            case "px":
            case "sp":
                if (Assertions.assertEquals(childSide.type, parentSide.type, "Parent side type must be equal to child side type!")) {
                    margin = 0f;
                    break;
                }
                margin = (parentSide.size - childSide.size) / 2f;
                break;
            default:
                Assertions.fail("Unknown DimensionType %s!", childSide.type);
                margin = 0f;
                break;
        }
        return new DimensionUnit(margin, childSide.type);
    }

    /**
     * Converts the fractional pivots stored in the view's PercentParams into pixels: pivot_x 0.5
     * with width 200 gives pivotX 100. The layout params must be PercentParams or the cast throws
     * ClassCastException.
     */
    public static void updatePivots(View view, float width, float height) {
        PercentParams layoutParams = (PercentParams) view.getLayoutParams();
        float pivotX = layoutParams.percent().pivot_x * width;
        float pivotY = layoutParams.percent().pivot_y * height;
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
    }

    /**
     * Reads the X scale entry of the view's current transform matrix. With rotation applied, this
     * entry also carries the rotation's cosine, so it equals the plain scale only for an unrotated
     * view.
     */
    public static float getMatrixScaleX(View view) {
        float[] values = new float[9];
        view.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Same as getMatrixScaleX, for the Y scale entry.
     */
    public static float getMatrixScaleY(View view) {
        float[] values = new float[9];
        view.getMatrix().getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    @SuppressLint("RtlHardcoded")
    public static float pivotXFromGravity(View view) {
        // Maps horizontal gravity to a pivot fraction: 0 for left, 1 for right, 0.5 otherwise.
        // Each test needs every bit of LEFT or RIGHT. So CENTER_HORIZONTAL alone gives 0.5, START
        // (which carries the LEFT bits) gives 0, and FILL_HORIZONTAL, holding both, matches LEFT
        // first.
        final int gravity = ((PercentParams)view.getLayoutParams()).percent().gravity;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return 0F;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return 1F;
        }
        return 0.5F;
    }

    public static float pivotYFromGravity(View view) {
        // Vertical counterpart: TOP gives 0, BOTTOM gives 1, anything else 0.5. FILL_VERTICAL
        // holds both bit sets and resolves to 0.
        final int gravity = ((PercentParams)view.getLayoutParams()).percent().gravity;
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            return 0F;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            return 1F;
        }
        return 0.5F;
    }

    public static <T extends View> T inflateLayoutByName(Context context, String stringId) {
        // Resolves a layout resource by its name in the app's own package. getIdentifier returns 0
        // for an unknown name, which becomes a null result.
        int layoutId = context.getResources().getIdentifier(stringId, "layout", context.getPackageName());
        if (layoutId == 0) {
            return null;
        }
        // Inflated without a parent, so the root's layout_ attributes are not turned into layout
        // params. The cast to T is unchecked and fails at the caller if the root type differs.
        return (T) LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    /**
     * Measures how tall the view's current text would be at the given font size and width. The
     * paint's size is swapped in, the text is measured through the StaticLayout overload, and the
     * original size is put back. The view's own paint is mutated in between, so the restore must
     * run before anything else draws with it.
     */
    public static int measureTextHeight(TextView textView, int width, DimensionUnit fontSize) {
        // Backup original text size
        float originalTextSize = textView.getPaint().getTextSize();
        textView.getPaint().setTextSize(fontSize.getSizeInPixel(textView.getContext(), Float.MAX_VALUE));

        int height = UIUtils.measureTextHeight(textView.getText(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0);

        textView.getPaint().setTextSize(originalTextSize);

        return height;
    }

    public static int measureTextHeight(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment, int spacingAdd) {
        // Lays the text out at the given width with line spacing multiplier 1 and spacingAdd extra
        // pixels. Font padding is included only when spacingAdd is non-zero, and the height covers
        // all wrapped lines.
        StaticLayout measurement =
                new StaticLayout(text, paint, width, alignment, 1.0F, spacingAdd, spacingAdd != 0);

        return measurement.getHeight();
    }

    public static boolean isUndefined(InterpolatorData interpolatorData) {
        // True only for the exact, case-sensitive string "Undefined".
        return interpolatorData.type.equals("Undefined");
    }

    public static void setupStatusBar(Activity activity, StatusBarPojo statusBarPojo) {
        // Null pojo fields fall back to app resources read through the global context: the color
        // to R.color.statusBarColor and isLight to R.bool.isStatusBarLight. isLight is passed on
        // as setStatusBarTheme's lightText argument.
        setStatusBarColor(activity, statusBarPojo.color != null ? statusBarPojo.color :
                new Shade(ContextCompat.getColor(LibCommonsCore.getGlobalContext(), R.color.statusBarColor)));
        setStatusBarTheme(activity, statusBarPojo.isLight != null ? statusBarPojo.isLight : LibCommonsCore.getGlobalContext().getResources().getBoolean(R.bool.isStatusBarLight));
    }

    /**
     * Colors the status bar from a color resource id; below API 23 (M) the call does nothing.
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }

    /**
     * Same as the resource overload but takes a Shade, whose getDec() value is applied directly.
     */
    public static void setStatusBarColor(Activity activity, Shade color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color.getDec());
        }
    }

    public static void setStatusBarTheme(Activity activity, boolean lightText) {
        // Below M the light status bar flag is not available, so nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Reads the current flags so only the light-status-bar bit is toggled, and immersive or
        // navigation bits stay as they are.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (lightText) {
            // We want white text on dark background
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // We want dark text on light background
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static void setNavigationBarTheme(Activity activity, boolean lightText) {
        // The light navigation bar flag needs API 26 (O); earlier versions return without change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (lightText) {
            // We want white text on dark background
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            // We want dark text on light background
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @NonNull
    public static Screen getScreenRecursively(View view) {
        // Walks from the view up through its parents until one carries a Screen under the
        // R.integer.screen tag, so the nearest tagged ancestor wins. When the walk reaches a
        // missing parent or a parent that is not a View, Assertions.fail is called and null is
        // returned.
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

    public static boolean isUseContentSize(View child) {
        // Views whose params are not PercentParams never use content size.
        if (!(child.getLayoutParams() instanceof PercentParams)) {
            return false;
        }
        return ((PercentParams)child.getLayoutParams()).percent().useContentSize;
    }

    /**
     * Picks the first usable outer width and subtracts horizontal padding. The order is: layout
     * width if positive, then measured width, then the spec size when the spec is non-zero, then
     * the screen width. Example: MATCH_PARENT (-1), not yet measured, spec 0, screen 1080 px,
     * padding 16 + 16 gives 1048. The result is negative when padding exceeds the chosen width.
     */
    public static int getContentW(View child, int widthMeasureSpec) {
        return (child.getLayoutParams().width > 0 ? child.getLayoutParams().width
                : child.getMeasuredWidth() > 0 ? child.getMeasuredWidth()
                : widthMeasureSpec > 0 ? View.MeasureSpec.getSize(widthMeasureSpec)
                : getActualScreenSize(child.getContext()).x) - child.getPaddingLeft() - child.getPaddingRight();
    }

    public static int getContentH(View child, int heightMeasureSpec) {
        // Same fallback chain for height; the screen fallback is the display height minus the
        // status bar.
        return (child.getLayoutParams().height > 0 ? child.getLayoutParams().height
                : child.getMeasuredHeight() > 0 ? child.getMeasuredHeight()
                : heightMeasureSpec > 0 ? View.MeasureSpec.getSize(heightMeasureSpec)
                : getActualScreenSize(child.getContext()).y) - child.getPaddingTop() - child.getPaddingBottom();
    }

    public static float getPaddingX(View child) {
        return child.getPaddingLeft() + child.getPaddingRight();
    }

    public static float getPaddingY(View child) {
        return child.getPaddingTop() + child.getPaddingBottom();
    }

    public static void applyRecursively(ViewRegistry registry, View rootView, ViewData viewData) {
        // The root's data is injected into rootView before its children, and the recursion follows
        // the ViewData tree.
        viewData.injectData(null, rootView);

        // Only viewData.childViews are walked, and each child view is found by id through the
        // registry, not through the view hierarchy. A child is skipped when it has no id, or when
        // Assertions.assertNonNull on its lookup returns true.
        for (ViewData data : viewData.childViews) {
            if (data.id == null) {
                continue;
            }
            View viewById = registry.get(data.id);
            if (Assertions.assertNonNull(viewById, "Key %s not in registry %s", data.id, registry.logKeys())) {
                continue;
            }
            UIUtils.applyRecursively(registry, viewById, data);
        }
    }

    /**
     * Returns the view's single OnClickProxy and caches it under R.integer.click_proxy. The first
     * call creates the proxy and installs it as the click listener. Later calls return the cached
     * proxy and ignore the bounce argument. At creation, a Bounce stored under
     * R.integer.click_bounce takes precedence over the argument.
     */
    public static OnClickProxy getClickListenerProxy(View view, Bounce bounce) {
        OnClickProxy clickListenerProxy;

        if (view.getTag(R.integer.click_proxy) != null) {
            return (OnClickProxy) view.getTag(R.integer.click_proxy);
        }
        if (view.getTag(R.integer.click_bounce) != null) {
            clickListenerProxy = new OnClickProxy((Bounce) view.getTag(R.integer.click_bounce));
        } else {
            clickListenerProxy = new OnClickProxy(bounce);
        }
        view.setOnClickListener(clickListenerProxy);
        view.setTag(R.integer.click_proxy, clickListenerProxy);

        return clickListenerProxy;
    }

    /**
     * Same create-once pattern for long clicks, cached under R.integer.long_click_proxy.
     */
    public static OnLongClickProxy getLongClickListenerProxy(View view) {
        OnLongClickProxy longClickListenerProxy;
        if (view.getTag(R.integer.long_click_proxy) != null) {
            return (OnLongClickProxy) view.getTag(R.integer.long_click_proxy);
        }
        longClickListenerProxy = new OnLongClickProxy();
        view.setOnLongClickListener(longClickListenerProxy);
        view.setTag(R.integer.long_click_proxy, longClickListenerProxy);

        return longClickListenerProxy;
    }

    /**
     * Same create-once pattern for focus changes, cached under R.integer.focus_proxy.
     */
    public static OnFocusProxy getFocusProxy(View view) {
        OnFocusProxy focusProxy;
        if (view.getTag(R.integer.focus_proxy) != null) {
            return (OnFocusProxy) view.getTag(R.integer.focus_proxy);
        }
        focusProxy = new OnFocusProxy();
        view.setOnFocusChangeListener(focusProxy);
        view.setTag(R.integer.focus_proxy, focusProxy);

        return focusProxy;
    }

    /**
     * Same create-once pattern for touch; the GestureProxy is built with the view itself and
     * cached under R.integer.touch_proxy.
     */
    public static GestureProxy getOnTouchProxy(View view) {
        GestureProxy touchListenerProxy;
        if (view.getTag(R.integer.touch_proxy) != null) {
            return (GestureProxy) view.getTag(R.integer.touch_proxy);
        }
        touchListenerProxy = new GestureProxy(view);
        view.setOnTouchListener(touchListenerProxy);
        view.setTag(R.integer.touch_proxy, touchListenerProxy);

        return touchListenerProxy;
    }

    public static int getRandomColor() {
        Random rnd = new Random();
        // Every channel, alpha included, is nextInt(127) + 128, which is 128 to 254. Colors are
        // therefore at least half opaque and light, and 255 never occurs. A new Random is created
        // on each call.
        int a = rnd.nextInt(127) + 128;
        int r = rnd.nextInt(127) + 128;
        int g = rnd.nextInt(127) + 128;
        int b = rnd.nextInt(127) + 128;
        return Color.argb(a, r, g, b);
    }

    public static boolean isPortrait(Context context) {
        // Only ORIENTATION_PORTRAIT counts; landscape and undefined both give false.
        int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * @param attrs  TypedArray
     * @param indexDefaultVal index of the attribute
     * @return null if the attribute is absent, otherwise its value
     */
    public static DimensionUnit parseFromAttrs(TypedArray attrs, int indexDefaultVal) {
        return parseFromAttrs(attrs, indexDefaultVal, null);
    }

    public static DimensionUnit parseFromAttrs(TypedArray attrs, int indexDefaultVal, Float defaultValue) {
        // The attribute is read as a string and parsed by DimensionUnit, so its unit comes from
        // the text. When it is absent, a non-null defaultValue becomes a DimensionUnit built from
        // that number alone, and a null default yields null.
        String styleAttr = attrs.getString(indexDefaultVal);

        if (styleAttr == null) {
            if (defaultValue != null) {
                return new DimensionUnit(defaultValue);
            }
            return null;
        } else {
            return new DimensionUnit(styleAttr);
        }
    }

    public static View getDeepestFocusedChild(View child) {
        // Descends along the chain of focused children and returns the first view that itself has
        // focus. A non-group view without focus, or a group with no focused child, ends the walk,
        // and the result is null.
        while (child != null) {
            if (child.isFocused()) {
                return child;
            }
            else if (child instanceof ViewGroup) {
                child = ((ViewGroup) child).getFocusedChild();
            }
            else {
                child = null;
            }
        }
        return child;
    }

    /**
     * Determine if coordinates lies on view
     */
    public static boolean isPointInsideView(View fromCord, PointF fromPoint, View target) {
        // Converts the point from fromCord's local coordinates to screen coordinates, then tests
        // it against the target's on-screen bounds. The edges are exclusive, so a point exactly on
        // the target's left or top edge counts as outside.
        int[] targetCords = new int[2];
        int[] fromCords = new int[2];

        target.getLocationOnScreen(targetCords);
        fromCord.getLocationOnScreen(fromCords);

        // The caller's PointF is shifted in place, so passing the same object twice adds the
        // offset twice. Example: point (10, 5) in a view at screen (100, 200) becomes (110, 205).
        fromPoint.x += fromCords[0];
        fromPoint.y += fromCords[1];

        return fromPoint.x > targetCords[0] && fromPoint.x < targetCords[0] + target.getWidth()
                && fromPoint.y > targetCords[1] && fromPoint.y < targetCords[1] + target.getHeight();
    }

    /**
     * Tests only the vertical band: fromPoint.y as passed, against the target's on-screen top and
     * bottom (exclusive). The x coordinate is ignored and fromPoint is not changed.
     */
    public static boolean isPointOnSameLevelAs(View fromCord, PointF fromPoint, View target) {
        int[] targetCords = new int[2];
        int[] fromCords = new int[2];

        target.getLocationOnScreen(targetCords);
        fromCord.getLocationOnScreen(fromCords);

        return fromPoint.y > targetCords[1] && fromPoint.y < targetCords[1] + target.getHeight();
    }

    public static void showKeyboardIfAble(ScreenManager screenManager, String id) {
        EditText editText = null;
        // Prefers the view registered under id in the screen from getScreen(null). That view is
        // cast to EditText, so a registered view of another type throws ClassCastException.
        if (id != null) {
            Screen screen = screenManager.getScreen(null);
            if (screen != null) {
                View view = screen.getRegistry().get(id);
                editText = (EditText) view;
            }
        }
        // With no id, or when the registry lookup returns null, falls back to the deepest focused
        // view under the root, used only if it is an EditText.
        if (editText == null) {
            View view = getDeepestFocusedChild(screenManager.getRoot());
            if (view != null && view instanceof EditText) {
                editText = (EditText)view;
            }
        }
        // When no EditText is found, no keyboard is requested.
        if (editText != null) {
            showKeyboardForced(editText);
        }
    }

    public static void showKeyboardForced(@NonNull EditText view) {
        InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // A missing InputMethodManager ends the call without showing anything.
        if (imm == null) {
            return;
        }
        // First toggles the input method into the forced-shown state, then asks it to show for
        // this specific view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboardForced(@NonNull View view) {
        InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (imm == null) {
            return;
        }
        // Hides whatever soft keyboard is attached to the view's window, with no flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void removeBackground(View v) {
        // Writes a Shade into the color layer through setBackgroundColor, so the layered
        // background stays installed.
        setBackgroundColor(v, new Shade("#00000000"));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        @NonNull LayerDrawable layerDrawable = getBackgroundLayer(view);
        // Replaces only the image layer of the view's managed LayerDrawable; the color and effect
        // layers are kept.
        layerDrawable.setDrawableByLayerId(R.id.layer_background_img, drawable);
        layerDrawable.invalidateSelf();
    }

    public static void setBackgroundColor(View view, Shade color) {
        @NonNull LayerDrawable layerDrawable = getBackgroundLayer(view);

        Drawable colorDrawable;
        // The color drawable type depends on what the image layer holds at call time. A
        // GradientDrawable there gets an OutlinelessDrawable color layer; anything else gets a
        // plain ColorDrawable. Setting the image afterwards does not revisit this choice.
        if (layerDrawable.findDrawableByLayerId(R.id.layer_background_img) instanceof GradientDrawable) {
            // user declared custom drawable, force don't fit outline
            colorDrawable = new OutlinelessDrawable(color.getDec());
        } else {
            colorDrawable = new ColorDrawable(color.getDec());
        }
        layerDrawable.setDrawableByLayerId(R.id.layer_background_color, colorDrawable);
        layerDrawable.invalidateSelf();
    }

    public static Shade getBackgroundColor(View view) {
        // Bordered views keep their background color in their border helper. Other views read it
        // back from the color layer, which is cast to ColorDrawable.
        if (view instanceof Bordered) {
            return ((Bordered) view).getBorderHelper().getBackgroundColor();
        } else {
            @NonNull LayerDrawable layerDrawable = getBackgroundLayer(view);
            ColorDrawable colorDrawable = (ColorDrawable) layerDrawable.findDrawableByLayerId(R.id.layer_background_color);
            return new Shade(colorDrawable.getColor());
        }
    }

    public static void setViewEffect(View view, Drawable drawable) {
        @NonNull LayerDrawable layerDrawable = getBackgroundLayer(view);
        // Puts the drawable into the effect layer of the managed background; the image and color
        // layers stay as they are.
        layerDrawable.setDrawableByLayerId(R.id.layer_effect, drawable);
    }

    public static void normalizeCornerRadius(List<DimensionUnit> outerRadiusData) {
        // Expands the radius list in place to exactly eight entries. 0 entries give eight zeros,
        // and 1 entry is copied seven times. 2 entries [a, b] become a, b, a, b, a, b, a, b, and 4
        // entries [a, b, c, d] become a, a, b, b, c, c, d, d. 8 entries are kept. Any other size
        // fails an assertion and is left as is, so the final size check fails as well. Copies come
        // from quietClone.
        switch (outerRadiusData.size()) {
            case 0:
                for (int i = 0; i < 8; i++) {
                    outerRadiusData.add(new DimensionUnit(0f));
                }
                // All corners is zero radius
                break;
            case 1:
                DimensionUnit dimensionUnit = outerRadiusData.get(0);
                for (int i = 0; i < 7; i++) {
                    outerRadiusData.add(dimensionUnit.quietClone());
                }
                // All corners same
                break;
            case 2:
                dimensionUnit = outerRadiusData.get(0);
                DimensionUnit thmSide = outerRadiusData.get(1);
                for (int i = 0; i < 3; i++) {
                    outerRadiusData.add(dimensionUnit.quietClone());
                    outerRadiusData.add(thmSide.quietClone());
                }
                break;
            case 4:
                // Axis radius
                List<DimensionUnit> clone = new ArrayList<>();
                for (DimensionUnit dimensionUnit1 : outerRadiusData) {
                    clone.add(dimensionUnit1.quietClone());
                    clone.add(dimensionUnit1.quietClone());
                }
                outerRadiusData.clear();
                outerRadiusData.addAll(clone);
                break;
            case 8:
                // ok
                break;
            default:
                Assertions.fail("Unpredictable radius list: " + LogUtils.listToReadable(outerRadiusData));
                break;
        }

        Assertions.assertEqualInts(outerRadiusData.size(), 8);
    }

    public static PointF getPixelPositionInParent(View view) {
        // Returns the view's top-left in its direct parent's coordinates, obtained by offsetting
        // its drawing rect through the parent. With no parent it returns (0, 0). The parent must
        // be a ViewGroup.
        if (view.getParent() == null) {
            return new PointF();
        }
        Rect offsetViewBounds = new Rect();
        view.getDrawingRect(offsetViewBounds);
        ((ViewGroup)view.getParent()).offsetDescendantRectToMyCoords(view, offsetViewBounds);
        return new PointF(offsetViewBounds.left, offsetViewBounds.top);
    }

    public static String hexFromDec(int dec) {
        // Formats as eight uppercase hex digits, alpha first. Negative ints print as their
        // unsigned bits, so 0xFF112233 gives "#FF112233" and -1 gives "#FFFFFFFF".
        return String.format("#%08X", dec);
    }

    public static PercentParams getParentParams(View view) {
        // The parent is cast to View and its params to PercentParams, so a parent with other
        // params throws ClassCastException.
        return (PercentParams) ((View) view.getParent()).getLayoutParams();
    }

    public static boolean isViewLayouted(View child) {
        // A view counts as laid out when either explicit layout dimension is positive.
        // MATCH_PARENT and WRAP_CONTENT are negative and do not count.
        return child.getLayoutParams() != null && (child.getLayoutParams().width > 0 || child.getLayoutParams().height > 0);
    }

    public static void stretchTextView(TextView text, boolean horizontally) {
        // Grows the view's percent height, and its percent width when horizontally is false, by
        // the ratio of text size to measured size.
        float w = text.getMeasuredWidth();
        float h = text.getMeasuredHeight();
        Rect bounds = new Rect();
        // The last line's bottom gives the full height of the laid-out text.
        text.getLineBounds(text.getLineCount() - 1, bounds);
        float textHeight = bounds.bottom;
        float textWidth = 0;
        // Width is measured only when horizontally is false, as the whole text on one unwrapped
        // line. Otherwise textWidth stays 0 and the width is never scaled.
        if (!horizontally) textWidth = text.getPaint().measureText(text.getText() + "");
        // A non-empty text whose last line still reports bottom 0 has no layout yet. The method
        // reposts itself to the view's queue to try again after the next pass.
        if (text.getText().length() > 0 && textHeight == 0) { //if textHeight = 0 still calculating
            text.post(() -> stretchTextView(text, horizontally));
        } else {
            setBackgroundColor(text, new Shade(Color.TRANSPARENT));
        }
        PercentParams layoutParams = (PercentParams) text.getLayoutParams();
        // Example: measured height 100 and text height 150 give percent_height times 1.5. The h >
        // 0 and w > 0 guards avoid division by zero, and sizes only ever grow.
        if(textHeight>h && h>0)layoutParams.percent().percent_height.size *= (textHeight/h);
        if(textWidth>w && w>0)layoutParams.percent().percent_width.size *= (textWidth / w);
        // Reassigning the params makes the view request a new layout.
        text.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
    }

    public static float calcFontSizeForStretch(TextView text, DimensionUnit contentSizeLines, float view_measured_w, float view_measured_h, boolean horizontally) {
        String textString = text.getText().toString();
        TextPaint paint = new TextPaint(text.getPaint());
        // Both measured sizes 0 means not yet measured, and 0 is returned. When horizontally is
        // false, the resolved size is capped at 75% of the measured height, so a 40 px tall view
        // allows at most 30 px.
        if (view_measured_w == 0 && view_measured_h == 0) {
            return 0f;
        }
        float initialFontSize = contentSizeLines.getSizeInPixel(text.getContext(), view_measured_h);
        paint.setTextSize(initialFontSize);
        //If the language does not have spaces or is Thai/Japanese/Chinese (languages with no spaces), this prevents cutoff of words
        if (horizontally) {
            // Looks for Han or Thai characters anywhere in the text. Such text keeps the initial
            // size, because splitting on spaces would not find its words.
            String[] matchFonts = {"\\p{script=Han}", "\\p{script=Thai}"};
            boolean hasMatch = false;
            for (String matchRegex : matchFonts) {
                hasMatch = Pattern.compile(matchRegex).matcher(textString).find();
                if (hasMatch) {
                    break;
                }
            }
            if (hasMatch) {
                //Scripts without word spaces keep the initial size
                return initialFontSize;
            } else {
                //Shrink the font so that the longest word fits the width
                float longestLineSize = 0f;
                // Measures each space-separated word at the initial size and keeps the widest. If
                // that word overflows the width, the font shrinks proportionally with 1% slack.
                // Example: width 200 and a widest word of 250 at 40 px give 40 × 200 / 250 × 0.99
                // = 31.68.
                for (String word : textString.split(" ")) {
                    float lineWidth = paint.measureText(word);
                    longestLineSize = lineWidth > longestLineSize ? lineWidth : longestLineSize;
                }
                if (longestLineSize > view_measured_w) {
                    initialFontSize *= (view_measured_w / longestLineSize * 0.99);
                }
                return initialFontSize;
            }
        } else {
            //For vertical alignment
            return initialFontSize > view_measured_h * 0.75f ? view_measured_h * 0.75f : initialFontSize;
        }
    }

    public static float calcFontSizeForSingleLine(TextView text, float initialFontSize) {
        float view_measured_w = text.getMeasuredWidth();
        float view_measured_h = text.getMeasuredHeight();

        TextPaint paint = new TextPaint(text.getPaint());
        if (view_measured_w == 0 && view_measured_h == 0) {
            return 0f;
        }
        paint.setTextSize(initialFontSize);
        int maxWidth = 10000;
        StaticLayout staticLayout = new StaticLayout(text.getText(), paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        float lineWidth = 1.1f * staticLayout.getLineWidth(0);
        // Example: measured width 300 and a natural line of 400 px become 440 with slack, giving a
        // scale of 300 / 440, so 40 px becomes about 27.3 px.
        if (lineWidth > view_measured_w) {
            initialFontSize *= view_measured_w / lineWidth;
        }
        // The result is finally capped at 75% of the measured height.
        return initialFontSize > view_measured_h * 0.75f ? view_measured_h * 0.75f : initialFontSize;
    }

    /**
     * предназначение - расчитать максимальный размер шрифта для вставки в поле
     * для multiLine
     */
    public static float calculateFontSizeLegacy(TextView text, float contentSizeLines, boolean contentSizeSingleLine, boolean horizontalDimension) {
        float view_measured_w = text.getMeasuredWidth();
        float view_measured_h = text.getMeasuredHeight();
        TextUtils.TruncateAt ellipsizeMode = text.getEllipsize();
        // Only END ellipsizing counts; other modes go through the fitting branches.
        boolean ellipsize = (ellipsizeMode == TextUtils.TruncateAt.END);
        String textString = text.getText().toString();
        TextPaint paint = new TextPaint(text.getPaint());

        if(view_measured_w == 0 && view_measured_h == 0) {
            return 0f;
        }
        // contentSizeLines is read as a percentage of the measured height, so 50 with a height of
        // 80 gives 40 px.
        float initialFontSize = contentSizeLines * view_measured_h / 100;
        paint.setTextSize(initialFontSize);
        //Ellipsized text keeps the initial size
        if (ellipsize) {
            return initialFontSize;
        }
        // With neither flag set, this is the same single-line fit as calcFontSizeForSingleLine,
        // applied to the whole text and capped at 75% of the height.
        if ((!contentSizeSingleLine) && (!horizontalDimension)) {
            int maxWidth = 10000;
            StaticLayout staticLayout = new StaticLayout(text.getText(), paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            float lineWidth = 1.1f * staticLayout.getLineWidth(0);
            if (lineWidth > view_measured_w) {
                initialFontSize *= view_measured_w / lineWidth;
            }
            return initialFontSize > view_measured_h * 0.75f ? view_measured_h * 0.75f : initialFontSize;
        } else {
            //contentSizeSingleLine || horizontalDimension
            if (!contentSizeSingleLine) {
                // horizontalDimension only: shrink the line height until all wrapped lines fit the height
                Rect rect = new Rect();
                // The glyph bounds of the whole text give one line's height.
                // splitWordsIntoStringsThatFit estimates how many lines the text wraps into at the
                // measured width.
                paint.getTextBounds(textString, 0, textString.length(), rect);
                int lineCount1 = UIUtils.splitWordsIntoStringsThatFit(textString, view_measured_w, paint).size();
                float realTextHeight = rect.height();
                float fitWidth = view_measured_w;
                float textHeight = lineCount1 * realTextHeight;
                // Each pass compares the total height with the view height. textlineRatio is 2
                // while fitWidth equals the full width and approaches 1 as fitWidth shrinks. An
                // overshoot larger than that ratio divides line height and line count by it,
                // rounding the count up when the fraction exceeds 0.1, and resets the width.
                // Otherwise width and line height are divided by the overshoot, which brings the
                // total down to the view height.
                while (textHeight > view_measured_h) {
                    float textSumRatio = textHeight / view_measured_h;
                    float widthRatio = view_measured_w / fitWidth;
                    float textlineRatio = (widthRatio + 1.0f) / widthRatio;
                    if (textlineRatio < textSumRatio) {
                        //Adjust the line height and approximate the number of lines
                        realTextHeight /= textlineRatio;
                        float lineCountAsReal = lineCount1 / textlineRatio;
                        float lineCountAsRealDec = lineCountAsReal - (int)lineCountAsReal;
                        lineCount1 = (lineCountAsRealDec > 0.1) ? (int) Math.ceil(lineCountAsReal) : (int) Math.floor(lineCountAsReal);
                        fitWidth = view_measured_w;
                    } else {
                        fitWidth /= textSumRatio;
                        realTextHeight /= textSumRatio;
                    }
                    textHeight = lineCount1 * realTextHeight;
                }
                // Example: 3 lines of 30 px in a 60 px view overshoot by 1.5, below 2. The line
                // height becomes 20, the total is 60 and the loop ends. The result is initial × 20
                // / 30 × 0.95, about 0.63 of the initial size.
                return initialFontSize * ((realTextHeight / rect.height()) * 0.95f);
            }
            // This point is reached only with contentSizeSingleLine set. Horizontal then uses the
            // widest-word fit; otherwise the size gets the 75% height cap.
            if (horizontalDimension) {
                //If the language does not have spaces or is Thai/Japanese/Chinese (languages with no spaces), this prevents cutoff of words
                String[] matchFonts = {"\\p{script=Han}", "\\p{script=Thai}"};
                boolean hasMatch = false;
                for (String matchRegex : matchFonts) {
                    hasMatch = Pattern.compile(matchRegex).matcher(textString).find();
                    if (hasMatch) {
                        break;
                    }
                }
                // Han or Thai text skips the word fit and keeps the percentage size.
                if (!hasMatch) {
                    float longestLineSize = 0f;
                    for (String word : textString.split(" ")) {
                        float lineWidth = paint.measureText(word);
                        longestLineSize = lineWidth > longestLineSize ? lineWidth : longestLineSize;
                    }
                    if (longestLineSize > view_measured_w) {
                        initialFontSize *= (view_measured_w / longestLineSize * 0.99);
                    }
                }
                return initialFontSize;
            } else {
                return initialFontSize > view_measured_h * 0.75f ? view_measured_h * 0.75f : initialFontSize;
            }
        }
    }

    /**
     * Resolves the text by key if one is given, then passes it through
     * {@link #prepareText(View, String, Action1)}, which also checks whether it needs to be formatted as HTML.
     */
    public static void prepareText(View textView, String text, String key, Action1<CharSequence> action) {
        // A non-empty key replaces the given text with the one from the Screen's text provider.
        // The Screen must be tagged on this view itself, since no parent lookup is done.
        if (!TextUtils.isEmpty(key)) {
            Screen screen = (Screen) textView.getTag(R.integer.screen);
            String str = screen.getResourceNode().textProvider.getText(key);
            prepareText(textView, str, action);
        } else {
            prepareText(textView, text, action);
        }
    }

    public static void prepareText(View textView, String text, Action1<CharSequence> action) {
        // Text with angle brackets is treated as html
        boolean isTextHtml = text.contains("<") && text.contains(">");
        // Any text holding both '<' and '>' anywhere is parsed as HTML, including plain text such
        // as "a < b > c".
        if (isTextHtml) {
            // Anchor links need LinkMovementMethod to react to taps, and only IText views receive
            // it.
            if (text.contains("<a") && (textView instanceof IText)) {
                ((IText) textView).setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The action receives a Spanned for HTML and the raw String otherwise.
            action.call(UIUtils.spannedFromHtml(text));
        } else {
            action.call(text);
        }
    }

    /** Apply tag conversions if needed
     @return  Spanned
     */
    public static Spanned spannedFromHtml(String source) {
        // Rewrites the custom color tags to standard HTML before parsing, prefixing the value with
        // '#': <color 336699>hi</color> becomes <font color=#336699>hi</font>. Newlines become
        // <br> because HTML parsing would otherwise collapse them into spaces.
        source = source
                // <color redColor> -> <font color=#redColor>
                .replaceAll("<color\\s+(\\w+)>", "<font color=#$1>")
                .replaceAll("<\\/\\s*color>", "</font>")
                // <bgcolor redColor> -> <span style="background-color:#redColor">
                .replaceAll("<bgcolor\\s+(\\w+)>", "<span style=\"background-color:#$1\">")
                .replaceAll("<\\/\\s*bgcolor>", "</span>")
                // Format html newlines
                .replaceAll("\n", "<br>");
        // Flag 0 is the legacy mode, in which block-level elements are separated by blank lines.
        Spanned textSpanned = HtmlCompat.fromHtml(source, 0);
        return textSpanned;
    }

    /**
     * Sizes and places materialView inside componentView according to scaleMode. The result is
     * written as percents of componentView's layout width and height. The work is done only when
     * the component's params have a positive width or height.
     */
    public static void repositionView(View materialView, View componentView,
                                      String scaleMode, DimensionUnit pivotX, DimensionUnit pivotY,
                                      ViewPort viewPort, float scalePercent, int materialWidth, int materialHeight) {
        // Skip unlayouted views
        if (componentView.getLayoutParams().width > 0 || componentView.getLayoutParams().height > 0) {

            Context context = materialView.getContext();
            // Passing 0 as the spec makes the content size come from the layout size, then the
            // measured size, then the screen, minus padding.
            float panelWidth = getContentW(componentView, 0);
            float panelHeight = getContentH(componentView, 0);
            float resW = materialWidth;
            float resH = materialHeight;

            ViewPort visiblePort = null;
            float left;
            float top;
            float getW;
            float getH;
            switch (scaleMode) {
                // "center" fits the whole material inside the panel, keeping its aspect ratio.
                // Example: panel 200×100 and material 400×400 give scale 0.25, size 100×100, left
                // 50 and top 0.
                case "center": {
                    float scale = Math.min(panelWidth / resW, panelHeight / resH);
                    getW = resW * scale;
                    getH = scale * resH;
                    left = (panelWidth - getW) / 2;
                    top = (panelHeight - getH) / 2;
                    break;
                }
                // "noScale" keeps the material's pixel size and centers it, so left or top becomes
                // negative when the material is larger than the panel.
                case "noScale":
                    left = (panelWidth - resW) / 2;
                    top = (panelHeight - resH) / 2;
                    getW = resW;
                    getH = resH;
                    break;
                // "clipToFit" fills the panel and crops the overflowing axis; the pivot, resolved
                // against the cropped slack, chooses which part stays visible. Example: material
                // 400×200 in a 100×100 panel has a visible window 200 wide, leaving 200 of slack
                // for pivotX.
                case "clipToFit": {
                    if (resW / resH > panelWidth / panelHeight) {
                        //Left and top of net viewport in material image
                        float visibleMaterialW = panelWidth / (panelHeight / resH);
                        float visibleLeft = pivotX.getSizeInPixel(context, resW - visibleMaterialW);
                        visiblePort = new ViewPort(visibleLeft, 0f, visibleMaterialW, resH);
                        getW = visibleMaterialW;
                        getH = panelHeight;
                    } else {
                        //Same for vertical
                        float visibleMaterialH = panelHeight / (panelWidth / resW);
                        float visibleTop = pivotY.getSizeInPixel(context, resH - visibleMaterialH);
                        visiblePort = new ViewPort(0f, visibleTop, resW, visibleMaterialH);
                        getW = panelWidth;
                        getH = visibleMaterialH;
                    }
                    left = 0;
                    top = 0;
                    break;
                }
                // Any other mode uses the supplied viewPort. If that is null, the material simply
                // fills the panel.
                default:
                    visiblePort = viewPort;
                    getW = panelWidth;
                    getH = panelHeight;
                    left = 0;
                    top = 0;
                    break;
            }

            // A viewport scales the material so the window fills the panel, and shifts it left and
            // up by the window's offset. Example: window (50, 0, 200, 200) in a 100×100 panel
            // gives scale 0.5, size 200×100 and left -25.
            if (visiblePort != null) {
                float scaleX = panelWidth / visiblePort.width();
                float scaleY = panelHeight / visiblePort.height();
                getW = resW * scaleX;
                getH = resH * scaleY;
                left = -visiblePort.left * scaleX;
                top = -visiblePort.top * scaleY;
            }

            // Convert to percents of the component layout size
            float getIntoParentW = getW * 100 / componentView.getLayoutParams().width;
            // Percents are taken of the component's layout width and height, which include
            // padding, while the panel size above excludes it.
            float getIntoParentH = getH * 100 / componentView.getLayoutParams().height;
            float getIntoParentL = left * 100 / componentView.getLayoutParams().width;
            float getIntoParentT = top * 100 / componentView.getLayoutParams().height;

            // scalePercent resizes around the center. Example: a 50% wide result with scalePercent
            // 80 becomes 40%, and its left margin grows by (50 - 40) / 2 = 5.
            float scaledW = getIntoParentW * scalePercent / 100;
            float scaledH = getIntoParentH * scalePercent / 100;

            // Keep the scaled view centered
            getIntoParentL += (getIntoParentW - scaledW) / 2;
            getIntoParentT += (getIntoParentH - scaledH) / 2;

            updateLayoutParams(materialView,
                    new DimensionUnit(scaledW),
                    new DimensionUnit(scaledH),
                    new DimensionUnit(getIntoParentL),
                    new DimensionUnit(getIntoParentT));
        }
    }

    public static void applyTextGravity(IText text, String valignValue, String malignValue) {
        // Null arguments reuse the values stored in the view's tags by an earlier call, so
        // updating one axis keeps the other. valignValue is kept as the horizontal value and
        // malignValue as the vertical one.
        if (valignValue == null && text.getTag(R.integer.horizontal_align) != null) {
            valignValue = (String) text.getTag(R.integer.horizontal_align);
        }
        if (malignValue == null && text.getTag(R.integer.vertical_align) != null) {
            malignValue = (String) text.getTag(R.integer.vertical_align);
        }
        // Both values are stored so the next call can fall back to them.
        text.setTag(R.integer.horizontal_align, valignValue);
        text.setTag(R.integer.vertical_align, malignValue);

        int textGravity = createTextGravityAlignNames(valignValue, malignValue);
        text.setTextGravity(textGravity);
    }

    public static int createTextGravityAlignNames(String horizontalAlign, String verticalGravity) {

        // Centered horizontally by default
        int textGravity = Gravity.CENTER_HORIZONTAL;

        // Null leaves the horizontal default of CENTER_HORIZONTAL. "left" and "justify" both map
        // to START, "right" maps to END, and any other string maps to NO_GRAVITY.
        if (horizontalAlign != null) {
            switch (horizontalAlign) {
                case "center":
                    textGravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                case "justify":
                    textGravity = Gravity.START;
                    break;
                case "right":
                    textGravity = Gravity.END;
                    break;
                default:
                    textGravity = Gravity.NO_GRAVITY;
                    break;
            }
        }

        // A vertical value other than top, bottom or middle adds no vertical bit, while null
        // centers vertically. Example: ("right", "bottom") gives END | BOTTOM, and (null, null)
        // gives CENTER.
        if (verticalGravity != null) {
            switch (verticalGravity) {
                case "top":
                    textGravity = textGravity | Gravity.TOP;
                    break;
                case "bottom":
                    textGravity = textGravity | Gravity.BOTTOM;
                    break;
                case "middle":
                    textGravity = textGravity | Gravity.CENTER_VERTICAL;
                    break;
            }
        } else {
            textGravity = textGravity | Gravity.CENTER_VERTICAL;
        }

        return textGravity;
    }

    /**
     * Check from what sort of file must be taken Typeface
     * and create it
     *
     * @return Typeface
     */
    public static Typeface createTypefaceByName(Context context, String fontName) {
        Typeface typeface = Typeface.DEFAULT;

        // A null name gives Typeface.DEFAULT.
        if (fontName == null) {
            return typeface;
        }

        // The four generic family names, in any letter case, go to Typeface.create; any other name
        // is treated as an asset file.
        if (fontName.equalsIgnoreCase("sans") ||
                fontName.equalsIgnoreCase("serif") ||
                fontName.equalsIgnoreCase("sans-serif") ||
                fontName.equalsIgnoreCase("monospace")) {
            typeface = Typeface.create(fontName, Typeface.NORMAL);
        } else {
            try {
                // A RuntimeException from createFromAsset, as thrown for a missing asset, is
                // logged and replaced by the generic "sans" family.
                typeface = Typeface.createFromAsset(context.getAssets(), String.format(TYPEFACE_PATH, fontName));
            } catch (RuntimeException e) {
                Timber.e("Cannot find the font %s", fontName);
                typeface = Typeface.create("sans", Typeface.NORMAL);
            }
        }

        return typeface;
    }

    public static Point getActualScreenSize(Context context) {
        // Width and height in pixels come from the display metrics. The height is reduced by the
        // platform's status_bar_height dimen when the system defines one. Example: 1080×1920 with
        // a 63 px status bar gives 1080×1857.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int statusBarHeight = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }

        return new Point(metrics.widthPixels, metrics.heightPixels - statusBarHeight);
    }

    /**
     * Creates percent layout params if the view has an incompatible layout params class.
     */
    public static void updateLayoutParams(View view,
                                          DimensionUnit percent_width,
                                          DimensionUnit percent_height,
                                          DimensionUnit margin_left,
                                          DimensionUnit margin_top) {

        PercentParams percentParams;
        // Only PercentFrameLayout.LayoutParams are reused. Any other params, including none, are
        // replaced by new ones from PercentParamsFactory, and a warning names the view.
        if (view.getLayoutParams() instanceof PercentFrameLayout.LayoutParams) {
            percentParams = (PercentParams) view.getLayoutParams();
        } else {
            Timber.w("Layout params created via updateLayoutParams() method!\n %s %s %s", view.getClass().getSimpleName(),
                    view.getTag(R.integer.view_id), view.getId());
            percentParams = PercentParamsFactory.createForChild(view);
        }
        // The four values replace the current ones; when existing params are reused, their other
        // percent fields keep their values.
        percentParams.percent().percent_width = percent_width;
        percentParams.percent().percent_height = percent_height;
        percentParams.percent().margin_left = margin_left;
        percentParams.percent().margin_top = margin_top;

        // Setting the params again makes the view request a new layout.
        view.setLayoutParams((ViewGroup.LayoutParams) percentParams);
    }

    /**
     * This method is used by {@link #calculateFontSizeLegacy(TextView, float, boolean, boolean)}
     * to separate words into lines that each fit into the given width.
     *
     * @param string   The string to be split into lines
     * @param maxWidth Max width of a single line
     * @param paint    Paint for the content text
     * @return List of strings, where each has no width greater than #maxWidth
     */
    private static List<String> splitWordsIntoStringsThatFit(String string, float maxWidth, Paint paint) {
        ArrayList<String> strs = new ArrayList<>();
        ArrayList<String> printLines = new ArrayList<>();
        // Splits on single whitespace characters. Words narrower than maxWidth go straight into
        // the greedy line builder; wider words are first cut into chunks.
        for (String word : string.split("\\s")) {
            if (paint.measureText(word) < maxWidth) {
                processFitChunk(maxWidth, paint, strs, printLines, word);
            } else { // if a single word is bigger than the max width - the word is cut
                for (String chunk : splitIntoStringsThatFit(word, maxWidth, paint)) {
                    processFitChunk(maxWidth, paint, strs, printLines, chunk);
                }
            }
        }
        // processFitChunk never flushes the last partial line, so it is added here. Example: at
        // 100 px with three 40 px words and 5 px spaces, the lines are "w1 w2" (85 px) and "w3".
        if (!printLines.isEmpty()) {
            strs.add(TextUtils.join(" ", printLines));
        }
        return strs;
    }

    /**
     * Split string into multiple no-greater-than #maxWidth strings based on #paint
     *
     * @param str      String to split
     * @param maxWidth Max width of a single string
     * @param paint    Paint to be used for getting text width
     * @return List of strings with max width of #maxWidth
     */
    private static List<String> splitIntoStringsThatFit(String str, float maxWidth, Paint paint) {
        // Empty strings and strings that already fit come back as a single-element, fixed-size
        // list.
        if (TextUtils.isEmpty(str) || paint.measureText(str) <= maxWidth) {
            return Arrays.asList(str);
        }

        List<String> result = new ArrayList<>();
        int offset = 0;
        // Grows a substring one character at a time. When it reaches maxWidth, everything before
        // the last character is emitted and the next chunk starts at that character. Example:
        // "abcdef" with 10 px letters and maxWidth 25 yields "ab", "cd", "ef".
        for (int i = 1; i <= str.length(); i++) {
            String current = str.substring(offset, i);
            if (paint.measureText(current) >= maxWidth) {
                result.add(str.substring(offset, i - 1));
                offset = i - 1;
            }
            // The remainder is added when the end of the string is reached.
            if (i == str.length()) result.add(str.substring(offset, i));
        }
        return result;
    }

    private static void processFitChunk(float maxWidth, Paint paint, ArrayList<String> strs, ArrayList<String> printLines, String line) {
        // Appends the word to the current line. If the joined line reaches maxWidth, the line
        // without that word is flushed to strs and the word starts a new line. Because the test is
        // >=, a line exactly maxWidth wide also wraps.
        printLines.add(line);
        if (paint.measureText(TextUtils.join(" ", printLines)) >= maxWidth) {
            printLines.remove(printLines.size() - 1);
            strs.add(TextUtils.join(" ", printLines));
            printLines.clear();
            printLines.add(line);
        }
    }

    /**
     * Get the view's layered background, installing R.drawable.managed_layers if it is missing
     */
    private static LayerDrawable  getBackgroundLayer(View view) {
        // A missing background, or one that is not a LayerDrawable, is replaced by a new drawable
        // built from the constant state of R.drawable.managed_layers. Any existing non-layered
        // background is discarded.
        if (view.getBackground() == null || !(view.getBackground() instanceof LayerDrawable)) {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.managed_layers).getConstantState().newDrawable());
        }
        return (LayerDrawable) view.getBackground();
    }
}
