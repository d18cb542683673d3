/*
 * Describes one view as Gson-mapped data and pushes it onto an Android View through injectData.
 * Most properties are nullable, and each inject step returns early on null, so only the keys
 * present take effect and the rest of the view's state is kept. Size limits, margins, padding,
 * aspect ratio, pivots, translations and gravity go into PercentParams on the view, while alpha,
 * rotation, visibility and elevation are set on the View itself. The steps share that layout
 * params object, so injectPercentParams must run before the steps that cast getLayoutParams to
 * PercentParams.
 */
package com.allatra.ui.views.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.bounce.IgnoreBounce;
import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.actions.Action;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.commands.SimpleReaction;
import com.allatra.ui.effects.Effect;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.DataUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.DataInjector;
import com.allatra.ui.views.background.Background;
import com.allatra.ui.views.background.ColorBackground;
import com.allatra.ui.views.border.Border;
import com.allatra.ui.views.border.Bordered;
import com.allatra.ui.views.cassowary.CassowaryParams;
import com.allatra.ui.views.cassowary.Constraints;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewData implements DataInjector {

    ///////////////////////////
    /////////// FIELDS
    ///////////////////////////
    @SerializedName("type")
    public String type = "view";
    @SerializedName("id")
    public String id;
    @SerializedName("enabled")
    public Boolean isEnabled;
    @SerializedName("bgColor")
    public Shade bgColor;
    @SerializedName("opacity")
    public Float opacity;
    /**
     * The JSON keys x and y fill the left and top margins, and right and bottom fill the other
     * two. injectPercentParams copies all four into the PercentParams margins.
     */
    @SerializedName("x")
    public DimensionUnit margin_left;
    @SerializedName("y")
    public DimensionUnit margin_top;
    @SerializedName("right")
    public DimensionUnit margin_right;
    @SerializedName("bottom")
    public DimensionUnit margin_bottom;
    /**
     * Width and height units go into percent_width and percent_height; the min and max limits are
     * copied the same way.
     */
    @SerializedName("w")
    public DimensionUnit w;
    @SerializedName("minW")
    public DimensionUnit minW;
    @SerializedName("maxW")
    public DimensionUnit maxW;
    @SerializedName("h")
    public DimensionUnit h;
    @SerializedName("minH")
    public DimensionUnit minH;
    @SerializedName("maxH")
    public DimensionUnit maxH;
    @SerializedName("aspectRatio")
    public AspectRatio aspectRatio;
    /**
     * Uniform padding for all four sides, overridden per side by the four fields after it.
     */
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
    /**
     * Null keeps the current visibility; false hides the view with GONE.
     */
    @SerializedName("visibility")
    public Boolean visibility;
    /**
     * No method of this class reads the child list, so injectData does not touch children.
     */
    @SerializedName("childViews")
    public List<ViewData> childViews = new ArrayList<>();
    @SerializedName("transformation")
    public TransformationMatrix transformation;
    /**
     * Any mix of the letters x, y, l, t, r and b, as parsed by injectGravity.
     */
    @SerializedName("gravity")
    public String gravity;
    @SerializedName("zIndex")
    public Float z;
    @SerializedName("elevation")
    public Float elevation;
    /**
     * When true the view is made non-clickable.
     */
    @SerializedName("isTransparentForTap")
    public Boolean isTransparentForTap;
    @SerializedName("effect")
    public List<Effect> effects;
    /**
     * Negative values clear the click_bounce tag.
     */
    @SerializedName("clickThreshold")
    public Long clickThreshold;
    @SerializedName("useHardwareAcceleration")
    public Boolean useHardwareAcceleration;
    /**
     * Maps an event name to its reactions, and each list is handed to the event core.
     * onClickCallback adds a temporary "onClick" entry.
     */
    @SerializedName("events")
    public Map<String, List<Reaction>> eventMap = new HashMap<>();
    @SerializedName("border")
    public Border border;
    @SerializedName("background")
    public Background background;
    @SerializedName("constraints")
    public Constraints constraints;
    @SerializedName("action")
    public String actionName;
    @SerializedName("actionData")
    public Action actionData;
    /**
     * Name of a SimpleReaction registered under "onClick" alongside any reactions in eventMap.
     */
    @SerializedName("onClick")
    public String onClickCallback;
    /**
     * Holds x, y or both to center the view on that axis with equal margins; it only takes effect
     * under a parent with PercentParams.
     */
    @SerializedName("center")
    public String center;

    ///////////////////////////
    /////////// METHODS
    ///////////////////////////
    @Override
    public void injectData(ViewGroup ownerView, View view) {
        // Order matters here. Percent params come first because the gravity and transformation
        // steps cast the layout params to PercentParams without checking. injectBgColor precedes
        // injectBackground so a background built from bgColor is the one applied, and injectBorder
        // follows the background steps.
        injectPercentParams(ownerView, view);
        injectConstraints(view);
        injectGravity(view);
        injectTransformations(view);
        injectHA(view);
        injectOpacity(view);
        injectVisibility(view);
        injectEnabled(view);
        injectBgColor(view);
        injectBackground(view);
        injectEffects(view);
        injectBorder(view);
        injectElevation(view);
        injectZ(view);
        injectClickThreshold(view);
        injectTapTransparency(view);
        injectEvents(view);
        injectAction(view);
    }

    /**
     * Merges the non-null size, margin, padding and aspect values into the view's PercentParams,
     * creating them through PercentParamsFactory when the view has none of that kind. A field is
     * copied only when it differs by equals from the current value. The params are reattached only
     * when something changed or they are new, so an unchanged injection requests no new layout.
     */
    protected void injectPercentParams(ViewGroup parent, View view) {
        // The parent's PercentParams are used only for centering, which reads the parent's own
        // width and height units.
        PercentParams percentParent = null;
        if (parent != null && parent.getLayoutParams() != null && parent.getLayoutParams() instanceof PercentParams) {
            percentParent = ((PercentParams) parent.getLayoutParams());
        }
        PercentParams percentParams;
        boolean isParamsEdited = false;

        //get actual view params or create if need
        if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof PercentParams)) {
            // Newly created params must be attached even if no field below changes.
            isParamsEdited = true;
            percentParams = PercentParamsFactory.create(parent, view);
        } else {
            percentParams = ((PercentParams) view.getLayoutParams());
        }

        //percent width
        if (w != null && !percentParams.percent().percent_width.equals(w)) {
            isParamsEdited = true;
            percentParams.percent().percent_width = w;
        }
        //percent height
        if (h != null && !percentParams.percent().percent_height.equals(h)) {
            isParamsEdited = true;
            percentParams.percent().percent_height = h;
        }
        //minW
        if (minW != null && !percentParams.percent().min_width.equals(minW)) {
            isParamsEdited = true;
            percentParams.percent().min_width = minW;
        }
        //minH
        if (minH != null && !percentParams.percent().min_height.equals(minH)) {
            isParamsEdited = true;
            percentParams.percent().min_height = minH;
        }
        //maxW
        if (maxW != null && !percentParams.percent().max_width.equals(maxW)) {
            isParamsEdited = true;
            percentParams.percent().max_width = maxW;
        }
        //maxH
        if (maxH != null && !percentParams.percent().max_height.equals(maxH)) {
            isParamsEdited = true;
            percentParams.percent().max_height = maxH;
        }
        //marginLeft
        if (margin_left != null && !percentParams.percent().margin_left.equals(margin_left)) {
            isParamsEdited = true;
            percentParams.percent().margin_left = margin_left;
        }
        //marginTop
        if (margin_top != null && !percentParams.percent().margin_top.equals(margin_top)) {
            isParamsEdited = true;
            percentParams.percent().margin_top = margin_top;
        }
        //marginRight
        if (margin_right != null && !percentParams.percent().margin_right.equals(margin_right)) {
            isParamsEdited = true;
            percentParams.percent().margin_right = margin_right;
        }
        //marginBottom
        if (margin_bottom != null && !percentParams.percent().margin_bottom.equals(margin_bottom)) {
            isParamsEdited = true;
            percentParams.percent().margin_bottom = margin_bottom;
        }

        // Centering runs after the explicit margins and overwrites them on the chosen axis, and it
        // is skipped when the parent has no PercentParams. "x" sets left and right, "y" sets top
        // and bottom, and "xy" sets both, each pair from UIUtils.getMarginsForCenterPosition with
        // the view's and the parent's size units. The params are marked edited even if the margins
        // come out the same.
        if (center != null && percentParent != null) {
            isParamsEdited = true;
            if (center.contains("x")) {
                DimensionUnit margins = UIUtils.getMarginsForCenterPosition(percentParams.percent().percent_width, percentParent.percent().percent_width);
                percentParams.percent().margin_left = margins;
                percentParams.percent().margin_right = margins;
            }
            if (center.contains("y")) {
                DimensionUnit margins = UIUtils.getMarginsForCenterPosition(percentParams.percent().percent_height, percentParent.percent().percent_height);
                percentParams.percent().margin_top = margins;
                percentParams.percent().margin_bottom = margins;
            }
        }

        //padding
        if (padding != null && (!percentParams.percent().padding_left.equals(padding) || !percentParams.percent().padding_top.equals(padding) || !percentParams.percent().padding_right.equals(padding) || !percentParams.percent().padding_bottom.equals(padding))) {
            isParamsEdited = true;
            percentParams.percent().padding_left = padding;
            percentParams.percent().padding_top = padding;
            percentParams.percent().padding_right = padding;
            percentParams.percent().padding_bottom = padding;
        }
        //paddingLeft
        if (paddingLeft != null && !percentParams.percent().padding_left.equals(paddingLeft)) {
            isParamsEdited = true;
            percentParams.percent().padding_left = paddingLeft;
        }
        //paddingTop
        if (paddingTop != null && !percentParams.percent().padding_top.equals(paddingTop)) {
            isParamsEdited = true;
            percentParams.percent().padding_top = paddingTop;
        }
        //paddingRight
        if (paddingRight != null && !percentParams.percent().padding_right.equals(paddingRight)) {
            isParamsEdited = true;
            percentParams.percent().padding_right = paddingRight;
        }
        //paddingBottom
        if (paddingBottom != null && !percentParams.percent().padding_bottom.equals(paddingBottom)) {
            isParamsEdited = true;
            percentParams.percent().padding_bottom = paddingBottom;
        }
        //apply aspect ratio
        if (aspectRatio != null && aspectRatio.ratio != null && percentParams.percent().aspect_ratio != aspectRatio.ratio) {
            isParamsEdited = true;
            percentParams.percent().aspect_ratio = aspectRatio.ratio;
        }
        //apply aspect ratio x
        if (aspectRatio != null && aspectRatio.x != null && percentParams.percent().aspect_ratio_x != aspectRatio.x) {
            isParamsEdited = true;
            percentParams.percent().aspect_ratio_x = aspectRatio.x;
        }
        //apply aspect ratio y
        if (aspectRatio != null && aspectRatio.y != null && percentParams.percent().aspect_ratio_y != aspectRatio.y) {
            isParamsEdited = true;
            percentParams.percent().aspect_ratio_y = aspectRatio.y;
        }
        //apply
        if (isParamsEdited) {
            // Editing fields of existing params in place does not notify the view; setLayoutParams
            // does, and it requests a new layout.
            view.setLayoutParams((ViewGroup.LayoutParams) percentParams);
        }
    }

    /**
     * Null leaves the layer type unchanged, true gives the view a hardware layer, and false forces
     * software rendering for it.
     */
    private void injectHA(View view) {
        if (useHardwareAcceleration == null) return;
        if (useHardwareAcceleration) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void injectTransformations(View view) {
        if (transformation == null) return;
        // The unchecked cast relies on injectPercentParams having installed PercentParams.
        // Rotation and scale are set on the View, but pivot and translation are stored in the
        // params rather than on the View.
        PercentParams params = (PercentParams) view.getLayoutParams();
        if (transformation.rotation != null) {
            view.setRotation(transformation.rotation);
        }
        if (transformation.scaleX != null) {
            view.setScaleX(transformation.scaleX);
        }
        if (transformation.scaleY != null) {
            view.setScaleY(transformation.scaleY);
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

    private void injectClickThreshold(View view) {
        if (clickThreshold == null) return;
        // A non-negative threshold stores an IgnoreBounce under the click_bounce tag key, e.g. 300
        // gives IgnoreBounce(300). A negative one clears the tag, and null leaves it alone.
        if (clickThreshold >= 0) {
            view.setTag(R.integer.click_bounce, new IgnoreBounce(clickThreshold));
        } else {
            view.setTag(R.integer.click_bounce, null);
        }
    }

    private void injectTapTransparency(View view) {
        if (isTransparentForTap == null) return;
        // A view transparent for taps is made non-clickable, so true maps to setClickable(false).
        view.setClickable(!isTransparentForTap);
    }

    private void injectConstraints(View view) {
        // Only views whose params are CassowaryParams take constraints, and the data is combined
        // with the existing raw constraints through DataUtils.merge.
        if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof CassowaryParams)) return;
        if (constraints != null) {
            CassowaryParams params = (CassowaryParams) view.getLayoutParams();
            DataUtils.merge(params.getRawConstraints(), constraints);
        }
    }

    private void injectZ(View view) {
        if (z == null) return;
        view.setTranslationZ(z);
        // Clearing the outline provider leaves the view no outline to cast a shadow from, so the Z
        // value does not add a shadow.
        view.setOutlineProvider(null);
    }

    private void injectElevation(View view) {
        if (elevation == null) return;
        view.setElevation(elevation);
    }

    private void injectEffects(View view) {
        if (effects == null) return;
        // Effects run in list order, and each is prepared with this whole ViewData before it is
        // applied to the view.
        for (Effect effect : effects) {
            effect.prepare(this);
            effect.apply(view);
        }
    }

    private void injectAction(View view) {
        if (actionName == null && actionData == null) return;
        // The Screen is read from the view's screen tag, so a view carrying an action must have
        // that tag set. A named action goes through playIfAble and inline actionData through
        // playAction; when both are present, both run with the name first.
        Screen screen = (Screen) view.getTag(R.integer.screen);
        if (actionName != null) {
            screen.getResourceNode().actionsManager.playIfAble(view, this.actionName);
        }
        if (actionData != null) {
            screen.getResourceNode().actionsManager.playAction(view, this.actionData);
        }
    }

    /**
     * Appends a SimpleReaction for onClickCallback to the "onClick" list in eventMap, creating the
     * list if the key is absent. It returns the reaction so injectEvents can take it out again
     * after registration.
     */
    protected Reaction injectSimpleOnClick() {
        Reaction reaction = new SimpleReaction(this.onClickCallback);
        if (!eventMap.containsKey("onClick")) {
            eventMap.put("onClick", new ArrayList<Reaction>());
        }
        eventMap.get("onClick").add(reaction);
        return reaction;
    }

    private void injectEvents(View view) {
        // The onClick reaction sits in eventMap only while the lists are handed to the event core
        // and is removed afterwards, so repeated injectData calls do not stack copies in the
        // stored map. Null lists are skipped.
        if (onClickCallback == null && eventMap.isEmpty()) return;
        Reaction simpleReaction = null;
        //at first "onClick"
        if (onClickCallback != null) {
            simpleReaction = injectSimpleOnClick();
        }
        for (Map.Entry<String, List<Reaction>> e : eventMap.entrySet()) {
            String name = e.getKey();
            if (e.getValue() != null) {
                UICore.INSTANCE.getEventCore().applyIfAble(view, name, e.getValue());
            }
            if (simpleReaction != null && e.getValue() != null && e.getValue().contains(simpleReaction)) {
                e.getValue().remove(simpleReaction);
            }
        }
    }

    private void injectEnabled(View view) {
        if (isEnabled == null) return;
        view.setEnabled(isEnabled);
    }

    /**
     * Does not touch the view itself. It replaces the background field with a ColorBackground of
     * bgColor, which the following injectBackground applies, so bgColor overrides any "background"
     * value, and the replacement stays in this object.
     */
    public void injectBgColor(View view) {
        if (bgColor == null) return;
        //replaces the current background with a color background
        this.background = new ColorBackground();
        ((ColorBackground) this.background).type = "color";
        ((ColorBackground) this.background).color = bgColor;
    }

    public void injectBackground(View view) {
        if (background == null) return;
        // Drawing is delegated to the Background subtype.
        background.injectBackground(view);
    }

    private void injectGravity(View view) {
        if (gravity == null) return;
        // Each letter present adds a flag: x and y center horizontally and vertically, while l, t,
        // r and b pin to left, top, right and bottom. For example "xt" gives CENTER_HORIZONTAL |
        // TOP; a string with none of these letters sets gravity 0.
        int gravityValue = 0;
        if (gravity.contains("x")) {
            gravityValue = gravityValue | Gravity.CENTER_HORIZONTAL;
        }
        if (gravity.contains("y")) {
            gravityValue = gravityValue | Gravity.CENTER_VERTICAL;
        }
        if (gravity.contains("l")) {
            gravityValue = gravityValue | Gravity.LEFT;
        }
        if (gravity.contains("t")) {
            gravityValue = gravityValue | Gravity.TOP;
        }
        if (gravity.contains("r")) {
            gravityValue = gravityValue | Gravity.RIGHT;
        }
        if (gravity.contains("b")) {
            gravityValue = gravityValue | Gravity.BOTTOM;
        }
        // Gravity is stored on the PercentParams, so injectPercentParams must have installed them
        // first.
        PercentParams percentParams = (PercentParams) view.getLayoutParams();
        percentParams.setGravity(gravityValue);
    }

    public void injectOpacity(View view) {
        if (opacity == null) return;
        view.setAlpha(opacity);
    }

    private void injectVisibility(View view) {
        if (this.visibility == null) return;
        // false maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout
        // space.
        view.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike injectBorder, a null border here actively removes any existing border. The view is
     * invalidated afterwards so the change is redrawn.
     */
    public void injectOrRemoveBorder(View view) {
        if (border == null) {
            removeBorder(view);
        } else {
            injectBorder(view);
        }
        view.invalidate();
    }

    /**
     * Clears the helper's border, strips the view background, then reapplies the background field,
     * so the view keeps its configured background without the border.
     */
    protected void removeBorder(View view) {
        if (view instanceof Bordered) {
            ((Bordered) view).getBorderHelper().setBorder(null);
        }
        UIUtils.removeBackground(view);
        injectBackground(view);
    }

    protected void injectBorder(View view) {
        if (border == null) return;
        // Views that do not implement Bordered ignore the border.
        if (view instanceof Bordered) {
            ((Bordered) view).getBorderHelper().setBorder(border);
        }
    }
}
