/*
 * Holds one view's description as deserialized from JSON by Gson and applies it to an Android View
 * through injectData, which runs a fixed sequence of inject steps. A null field means "not
 * specified", so that step returns early and leaves the view's current value alone. The layout
 * step runs first because the gravity and transformation steps cast the view's layout params to
 * PercentParams without checking. The onClick shortcut briefly adds a reaction to the shared
 * eventMap while events are applied, then takes it out again. childViews holds nested descriptions
 * that this class does not walk itself.
 */
package com.allatra.libui.views.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.bounce.IgnoreBounce;
import com.allatra.libui.LibUICore;
import com.allatra.libui.R;
import com.allatra.libui.actions.Action;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.commands.SimpleReaction;
import com.allatra.libui.effects.Effect;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.DataUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.DataInjector;
import com.allatra.libui.views.border.Border;
import com.allatra.libui.views.border.Bordered;
import com.allatra.libui.views.cassowary.CassowaryParams;
import com.allatra.libui.views.cassowary.Constraints;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ViewData implements DataInjector {

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public String type = "view";

    @SerializedName("w")
    public DimensionUnit w;

    @SerializedName("h")
    public DimensionUnit h;

    /**
     * The JSON keys "x" and "y" feed the left and top margins, not a position.
     */
    @SerializedName("x")
    public DimensionUnit margin_left;

    @SerializedName("y")
    public DimensionUnit margin_top;

    @SerializedName("right")
    public DimensionUnit margin_right;

    @SerializedName("bottom")
    public DimensionUnit margin_bottom;

    @SerializedName("padding")
    public DimensionUnit padding;

    @SerializedName("paddingLeft")
    public DimensionUnit paddingLeft;

    @SerializedName("paddingTop")
    public DimensionUnit paddingTop;

    @SerializedName("paddingRight")
    public DimensionUnit paddingRight;

    @SerializedName("paddingBottom")
    public DimensionUnit paddingBottom;

    @SerializedName("minW")
    public DimensionUnit minW;

    @SerializedName("minH")
    public DimensionUnit minH;

    @SerializedName("maxH")
    public DimensionUnit maxH;

    @SerializedName("maxW")
    public DimensionUnit maxW;

    @SerializedName("transformation")
    public TransformationMatrix transformation;

    @SerializedName("opacity")
    public Float opacity;

    @SerializedName("isTransparentForTap")
    public Boolean isTransparentForTap;

    @SerializedName("visibility")
    public Boolean visibility;

    @SerializedName("enabled")
    public Boolean isEnabled;

    @SerializedName("bgColor")
    public Shade bgColor;

    @SerializedName("effect")
    public List<Effect> effects;

    @SerializedName("border")
    public Border border;

    @SerializedName("elevation")
    public Float elevation;

    @SerializedName("clickThreshold")
    public Long clickThreshold;

    @SerializedName("action")
    public String actionName;

    @SerializedName("actionData")
    public Action actionData;

    /**
     * Event name mapped to the reactions to bind for it; starts as an empty map, so the isEmpty
     * check in injectEvents works when no "events" key is present.
     */
    @SerializedName("events")
    public Map<String, List<Reaction>> eventMap = new HashMap<>();

    @SerializedName("onClick")
    public String onClickCallback;

    @SerializedName("aspectRatio")
    public AspectRatio aspectRatio;

    @SerializedName("center")
    public String center;

    @SerializedName("gravity")
    public String gravity;

    @SerializedName("constraints")
    public Constraints constraints;

    @SerializedName("childViews")
    public List<ViewData> childViews = new ArrayList<>();

    @Override
    public void injectData(@Nullable ViewGroup parent, View v) {
        // Layout params must be in place before the constraint, gravity and transformation steps,
        // which read or cast them.
        injectPercentParams(parent, v);
        injectConstraints(v);
        injectGravity(v);
        injectTransformations(v);
        injectOpacity(v);
        injectVisibility(v);
        injectEnabled(v);
        injectBackgroundColor(v);
        injectEffects(v);
        injectBorder(v);
        injectElevation(v);
        injectClickThreshold(v);
        injectTapTransparency(v);
        injectEvents(v);
        injectAction(v);
    }

    /**
     * Reuses the view's PercentParams or creates new ones, copies every non-null size, margin,
     * padding and aspect field into its percent block, and calls setLayoutParams only if something
     * changed. The parent's params are read only for centering.
     */
    protected void injectPercentParams(ViewGroup parent, View v) {
        boolean shouldUpdateLayoutParams = false;
        PercentParams parentParam = null;
        PercentParams params;
        if (parent != null && parent.getLayoutParams() != null && parent.getLayoutParams() instanceof PercentParams) {
            parentParam = (PercentParams) parent.getLayoutParams();
        }
        // Freshly created params always count as a change, so they get installed even when no
        // field is set; later steps rely on finding PercentParams on the view.
        if (v.getLayoutParams() == null || !(v.getLayoutParams() instanceof PercentParams)) {
            params = PercentParamsFactory.create(parent, v);
            shouldUpdateLayoutParams = true;
        } else {
            params = (PercentParams) v.getLayoutParams();
        }

        if (this.w != null) {
            params.percent().percent_width = this.w;
            shouldUpdateLayoutParams = true;
        }

        if (this.h != null) {
            params.percent().percent_height = this.h;
            shouldUpdateLayoutParams = true;
        }

        if (this.minW != null) {
            params.percent().min_width = this.minW;
            shouldUpdateLayoutParams = true;
        }

        if (this.minH != null) {
            params.percent().min_height = this.minH;
            shouldUpdateLayoutParams = true;
        }

        if (this.maxW != null) {
            params.percent().max_width = this.maxW;
            shouldUpdateLayoutParams = true;
        }

        if (this.maxH != null) {
            params.percent().max_height = this.maxH;
            shouldUpdateLayoutParams = true;
        }

        if (this.margin_left != null) {
            params.percent().margin_left = this.margin_left;
            shouldUpdateLayoutParams = true;
        }

        if (this.margin_top != null) {
            params.percent().margin_top = this.margin_top;
            shouldUpdateLayoutParams = true;
        }

        if (this.margin_right != null) {
            params.percent().margin_right = this.margin_right;
            shouldUpdateLayoutParams = true;
        }

        if (this.margin_bottom != null) {
            params.percent().margin_bottom = this.margin_bottom;
            shouldUpdateLayoutParams = true;
        }

        // Centering needs the parent's PercentParams and runs after the explicit margins, so it
        // overwrites them. "x" gives equal left and right margins derived from this view's width
        // and the parent's width; "y" does the same vertically, and "xy" does both.
        if (this.center != null && parentParam != null) {
            shouldUpdateLayoutParams = true;
            if (this.center.contains("x")) {
                DimensionUnit marginsForCenter = UIUtils.getMarginsForCenterPosition(params.percent().percent_width, parentParam.percent().percent_width);
                params.percent().margin_right = marginsForCenter;
                params.percent().margin_left = marginsForCenter;
            }
            if (this.center.contains("y")) {
                DimensionUnit marginsForCenter = UIUtils.getMarginsForCenterPosition(params.percent().percent_height, parentParam.percent().percent_height);
                params.percent().margin_top = marginsForCenter;
                params.percent().margin_bottom = marginsForCenter;
            }
        }

        // The shorthand fills all four sides first, so the per-side fields below win. For example,
        // padding 8 with paddingLeft 4 gives left 4 and 8 on the other sides.
        if (this.padding != null) {
            params.percent().padding_left = this.padding;
            params.percent().padding_top = this.padding;
            params.percent().padding_right = this.padding;
            params.percent().padding_bottom = this.padding;
            shouldUpdateLayoutParams = true;
        }

        if (this.paddingLeft != null) {
            params.percent().padding_left = this.paddingLeft;
            shouldUpdateLayoutParams = true;
        }

        if (this.paddingTop != null) {
            params.percent().padding_top = this.paddingTop;
            shouldUpdateLayoutParams = true;
        }

        if (this.paddingRight != null) {
            params.percent().padding_right = this.paddingRight;
            shouldUpdateLayoutParams = true;
        }

        if (this.paddingBottom != null) {
            params.percent().padding_bottom = this.paddingBottom;
            shouldUpdateLayoutParams = true;
        }

        // The ratio and its x and y parts are copied independently, so any subset may be set.
        if (this.aspectRatio != null && this.aspectRatio.ratio != null) {
            params.percent().aspect_ratio = this.aspectRatio.ratio;
            shouldUpdateLayoutParams = true;
        }

        if (this.aspectRatio != null && this.aspectRatio.x != null) {
            params.percent().aspect_ratio_x = this.aspectRatio.x;
            shouldUpdateLayoutParams = true;
        }

        if (this.aspectRatio != null && this.aspectRatio.y != null) {
            params.percent().aspect_ratio_y = this.aspectRatio.y;
            shouldUpdateLayoutParams = true;
        }

        // Installing the params through setLayoutParams makes the view request a new layout.
        if (shouldUpdateLayoutParams) {
            v.setLayoutParams((ViewGroup.LayoutParams) params);
        }
    }

    /**
     * Rotation and scale go straight onto the view. Pivot and translation are stored in the
     * PercentParams percent block instead, which assumes injectPercentParams already installed
     * PercentParams.
     */
    private void injectTransformations(View v) {
        if (transformation == null) {
            return;
        }
        PercentParams params = (PercentParams) v.getLayoutParams();
        if (transformation.rotation != null) {
            v.setRotation(transformation.rotation);
        }

        if (transformation.scaleX != null) {
            v.setScaleX(transformation.scaleX);
        }

        if (transformation.scaleY != null) {
            v.setScaleY(transformation.scaleY);
        }

        if (transformation.pivotX != null) {
            params.percent().pivot_x = transformation.pivotX;
        }

        if (transformation.pivotY != null) {
            params.percent().pivot_y = transformation.pivotY;
        }
        if (transformation.translationX != null) {
            params.percent().translate_x = transformation.translationX;
        }
        if (transformation.translationY != null) {
            params.percent().translate_y = transformation.translationY;
        }
    }

    /**
     * A value of 0 or more stores an IgnoreBounce under the click_bounce tag; for example, 300
     * gives IgnoreBounce(300). A negative value clears the tag, and null leaves it unchanged.
     */
    private void injectClickThreshold(View v) {
        if (clickThreshold == null) {
            return;
        }
        if (clickThreshold >= 0) {
            v.setTag(R.integer.click_bounce, new IgnoreBounce(clickThreshold));
        } else {
            v.setTag(R.integer.click_bounce, null);
        }
    }

    private void injectTapTransparency(View v) {
        if (isTransparentForTap == null) {
            return;
        }
        // true makes the view non-clickable; false makes it clickable.
        v.setClickable(!isTransparentForTap);
    }

    /**
     * Applies only when the view already carries CassowaryParams; the given constraints are merged
     * in place into the params' raw constraints object.
     */
    private void injectConstraints(View v) {
        if (v.getLayoutParams() == null || !(v.getLayoutParams() instanceof CassowaryParams) || constraints == null) {
            return;
        }
        Constraints target = ((CassowaryParams) v.getLayoutParams()).getRawConstraints();
        DataUtils.merge(target, constraints);
    }

    private void injectElevation(View v) {
        if (elevation == null) {
            return;
        }
        // Below Lollipop, View.setElevation does not exist, so the ViewCompat helper is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(v, elevation);
        } else {
            v.setElevation(elevation);
        }
    }

    private void injectEffects(View v) {
        if (effects == null) {
            return;
        }
        // Effects run in list order, each first prepared with this whole data object and then
        // applied to the view.
        for (Effect effect : effects) {
            effect.prepare(this);
            effect.apply(v);
        }
    }

    private void injectAction(View v) {
        if (actionName == null && actionData == null) {
            return;
        }
        // The Screen comes from a view tag and is used without a null check, so it must be set
        // before an action is injected. A named action and inline action data can both be played
        // on the same call.
        Screen screen = (Screen) v.getTag(R.integer.screen);
        if (this.actionName != null) {
            screen.getResourceNode().actionsManager.playIfAble(v, this.actionName);
        }

        if (this.actionData != null) {
            screen.getResourceNode().actionsManager.playAction(v, this.actionData);
        }
    }

    /**
     * Appends a SimpleReaction for onClickCallback to the "onClick" list, creating that list if
     * absent, and returns that exact instance so the caller can remove it later.
     */
    protected Reaction injectSimpleOnClick() {
        Reaction reaction = new SimpleReaction(onClickCallback);
        if (!eventMap.containsKey("onClick")) {
            eventMap.put("onClick", new ArrayList<Reaction>());
        }
        eventMap.get("onClick").add(reaction);
        return reaction;
    }

    /**
     * Binds each event's reaction list through the event core. An onClick callback is added to
     * eventMap only for the duration of the loop and removed after its list is applied, so
     * repeated injectData calls do not pile up duplicate click reactions. Null lists are skipped.
     */
    private void injectEvents(View v) {
        if (onClickCallback == null && eventMap.isEmpty()) {
            return;
        }
        Reaction clickReaction = null;
        if (this.onClickCallback != null) {
            clickReaction = injectSimpleOnClick();
        }
        for (Map.Entry<String, List<Reaction>> events : eventMap.entrySet()) {
            String key = events.getKey();
            if (events.getValue() != null) {
                LibUICore.getEventCore().applyIfAble(v, key, events.getValue());
            }
            if (clickReaction != null && events.getValue() != null && events.getValue().contains(clickReaction)) {
                events.getValue().remove(clickReaction);
            }
        }
    }

    private void injectEnabled(View v) {
        if (isEnabled == null) {
            return;
        }
        v.setEnabled(isEnabled);
    }

    public void injectBackgroundColor(View v) {
        if (bgColor == null) {
            return;
        }
        // Bordered views route the color through their border helper; other views get it set
        // directly by UIUtils.
        if (v instanceof Bordered) {
            Bordered bordered = (Bordered) v;
            bordered.getBorderHelper().setBackgroundColor(bgColor);
        } else {
            UIUtils.setBackgroundColor(v, bgColor);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void injectGravity(View v) {
        if (gravity == null) {
            return;
        }
        // Each letter adds a flag; for example, "xt" gives CENTER_HORIZONTAL | TOP. A string with
        // none of the letters still writes 0 to the params.
        int gravityInt = 0;
        if (gravity.contains("x")) {
            gravityInt |= Gravity.CENTER_HORIZONTAL;
        }
        if (gravity.contains("y")) {
            gravityInt |= Gravity.CENTER_VERTICAL;
        }
        if (gravity.contains("l")) {
            gravityInt |= Gravity.LEFT;
        }
        if (gravity.contains("t")) {
            gravityInt |= Gravity.TOP;
        }
        if (gravity.contains("r")) {
            gravityInt |= Gravity.RIGHT;
        }
        if (gravity.contains("b")) {
            gravityInt |= Gravity.BOTTOM;
        }
        PercentParams params = (PercentParams) v.getLayoutParams();
        params.setGravity(gravityInt);
    }

    public void injectOpacity(View v) {
        if (opacity == null) {
            return;
        }
        v.setAlpha(opacity);
    }

    private void injectVisibility(View v) {
        if (visibility == null) {
            return;
        }
        // false maps to INVISIBLE, which keeps the view's space in the layout, not GONE.
        v.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Unlike injectBorder, a null border here actively clears any existing one, and invalidate
     * forces a redraw either way.
     */
    public void injectOrRemoveBorder(View v) {
        if (border == null) {
            removeBorder(v);
        } else {
            injectBorder(v);
        }
        v.invalidate();
    }

    /**
     * Removing the background also drops the color, so bgColor is applied again afterwards.
     */
    protected void removeBorder(View view) {
        if (view instanceof Bordered) {
            ((Bordered) view).getBorderHelper().setBorder(null);
        }
        UIUtils.removeBackground(view);
        injectBackgroundColor(view);
    }

    /**
     * Views that are not Bordered ignore the border.
     */
    protected void injectBorder(View v) {
        if (border == null) {
            return;
        }
        if (v instanceof Bordered) {
            ((Bordered) v).getBorderHelper().setBorder(border);
        }
    }
}
