/*
 * Defines the type strings that ViewFactory.create compares with ViewData.type. Because of
 * JvmName, Java code sees them as static constants of a ViewFactoryKt class. Matching uses exact,
 * case-sensitive equality, so each value must stay unique and match what the incoming data sends.
 */
@file:JvmName("ViewFactoryKt")

package com.allatra.ui.uibuilder

/**
 * No branch in ViewFactory.create tests this constant, so a view carrying it goes to the
 * subfactory lookup and then to the unknown-type path.
 */
const val DataTypeUndefined = ""
/**
 * The matching view is inflated from a layout resource named in its LayoutData and is not built
 * from a fixed class.
 */
const val DataTypeLayout = "nativeLayout"
const val DataTypeCircular = "circular"
const val DataTypeButton = "button"
const val DataTypeCanvas = "canvas"
const val DataTypeConstraintLayout = "constraintLayout"
const val DataTypeMonthPage = "monthPage"
const val DataTypeMonthView = "monthView"
const val DataTypeLottieView = "lottie"
const val DataTypeTextField = "textField"
const val DataTypeScroll = "scroll"
const val DataTypeSlider = "slider"
const val DataTypeDeck = "deck"
const val DataTypeList = "list"
const val DataTypeRoot = "root"
const val DataTypeText = "text"
const val DataTypeView = "view"
const val DataTypeImage = "image"
const val DataTypeVideo = "video"
const val DataTypeWheel = "wheel"
const val DataTypeProgressShape = "progressShape"
const val DataTypeLinear = "linearLayout"
const val DataTypeFAB = "floatingButton"
const val DataTypeProgressBar = "progressBar"
const val DataTypeWebView = "webView"
const val DataTypeTextCheckBox = "textCheckBox"
/**
 * This type is built as a MonthPageRecyclerView with a PercentLinearLayoutManager.
 */
const val DataTypeTimeRange = "timeRangeView"
const val DataTypeTabLayout = "tabLayout"
const val DataTypeCheckBox = "checkBox"
const val DataTypeBottomNav = "bottomNavigation"
const val DataTypeEditText = "editText"
const val DataTypePager = "pagerLayout"
