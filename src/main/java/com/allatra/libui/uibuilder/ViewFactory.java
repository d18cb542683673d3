/*
 * Turns a ViewData node into a new Android view chosen by its type string. Most types map to one
 * view class built from the context. List-like types also get a layout manager, the pager gets an
 * adapter, scroll types are inflated from a horizontal or vertical layout, and nativeLayout
 * inflates a layout by name. An unknown type is reported through Assertions.fail and otherwise
 * falls back to a bordered frame layout. Every created view then passes through
 * defaultInitialisation, which makes the interactive types clickable.
 */
package com.allatra.libui.uibuilder;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.LayoutData;
import com.allatra.libui.views.button.CompositeButton;
import com.allatra.libui.views.calendar.MonthPageRecyclerView;
import com.allatra.libui.views.calendar.MonthPageView;
import com.allatra.libui.views.calendar.MonthView;
import com.allatra.libui.views.canvas.CanvasView;
import com.allatra.libui.views.cassowary.CassowaryLayout;
import com.allatra.libui.views.checkbox.ImageCheckBox;
import com.allatra.libui.views.checkbox.TextCheckBox;
import com.allatra.libui.views.coordinatorlayout.AnimatorCoordinatorLayout;
import com.allatra.libui.views.deck.DeckLayoutManager;
import com.allatra.libui.views.deck.DeckRecyclerView;
import com.allatra.libui.views.deck.DeckStateListener;
import com.allatra.libui.views.framelayout.BorderedFrameLayout;
import com.allatra.libui.views.image.ImageContainerView;
import com.allatra.libui.views.linearlayout.BorderedLinearLayout;
import com.allatra.libui.views.lottie.LottieView;
import com.allatra.libui.views.navigation.BottomNavigationBar;
import com.allatra.libui.views.pager.PercentViewPager;
import com.allatra.libui.views.pager.ViewPagerAdapter;
import com.allatra.libui.views.progress.HorizontalProgressBar;
import com.allatra.libui.views.progress.ProgressShape;
import com.allatra.libui.views.recycler.GestureRecyclerView;
import com.allatra.libui.views.recycler.PercentLinearLayoutManager;
import com.allatra.libui.views.scroll.ScrollData;
import com.allatra.libui.views.slider.SliderView;
import com.allatra.libui.views.tablayout.FixedTabLayout;
import com.allatra.libui.views.text.EditContainerView;
import com.allatra.libui.views.text.PercentTextView;
import com.allatra.libui.views.text.TextField;
import com.allatra.libui.views.view.ViewData;
import com.allatra.libui.views.wheel.WheelView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViewFactory {

    /**
     * A String switch compares with equals, so a null type throws NullPointerException before any
     * case is tried.
     */
    public static View create(Context context, final ViewData data) {
        View v;
        switch (data.type) {
            case DataType.DataTypeRoot:
                v = new AnimatorCoordinatorLayout(context);
                break;
            case DataType.DataTypeView:
                v = new BorderedFrameLayout(context);
                break;
            case DataType.DataTypeText:
                v = new PercentTextView(context);
                break;
            case DataType.DataTypeTextField:
                v = new TextField(context);
                break;
            case DataType.DataTypeEditText:
                v = new EditContainerView(context);
                break;
            case DataType.DataTypeImage:
                v = new ImageContainerView(context);
                break;
            case DataType.DataTypeCanvas:
                v = new CanvasView(context);
                break;
            case DataType.DataTypeButton:
                v = new CompositeButton(context);
                break;
            case DataType.DataTypeCheckBox:
                v = new ImageCheckBox(context);
                break;
            case DataType.DataTypeFAB:
                v = new FloatingActionButton(context);
                break;
            case DataType.DataTypeList:
                // A RecyclerView lays out nothing without a layout manager, so list-like types get
                // one as soon as they are created.
                v = new GestureRecyclerView(context);
                ((RecyclerView) v).setLayoutManager(new PercentLinearLayoutManager(context));
                break;
            case DataType.DataTypeScroll:
                // Only ScrollData nodes may use this type; a scroll node of any other data class
                // throws ClassCastException here.
                v = createScrollView(context, (ScrollData) data);
                break;
            case DataType.DataTypeWheel:
                v = new WheelView(context);
                break;
            case DataType.DataTypeMonthView:
                v = new MonthView(context);
                break;
            case DataType.DataTypeMonthPage:
                v = new MonthPageView(context);
                break;
            case DataType.DataTypeTimeRange:
                // The timeRangeView type is backed by the month-page recycler and uses the same
                // layout manager as lists.
                v = new MonthPageRecyclerView(context);
                ((RecyclerView) v).setLayoutManager(new PercentLinearLayoutManager(context));
                break;
            case DataType.DataTypeTextCheckBox:
                v = new TextCheckBox(context);
                break;
            case DataType.DataTypePager:
                v = new PercentViewPager(context);
                ((PercentViewPager) v).setAdapter(new ViewPagerAdapter());
                break;
            case DataType.DataTypeLinear:
                v = new BorderedLinearLayout(context);
                break;
            case DataType.DataTypeConstraintLayout:
                v = new CassowaryLayout(context);
                break;
            case DataType.DataTypeTabLayout:
                v = new FixedTabLayout(context);
                break;
            case DataType.DataTypeDeck:
                v = new DeckRecyclerView(context);
                ((RecyclerView) v).setLayoutManager(new DeckLayoutManager((DeckStateListener) v));
                break;
            case DataType.DataTypeBottomNav:
                v = new BottomNavigationBar(context);
                break;
            case DataType.DataTypeCircular:
                // The platform ProgressBar with no style given shows an indeterminate spinner.
                v = new ProgressBar(context);
                break;
            case DataType.DataTypeProgressBar:
                v = new HorizontalProgressBar(context);
                break;
            case DataType.DataTypeProgressShape:
                v = new ProgressShape(context);
                break;
            case DataType.DataTypeLottieView:
                v = new LottieView(context);
                break;
            case DataType.DataTypeSlider:
                v = new SliderView(context);
                break;
            case DataType.DataTypeLayout:
                // Only LayoutData nodes may use this type; the layout is looked up by its name at
                // runtime.
                v = UIUtils.inflateLayoutByName(context, ((LayoutData) data).layoutName);
                break;
            default:
                Assertions.fail("Unknown view type %s!", data.type);
                // This fallback still returns a usable view if Assertions.fail does not throw.
                v = new BorderedFrameLayout(context);
        }
        // Runs for every branch, including the fallback, so the clickable rule applies to any
        // created view.
        defaultInitialisation(v);
        return v;
    }

    /**
     * With a null parent, the inflated root gets no layout params from the XML; the builder
     * attaches the view later.
     */
    private static View createScrollView(Context context, ScrollData data) {

        View v;
        // Only the exact string horizontal selects the horizontal layout. Any other mode,
        // including other letter cases, gets the vertical layout, and a null mode throws
        // NullPointerException.
        switch (data.scrollMode) {
            case "horizontal":
                    v = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll, null, false);
                    break;
            default:
                v = LayoutInflater.from(context).inflate(R.layout.vertical_scroll, null, false);
        }
        return v;
    }

    /**
     * Source retention drops the annotation after compilation; create compares against these
     * constants as plain strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
        /**
         * Undefined has no case in create, so it takes the default branch and the assertion path.
         */
        String DataTypeUndefined = "";
        String DataTypeRoot = "root";
        String DataTypeView = "view";
        String DataTypeList = "list";
        String DataTypeScroll = "scroll";
        String DataTypeText = "text";
        String DataTypeImage = "image";
        String DataTypeCanvas = "canvas";
        String DataTypeButton = "button";
        /**
         * The matching is case-sensitive, so a type written as checkbox falls to the default
         * branch.
         */
        String DataTypeCheckBox = "checkBox";
        String DataTypeTextCheckBox = "textCheckBox";
        String DataTypeTextField = "textField";
        String DataTypeEditText = "editText";
        String DataTypeFAB = "floatingButton";
        String DataTypeWheel = "wheel";
        String DataTypeMonthView = "monthView";
        String DataTypeMonthPage = "monthPage";
        String DataTypeTimeRange = "timeRangeView";
        String DataTypePager = "pagerLayout";
        String DataTypeLinear = "linearLayout";
        String DataTypeConstraintLayout = "constraintLayout";
        String DataTypeTabLayout = "tabLayout";
        String DataTypeDeck = "deck";
        String DataTypeBottomNav = "bottomNavigation";
        String DataTypeCircular = "circular";
        String DataTypeProgressBar = "progressBar";
        String DataTypeProgressShape = "progressShape";
		String DataTypeLottieView = "lottie";
		String DataTypeSlider = "slider";
        String DataTypeLayout = "nativeLayout";
    }

    /**
     * Only these five classes, and their subclasses, are made clickable; every other view keeps
     * the clickability its class gives it.
     */
    private static void defaultInitialisation(View v) {
        if (v instanceof AnimatorCoordinatorLayout ||
                v instanceof CompositeButton ||
                v instanceof ImageCheckBox ||
                v instanceof FloatingActionButton ||
                v instanceof TextCheckBox) {
            v.setClickable(true);
        }
    }

}
