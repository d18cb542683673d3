/*
 * Turns a ViewData description into an Android View by comparing its type string with the DataType
 * constants and building the matching widget. Types that no built-in branch matches are looked up
 * in UICore.subfactories. The when conditions are tested in order, so a subfactory registered
 * under a built-in type name is never used. Unknown types are reported through Assertions.fail,
 * and if that call returns, an empty BorderedFrameLayout is used instead. Whatever view results,
 * defaultInitialisation runs on it before it is returned.
 */
package com.allatra.ui.uibuilder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.ui.R
import com.allatra.ui.UICore
import com.allatra.ui.external.ExternalViewFactory
import com.allatra.ui.utils.UIUtils
import com.allatra.ui.views.LayoutData
import com.allatra.ui.views.button.CompositeButton
import com.allatra.ui.views.calendar.MonthPageRecyclerView
import com.allatra.ui.views.calendar.MonthPageView
import com.allatra.ui.views.calendar.MonthView
import com.allatra.ui.views.canvas.CanvasView
import com.allatra.ui.views.cassowary.CassowaryLayout
import com.allatra.ui.views.checkbox.ImageCheckBox
import com.allatra.ui.views.checkbox.TextCheckBox
import com.allatra.ui.views.coordinatorlayout.AnimatorCoordinatorLayout
import com.allatra.ui.views.deck.DeckLayoutManager
import com.allatra.ui.views.deck.DeckRecyclerView
import com.allatra.ui.views.framelayout.BorderedFrameLayout
import com.allatra.ui.views.image.ImageContainerView
import com.allatra.ui.views.linearlayout.BorderedLinearLayout
import com.allatra.ui.views.lottie.BorderedLottieView
import com.allatra.ui.views.navigation.BottomNavigationBar
import com.allatra.ui.views.pager.PercentViewPager
import com.allatra.ui.views.pager.ViewPagerAdapter
import com.allatra.ui.views.progress.HorizontalProgressBar
import com.allatra.ui.views.progress.ProgressShape
import com.allatra.ui.views.recycler.PercentLinearLayoutManager
import com.allatra.ui.views.scroll.ScrollData
import com.allatra.ui.views.slider.SliderView
import com.allatra.ui.views.tablayout.FixedTabLayout
import com.allatra.ui.views.text.EditContainerView
import com.allatra.ui.views.text.PercentTextView
import com.allatra.ui.views.text.TextField
import com.allatra.ui.views.video.ExoView
import com.allatra.ui.views.view.ViewData
import com.allatra.ui.views.webview.UIWebView
import com.allatra.ui.views.wheel.WheelView

object ViewFactory {
    fun create(context: Context, data: ViewData): View {
        val isView = when {
            // Requires that data typed nativeLayout is a LayoutData, or the cast throws a
            // ClassCastException; the layout resource is found by its name string.
            data.type == DataTypeLayout -> UIUtils.inflateLayoutByName(context, (data as LayoutData).layoutName)

            data.type == DataTypeScroll ->
                if ((data as ScrollData).scrollMode == "horizontal")
                    // Inflated with no parent, so the view comes back unattached and the caller
                    // must add it to a parent.
                    LayoutInflater.from(context).inflate(R.layout.horizontal_scroll, null, false)
                else LayoutInflater.from(context).inflate(R.layout.vertical_scroll, null, false)

            // Each pager gets its own new ViewPagerAdapter, so pages are not shared between
            // pagers.
            data.type == DataTypePager -> PercentViewPager(context).apply { adapter = ViewPagerAdapter() }

            data.type == DataTypeTabLayout -> FixedTabLayout(context)

            data.type == DataTypeView -> BorderedFrameLayout(context)

            data.type == DataTypeWebView -> UIWebView(context)

            data.type == DataTypeLinear -> BorderedLinearLayout(context)

            data.type == DataTypeText -> PercentTextView(context)

            data.type == DataTypeEditText -> EditContainerView(context)

            data.type == DataTypeImage -> ImageContainerView(context)

            data.type == DataTypeTimeRange ->
                MonthPageRecyclerView(context).apply { layoutManager = PercentLinearLayoutManager(context) }

            data.type == DataTypeVideo -> ExoView(context)

            data.type == DataTypeMonthPage -> MonthPageView(context)

            data.type == DataTypeMonthView -> MonthView(context)

            data.type == DataTypeProgressBar -> HorizontalProgressBar(context)

            data.type == DataTypeWheel -> WheelView(context)

            data.type == DataTypeSlider -> SliderView(context)

            // A plain platform ProgressBar with default styling, unlike the custom progress
            // classes above.
            data.type == DataTypeCircular -> ProgressBar(context)

            data.type == DataTypeProgressShape -> ProgressShape(context)

            data.type == DataTypeButton -> CompositeButton(context)

            data.type == DataTypeFAB -> FloatingActionButton(context)

            data.type == DataTypeCheckBox -> ImageCheckBox(context)

            data.type == DataTypeTextCheckBox -> TextCheckBox(context)

            data.type == DataTypeList ->
                LayoutInflater.from(context).inflate(R.layout.list, null, false).also {
                    // The root of R.layout.list must be a RecyclerView or this cast throws; the
                    // inflated view itself is what this branch returns.
                    val rv = it as RecyclerView
                    rv.layoutManager = PercentLinearLayoutManager(context)
                }

            data.type == DataTypeBottomNav -> BottomNavigationBar(context)

            data.type == DataTypeTextField -> TextField(context)

            data.type == DataTypeRoot -> AnimatorCoordinatorLayout(context)

            data.type == DataTypeCanvas -> CanvasView(context)

            data.type == DataTypeConstraintLayout -> CassowaryLayout(context)

            // DeckLayoutManager is given the recycler it is attached to.
            data.type == DataTypeDeck -> DeckRecyclerView(context).apply { layoutManager = DeckLayoutManager(this) }

            data.type == DataTypeLottieView -> BorderedLottieView(context)

            UICore.subfactories.containsKey(data.type) ->
                UICore.subfactories[data.type]!!.createView(context, data)

            else -> {
                // The type is passed as the %s argument of the message.
                Assertions.fail("Unknown view type %s!", data.type)
                BorderedFrameLayout(context)
            }
        }
        // Runs for every branch, including subfactory views and the fallback frame.
        defaultInitialisation(isView)
        return isView
    }

    /**
     * Sets isClickable only on the five listed kinds and leaves every other view unchanged. For
     * example, a "button" yields a CompositeButton that becomes clickable, while a "view" yields a
     * BorderedFrameLayout whose default is untouched.
     */
    private fun defaultInitialisation(view: View) {
        if (view is AnimatorCoordinatorLayout
            || view is CompositeButton
            || view is ImageCheckBox
            || view is FloatingActionButton
            || view is TextCheckBox) {
            view.isClickable = true
        }
    }
}
