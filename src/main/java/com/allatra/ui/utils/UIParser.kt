/*
 * Turns JSON describing screens, commands, reactions and animation actions into typed objects,
 * taking the JSON either as a string or from an asset file named by that string. The initialize
 * method builds two Gson instances once. The first has the full set of custom deserializers and
 * polymorphic factories for view data and everything nested in it. The second is a smaller one
 * used only for top-level action maps. Polymorphism comes from RuntimeTypeAdapterFactory
 * instances, each keyed on a base type, where the JSON field "type" holds a label that selects the
 * concrete class. initialize must run before any parse call, and the parseOrLoad methods and
 * loadBatchFromAssets assert they are on a background thread, while the parse*Json methods do not.
 */
package com.allatra.ui.utils

import android.graphics.drawable.GradientDrawable

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.allatra.commons.appContext
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.primitives.dateunit.DateUnit
import com.allatra.commons.primitives.dateunit.DateUnitTypeAdapter
import com.allatra.commons.utils.IOUtils
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.thirdparty.AlwaysListTypeAdapterFactory
import com.allatra.commons.utils.thirdparty.RuntimeTypeAdapterFactory
import com.allatra.ui.UICore
import com.allatra.ui.actions.Action
import com.allatra.ui.actions.CallFunc
import com.allatra.ui.actions.Cyclic
import com.allatra.ui.actions.ElevateBy
import com.allatra.ui.actions.ElevateTo
import com.allatra.ui.actions.FadeIn
import com.allatra.ui.actions.FadeOut
import com.allatra.ui.actions.FadeTo
import com.allatra.ui.actions.MoveBy
import com.allatra.ui.actions.MoveTo
import com.allatra.ui.actions.Nop
import com.allatra.ui.actions.ProgressBy
import com.allatra.ui.actions.ProgressTo
import com.allatra.ui.actions.Repeat
import com.allatra.ui.actions.ResizeBy
import com.allatra.ui.actions.ResizeTo
import com.allatra.ui.actions.Sequence
import com.allatra.ui.actions.SetPosition
import com.allatra.ui.actions.Spawn
import com.allatra.ui.actions.SpriteSheet
import com.allatra.ui.actions.counter.Count
import com.allatra.ui.actions.interpolators.InterpolatorData
import com.allatra.ui.actions.interpolators.InterpolatorDataDeserializer
import com.allatra.ui.actions.rotate.RotateBy
import com.allatra.ui.actions.rotate.RotateTo
import com.allatra.ui.actions.scale.ScaleBy
import com.allatra.ui.actions.scale.ScaleTo
import com.allatra.ui.actions.tint.TintBy
import com.allatra.ui.actions.tint.TintTo
import com.allatra.ui.commands.AddActionsCommand
import com.allatra.ui.commands.AddCommand
import com.allatra.ui.commands.AddToListCommand
import com.allatra.ui.commands.BackCommand
import com.allatra.ui.commands.ClearActionsInListCommand
import com.allatra.ui.commands.ClearChildrenCommand
import com.allatra.ui.commands.ClearTextCommand
import com.allatra.ui.commands.CloseDrawerCommand
import com.allatra.ui.commands.CloseScreenCommand
import com.allatra.ui.commands.CreateDrawerCommand
import com.allatra.ui.commands.DatePickerCommand
import com.allatra.ui.commands.DateToJSReaction
import com.allatra.ui.commands.DateToReaction
import com.allatra.ui.commands.DebugReaction
import com.allatra.ui.commands.DelegateReaction
import com.allatra.ui.commands.DirectCommand
import com.allatra.ui.commands.DisableBackCommand
import com.allatra.ui.commands.EnableBackCommand
import com.allatra.ui.commands.ExecuteCommandReaction
import com.allatra.ui.commands.GetTextCommand
import com.allatra.ui.commands.HideKeyboardCommand
import com.allatra.ui.commands.HideLoaderCommand
import com.allatra.ui.commands.LockDrawerCommand
import com.allatra.ui.commands.ModifyCommand
import com.allatra.ui.commands.ModifyInListCommand
import com.allatra.ui.commands.OpenDrawerCommand
import com.allatra.ui.commands.PredicateReaction
import com.allatra.ui.commands.Reaction
import com.allatra.ui.commands.RemoveCommand
import com.allatra.ui.commands.RemoveFromListCommand
import com.allatra.ui.commands.SelectionToJSReaction
import com.allatra.ui.commands.SelectionToViewReaction
import com.allatra.ui.commands.SetupBack
import com.allatra.ui.commands.ShowKeyboardCommand
import com.allatra.ui.commands.ShowLoaderCommand
import com.allatra.ui.commands.ShowPasswordReaction
import com.allatra.ui.commands.ShowScreenCommand
import com.allatra.ui.commands.SimpleReaction
import com.allatra.ui.commands.SnackBarCommand
import com.allatra.ui.commands.StopActionsCommand
import com.allatra.ui.commands.TimePickerCommand
import com.allatra.ui.commands.TimeToReaction
import com.allatra.ui.commands.UnlockDrawerCommand
import com.allatra.ui.drawables.vector.CommandBatch
import com.allatra.ui.effects.Effect
import com.allatra.ui.effects.RippleEffect
import com.allatra.ui.resproviders.ImageResource
import com.allatra.ui.utils.json.AspectRatioDeserializer
import com.allatra.ui.utils.json.CommandDeserializer
import com.allatra.ui.utils.json.DimensionUnitDeserializer
import com.allatra.ui.utils.json.ImageResourceDeserializer
import com.allatra.ui.utils.json.RotationDeserializer
import com.allatra.ui.utils.json.ShadeDeserializer
import com.allatra.ui.utils.json.TimeUnitDeserializer
import com.allatra.ui.utils.json.ViewPortDeserializer
import com.allatra.ui.views.LayoutData
import com.allatra.ui.views.background.Background
import com.allatra.ui.views.background.BorderBackground
import com.allatra.ui.views.background.ColorBackground
import com.allatra.ui.views.background.GradientOrientationDeserializer
import com.allatra.ui.views.background.LinearGradientBackground
import com.allatra.ui.views.background.MincerBackground
import com.allatra.ui.views.background.RadialGradientBackground
import com.allatra.ui.views.button.ButtonData
import com.allatra.ui.views.calendar.MonthData
import com.allatra.ui.views.calendar.MonthPageData
import com.allatra.ui.views.calendar.TimeRangeData
import com.allatra.ui.views.canvas.CanvasData
import com.allatra.ui.views.canvas.commands.CanvasCommand
import com.allatra.ui.views.cassowary.CassowaryData
import com.allatra.ui.views.checkbox.CheckBoxData
import com.allatra.ui.views.checkbox.TextCheckBoxData
import com.allatra.ui.views.coordinatorlayout.RootData
import com.allatra.ui.views.deck.DeckData
import com.allatra.ui.views.fab.FABData
import com.allatra.ui.views.image.ImageData
import com.allatra.ui.views.linearlayout.LinearData
import com.allatra.ui.views.lottie.LottieData
import com.allatra.ui.views.navigation.BottomNavData
import com.allatra.ui.views.pager.PagerData
import com.allatra.ui.views.progress.CircularData
import com.allatra.ui.views.progress.ProgressBarData
import com.allatra.ui.views.progress.ProgressShapeData
import com.allatra.ui.views.progress.MoverType
import com.allatra.ui.views.progress.movers.AudioMover
import com.allatra.ui.views.progress.movers.ProgressMover
import com.allatra.ui.views.progress.shapes.BorderShape
import com.allatra.ui.views.progress.shapes.CircleShape
import com.allatra.ui.views.progress.shapes.Shape
import com.allatra.ui.views.progress.shapes.WienerShape
import com.allatra.ui.views.recycler.ListData
import com.allatra.ui.views.scroll.ScrollData
import com.allatra.ui.views.slider.SliderData
import com.allatra.ui.views.tablayout.TabLayoutData
import com.allatra.ui.views.text.ConcatDeserializer
import com.allatra.ui.views.text.ConcatPojo
import com.allatra.ui.views.text.EditTextData
import com.allatra.ui.views.text.TextData
import com.allatra.ui.views.text.TextFieldData
import com.allatra.ui.views.text.TextResource
import com.allatra.ui.views.text.TextResourceDeserializer
import com.allatra.ui.views.text.mask.MaskDeserializer
import com.allatra.ui.views.text.mask.MaskPojo
import com.allatra.ui.views.video.VideoViewData
import com.allatra.ui.views.view.AspectRatio
import com.allatra.ui.views.view.DimensionUnit
import com.allatra.ui.views.view.Rotation
import com.allatra.ui.views.view.Shade
import com.allatra.ui.views.view.ViewData
import com.allatra.ui.views.view.ViewPort
import com.allatra.ui.views.webview.WebViewData
import com.allatra.ui.views.wheel.WheelData

import java.io.IOException
import java.io.InputStream

import rx.exceptions.Exceptions

/**
 * Being a Kotlin object, the two readers below are shared process-wide by every caller; Gson
 * instances keep no per-call state, so one reader can serve several parses at once.
 */
object UIParser : JSONParser {

    /**
     * Full reader built by createGsonForViewData, used for view data, direct commands and the
     * JSONParser fromJson entry point. As a lateinit property it throws
     * UninitializedPropertyAccessException if read before initialize has run.
     */
    private lateinit var reader: Gson
    /**
     * Reader for top-level action maps only: it knows the Action subtypes plus the TimeUnit, Shade
     * and DimensionUnit deserializers. Other custom types inside such actions fall back to Gson's
     * default reflective handling here, whereas actions nested in view data go through reader and
     * get the full set.
     */
    private lateinit var actionsReader: Gson

    /**
     * Goes through reader, so every class registered in createGsonForViewData, including the
     * polymorphic base types, is decoded with its custom adapter.
     */
    override fun <T> fromJson(json: String, classOfT: Class<T>): T = reader.fromJson(json, classOfT)

    /**
     * Serialization is not routed through reader or actionsReader; it is delegated to
     * StorageUtils, so the type labels and deserializers registered in this object are not
     * involved in producing this output.
     */
    override fun toJson(src: Any): String = StorageUtils.toJson(src)

    /**
     * Must be called before any parse method. Calling it again rebuilds both readers from scratch,
     * replacing the previous instances.
     */
    fun initialize() {
        reader = createGsonForViewData()
        actionsReader = createGsonForActions()
    }

    /**
     * Only suited to non-generic targets: T::class.java erases type arguments, so a List or Map
     * target would lose its element type; the parse*Json methods pass a full TypeToken for that
     * reason.
     */
    inline fun <reified T : Any> fromJson(json: String): T {
        return fromJson(json, T::class.java)
    }

    /**
     * Opens the named asset and hands the stream to CommandBatch. Because the finally block closes
     * the stream as soon as the constructor returns, CommandBatch has to take everything it needs
     * from the stream during construction.
     */
    fun loadBatchFromAssets(fileName: String): CommandBatch {
        // Callers must be on a background thread, since opening and reading the asset below
        // blocks.
        Assertions.assertBackgroundThread()
        // Declared outside the try so the finally block can reach it; it is still null if open
        // throws.
        var stream: InputStream? = null
        try {
            stream = appContext.assets.open(fileName)
            return CommandBatch(stream)
        } catch (e: IOException) {
            // IOException is a checked exception; Exceptions.propagate wraps it in an unchecked
            // one, so callers see a runtime failure and the function needs no declared throws.
            throw Exceptions.propagate(e)
        } finally {
            // Runs on success and on failure alike, so the stream is released whether CommandBatch
            // succeeded or threw.
            IOUtils.closeQuietly(stream)
        }
    }

    // Input that is not JSON is treated as the name of an asset file holding the JSON.
    fun parseOrLoadActions(data: String?): Map<String, Action> {
        Assertions.assertBackgroundThread()
        // A null argument means no actions: an empty map is returned without touching assets or
        // actionsReader.
        return if (data == null) emptyMap()
        else {
            // Example: a string holding a JSON object such as {"intro": {...}} is parsed as is,
            // while a value like anims/intro.json is first read from assets and its contents
            // parsed.
            val json = if (StorageUtils.isJson(data)) data else StorageUtils.loadStringFromAssets(data)
            // Uses actionsReader, so only the three deserializers registered in
            // createGsonForActions apply to the fields of these actions.
            parseActionsJson(json)
        }
    }

    /**
     * Same JSON-or-asset-name rule as parseOrLoadActions, but the argument may not be null and the
     * result is decoded with reader into a list of commands.
     */
    fun parseOrLoadModificationCommand(data: String): List<DirectCommand> {
        Assertions.assertBackgroundThread()
        val json = if (StorageUtils.isJson(data)) data else StorageUtils.loadStringFromAssets(data)
        return parseModificationJson(json)
    }

    /**
     * Same JSON-or-asset-name rule; the resulting string must hold a JSON array of view
     * descriptions.
     */
    fun parseOrLoadViewData(data: String): List<ViewData> {
        Assertions.assertBackgroundThread()
        val json = if (StorageUtils.isJson(data)) data else StorageUtils.loadStringFromAssets(data)
        return parseViewDataJson(json)
    }

    fun parseViewDataJson(jsonString: String): List<ViewData> {
        // The anonymous TypeToken subclass keeps List<ViewData> available at runtime, so each
        // element goes through the ViewData factory: {"type":"text"} becomes TextData and
        // {"type":"view"} the base ViewData.
        val type = object : TypeToken<List<ViewData>>() {}.type
        // No thread assertion here, so a caller that already holds the JSON string may parse on
        // any thread, provided initialize has run.
        return reader.fromJson(jsonString, type)
    }

    fun parseModificationJson(jsonString: String): List<DirectCommand> {
        // Elements are resolved through the DirectCommand label table, so a screen change must be
        // written as "showScreen" here; the reaction label "navigate" is not in this table.
        val type = object : TypeToken<List<DirectCommand>>() {}.type
        return reader.fromJson(jsonString, type)
    }

    fun parseActionsJson(jsonString: String): Map<String, Action> {
        // The top level must be a JSON object: each key becomes a map key and each value an Action
        // chosen by its type label, e.g. {"spin":{"type":"RotateBy",...}} maps "spin" to a
        // RotateBy.
        val type = object : TypeToken<Map<String, Action>>() {}.type
        return actionsReader.fromJson(jsonString, type)
    }

    /**
     * Builds the reduced reader for action maps; it has no view, command, reaction, effect, shape,
     * mover or background factories, so JSON read here cannot contain those polymorphic types.
     */
    private fun createGsonForActions(): Gson {
        return with(GsonBuilder()) {
            // registerTypeAdapter binds a deserializer to exactly this class; these three are the
            // only custom value types this reader decodes.
            registerTypeAdapter(TimeUnit::class.java, TimeUnitDeserializer())
            registerTypeAdapter(Shade::class.java, ShadeDeserializer())
            registerTypeAdapter(DimensionUnit::class.java, DimensionUnitDeserializer())

            // The same factory is also registered in the view-data reader, so action labels are
            // identical whether actions arrive as a map here or nested inside view data.
            registerTypeAdapterFactory(getActionsAdapterFactory())
            create()
        }
    }

    /**
     * Builds the reader used for everything except top-level action maps. Each registerTypeAdapter
     * entry applies to exactly the named class, and each RuntimeTypeAdapterFactory answers only
     * for its own base type. A class registered under two bases is therefore decoded with the
     * label table of whichever base the field or list is declared as.
     */
    private fun createGsonForViewData(): Gson {
        return with(GsonBuilder()) {

            registerTypeAdapter(ViewPort::class.java, ViewPortDeserializer())
            registerTypeAdapter(Shade::class.java, ShadeDeserializer())

            registerTypeAdapter(CanvasCommand::class.java, CommandDeserializer())
            registerTypeAdapter(AspectRatio::class.java, AspectRatioDeserializer())

            registerTypeAdapter(TimeUnit::class.java, TimeUnitDeserializer())
            registerTypeAdapter(DateUnit::class.java, DateUnitTypeAdapter())
            registerTypeAdapter(Rotation::class.java, RotationDeserializer())
            registerTypeAdapter(DimensionUnit::class.java, DimensionUnitDeserializer())
            registerTypeAdapter(ImageResource::class.java, ImageResourceDeserializer())
            registerTypeAdapter(InterpolatorData::class.java, InterpolatorDataDeserializer())

            registerTypeAdapter(ConcatPojo::class.java, ConcatDeserializer())
            registerTypeAdapter(TextResource::class.java, TextResourceDeserializer())
            registerTypeAdapter(MaskPojo::class.java, MaskDeserializer())

            // GradientDrawable.Orientation is a platform enum; this deserializer decides how JSON
            // names its values instead of Gson's default enum handling.
            registerTypeAdapter(GradientDrawable.Orientation::class.java, GradientOrientationDeserializer())

            registerTypeAdapterFactory(AlwaysListTypeAdapterFactory())
            // Built from a fixed label table plus the subfactories UICore holds at this moment.
            registerTypeAdapterFactory(getViewDataAdapterFactory())
            registerTypeAdapterFactory(getModificationCommandAdapterFactory())
            // Registered separately from the DirectCommand factory although many classes appear in
            // both; which table applies depends on the declared type of the field being read.
            registerTypeAdapterFactory(getReactionsAdapterFactory())

            // Registered here as well so actions embedded in view data or commands decode with the
            // full set of deserializers above.
            registerTypeAdapterFactory(getActionsAdapterFactory())
            registerTypeAdapterFactory(getEffectsAdapterFactory())
            registerTypeAdapterFactory(getShapeAdapterFactory())
            registerTypeAdapterFactory(getProgressMoverFactory())
            registerTypeAdapterFactory(getBackgroundAdapterFactory())
            create()
        }
    }

    /**
     * Maps the "type" label of each view description to its data class. The label "view" registers
     * the base ViewData itself, so a plain view needs no subclass.
     */
    private fun getViewDataAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        val factory = RuntimeTypeAdapterFactory
                .of(ViewData::class.java, "type")
                .registerSubtype(ViewData::class.java, "view")
                .registerSubtype(RootData::class.java, "root")
                .registerSubtype(TextData::class.java, "text")
                .registerSubtype(EditTextData::class.java, "editText")
                .registerSubtype(TextFieldData::class.java, "textField")
                .registerSubtype(ImageData::class.java, "image")
                .registerSubtype(CanvasData::class.java, "canvas")
                .registerSubtype(ButtonData::class.java, "button")
                .registerSubtype(CheckBoxData::class.java, "checkBox")
                .registerSubtype(ScrollData::class.java, "scroll")
                .registerSubtype(LayoutData::class.java, "nativeLayout")
                .registerSubtype(ListData::class.java, "list")
                .registerSubtype(LinearData::class.java, "linearLayout")
                .registerSubtype(CassowaryData::class.java, "constraintLayout")
                .registerSubtype(FABData::class.java, "floatingButton")
                .registerSubtype(WheelData::class.java, "wheel")
                .registerSubtype(MonthData::class.java, "monthView")
                .registerSubtype(MonthPageData::class.java, "monthPage")
                .registerSubtype(TimeRangeData::class.java, "timeRangeView")
                .registerSubtype(PagerData::class.java, "pagerLayout")
                .registerSubtype(TabLayoutData::class.java, "tabLayout")
                .registerSubtype(TextCheckBoxData::class.java, "textCheckBox")
                .registerSubtype(DeckData::class.java, "deck")
                .registerSubtype(BottomNavData::class.java, "bottomNavigation")
                .registerSubtype(CircularData::class.java, "circular")
                .registerSubtype(ProgressShapeData::class.java, "progressShape")
                .registerSubtype(ProgressBarData::class.java, "progressBar")
                .registerSubtype(LottieData::class.java, "lottie")
                .registerSubtype(SliderData::class.java, "slider")
                .registerSubtype(VideoViewData::class.java, "video")
                .registerSubtype(WebViewData::class.java, "webView")
        // Adds each extra view kind held by UICore under its viewType label. This happens only
        // while the factory is built, so entries added to UICore after initialize are not
        // decodable until initialize runs again.
        UICore.subfactories.values.forEach { factory.registerSubtype(it.dataType, it.viewType) }
        return factory
    }

    /**
     * Label table used whenever a field or list is declared as DirectCommand, as in
     * parseModificationJson. Labels are camelCase and mostly match class names, with exceptions
     * such as "pickDate" for DatePickerCommand and "getCurrentText" for GetTextCommand.
     */
    private fun getModificationCommandAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        return RuntimeTypeAdapterFactory
                .of(DirectCommand::class.java, "type")
                .registerSubtype(AddCommand::class.java, "add")
                .registerSubtype(ModifyCommand::class.java, "modify")
                .registerSubtype(RemoveCommand::class.java, "remove")
                .registerSubtype(SnackBarCommand::class.java, "showSnackBar")
                .registerSubtype(ShowScreenCommand::class.java, "showScreen")
                .registerSubtype(DatePickerCommand::class.java, "pickDate")
                .registerSubtype(TimePickerCommand::class.java, "pickTime")
                .registerSubtype(CloseScreenCommand::class.java, "closeScreen")
                .registerSubtype(OpenDrawerCommand::class.java, "openDrawer")
                .registerSubtype(CloseDrawerCommand::class.java, "closeDrawer")
                .registerSubtype(CreateDrawerCommand::class.java, "createDrawer")
                .registerSubtype(LockDrawerCommand::class.java, "lockDrawer")
                .registerSubtype(UnlockDrawerCommand::class.java, "unlockDrawer")
                .registerSubtype(ClearChildrenCommand::class.java, "clearChildren")
                .registerSubtype(ShowLoaderCommand::class.java, "showLoader")
                .registerSubtype(HideLoaderCommand::class.java, "hideLoader")
                .registerSubtype(AddActionsCommand::class.java, "addActions")
                .registerSubtype(StopActionsCommand::class.java, "stopActions")
                .registerSubtype(ClearTextCommand::class.java, "clearText")
                .registerSubtype(EnableBackCommand::class.java, "enableBack")
                .registerSubtype(DisableBackCommand::class.java, "disableBack")
                .registerSubtype(ShowKeyboardCommand::class.java, "showKeyboard")
                .registerSubtype(HideKeyboardCommand::class.java, "hideKeyboard")
                .registerSubtype(AddToListCommand::class.java, "addToList")
                .registerSubtype(ModifyInListCommand::class.java, "modifyInList")
                .registerSubtype(RemoveFromListCommand::class.java, "removeFromList")
                .registerSubtype(SetupBack::class.java, "setupBack")
                .registerSubtype(GetTextCommand::class.java, "getCurrentText")
                .registerSubtype(ClearActionsInListCommand::class.java, "clearActionsInList")
    }

    /**
     * Label table for Reaction: a reaction-only group (debug, simple, delegate, predicate,
     * executeCommand and the date, time and selection reactions) followed by most command classes,
     * so a reaction can run a command directly. It differs from the command table:
     * ShowScreenCommand is "navigate" here but "showScreen" as a command, and BackCommand ("back")
     * has no command label.
     */
    private fun getReactionsAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        return RuntimeTypeAdapterFactory
                .of(Reaction::class.java, "type")
                .registerSubtype(DebugReaction::class.java, "debug")
                .registerSubtype(SimpleReaction::class.java, "simple")
                .registerSubtype(DelegateReaction::class.java, "delegate")
                .registerSubtype(ShowScreenCommand::class.java, "navigate")
                .registerSubtype(CloseScreenCommand::class.java, "closeScreen")
                .registerSubtype(SnackBarCommand::class.java, "showSnackBar")
                .registerSubtype(BackCommand::class.java, "back")
                .registerSubtype(ClearTextCommand::class.java, "clearText")
                .registerSubtype(ShowPasswordReaction::class.java, "showPassword")
                .registerSubtype(DateToReaction::class.java, "dateToView")
                .registerSubtype(DateToJSReaction::class.java, "dateToJS")
                .registerSubtype(SelectionToViewReaction::class.java, "selectionToView")
                .registerSubtype(SelectionToJSReaction::class.java, "selectionToJS")
                .registerSubtype(TimeToReaction::class.java, "timeToView")
                .registerSubtype(PredicateReaction::class.java, "predicate")
                .registerSubtype(ExecuteCommandReaction::class.java, "executeCommand")
                .registerSubtype(AddCommand::class.java, "add")
                .registerSubtype(ModifyCommand::class.java, "modify")
                .registerSubtype(RemoveCommand::class.java, "remove")
                .registerSubtype(OpenDrawerCommand::class.java, "openDrawer")
                .registerSubtype(CloseDrawerCommand::class.java, "closeDrawer")
                .registerSubtype(CreateDrawerCommand::class.java, "createDrawer")
                .registerSubtype(LockDrawerCommand::class.java, "lockDrawer")
                .registerSubtype(UnlockDrawerCommand::class.java, "unlockDrawer")
                .registerSubtype(ShowLoaderCommand::class.java, "showLoader")
                .registerSubtype(HideLoaderCommand::class.java, "hideLoader")
                .registerSubtype(AddActionsCommand::class.java, "addActions")
                .registerSubtype(StopActionsCommand::class.java, "stopActions")
                .registerSubtype(DatePickerCommand::class.java, "pickDate")
                .registerSubtype(TimePickerCommand::class.java, "pickTime")
                .registerSubtype(ClearChildrenCommand::class.java, "clearChildren")
                .registerSubtype(EnableBackCommand::class.java, "enableBack")
                .registerSubtype(DisableBackCommand::class.java, "disableBack")
                .registerSubtype(ShowKeyboardCommand::class.java, "showKeyboard")
                .registerSubtype(HideKeyboardCommand::class.java, "hideKeyboard")
                .registerSubtype(AddToListCommand::class.java, "addToList")
                .registerSubtype(ModifyInListCommand::class.java, "modifyInList")
                .registerSubtype(RemoveFromListCommand::class.java, "removeFromList")
                .registerSubtype(SetupBack::class.java, "setupBack")
                .registerSubtype(GetTextCommand::class.java, "getCurrentText")
                .registerSubtype(ClearActionsInListCommand::class.java, "clearActionsInList")
    }

    /**
     * Only one effect kind, "ripple", is registered for the Effect base type.
     */
    private fun getEffectsAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        return RuntimeTypeAdapterFactory
                .of(Effect::class.java, "type")
                .registerSubtype(RippleEffect::class.java, "ripple")
    }


    /**
     * Action labels are PascalCase, unlike the camelCase labels of the other factories, and do not
     * always equal the class name: "SpriteSheetAnimation" yields SpriteSheet and "Counter" yields
     * Count. Composite kinds such as Sequence, Spawn, Repeat and Cyclic live in the same table as
     * simple ones.
     */
    private fun getActionsAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        return RuntimeTypeAdapterFactory
                .of(Action::class.java, "type")
                .registerSubtype(Sequence::class.java, "Sequence")
                .registerSubtype(Spawn::class.java, "Spawn")
                .registerSubtype(Repeat::class.java, "Repeat")
                .registerSubtype(Cyclic::class.java, "Cyclic")
                .registerSubtype(Nop::class.java, "Nop")
                .registerSubtype(MoveBy::class.java, "MoveBy")
                .registerSubtype(MoveTo::class.java, "MoveTo")
                .registerSubtype(SetPosition::class.java, "SetPosition")
                .registerSubtype(RotateBy::class.java, "RotateBy")
                .registerSubtype(RotateTo::class.java, "RotateTo")
                .registerSubtype(FadeTo::class.java, "FadeTo")
                .registerSubtype(FadeIn::class.java, "FadeIn")
                .registerSubtype(FadeOut::class.java, "FadeOut")
                .registerSubtype(ResizeBy::class.java, "ResizeBy")
                .registerSubtype(ResizeTo::class.java, "ResizeTo")
                .registerSubtype(TintBy::class.java, "TintBy")
                .registerSubtype(TintTo::class.java, "TintTo")
                .registerSubtype(CallFunc::class.java, "CallFunc")
                .registerSubtype(SpriteSheet::class.java, "SpriteSheetAnimation")
                .registerSubtype(ElevateTo::class.java, "ElevateTo")
                .registerSubtype(ElevateBy::class.java, "ElevateBy")
                .registerSubtype(Count::class.java, "Counter")
                .registerSubtype(ProgressTo::class.java, "ProgressTo")
                .registerSubtype(ProgressBy::class.java, "ProgressBy")
                .registerSubtype(ScaleTo::class.java, "ScaleTo")
                .registerSubtype(ScaleBy::class.java, "ScaleBy")
    }

    /**
     * Shapes have their own label table, so "border" yields BorderShape here, while the same label
     * read as a Background yields BorderBackground.
     */
    private fun getShapeAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        return RuntimeTypeAdapterFactory
                .of(Shape::class.java, "type")
                .registerSubtype(BorderShape::class.java, "border")
                .registerSubtype(CircleShape::class.java, "circle")
                .registerSubtype(WienerShape::class.java, "wiener")
    }

    /**
     * A "mover" binds a progress bar to a player: "audio" to a MediaCore audio player.
     */
    private fun getProgressMoverFactory(): RuntimeTypeAdapterFactory<*> {
        // The label comes from the MoverType constant rather than a literal, so JSON must carry
        // that constant's value in its type field to get an AudioMover.
        return RuntimeTypeAdapterFactory
                .of(ProgressMover::class.java, "type")
                .registerSubtype(AudioMover::class.java, MoverType.MoverTypeAudio)
    }


    /**
     * Labels are short names rather than class names: "linear" and "radial" select the two
     * gradient backgrounds and "color" a ColorBackground.
     */
    private fun getBackgroundAdapterFactory(): RuntimeTypeAdapterFactory<*> {
        return RuntimeTypeAdapterFactory
                .of(Background::class.java, "type")
                .registerSubtype(ColorBackground::class.java, "color")
                .registerSubtype(BorderBackground::class.java, "border")
                .registerSubtype(LinearGradientBackground::class.java, "linear")
                .registerSubtype(RadialGradientBackground::class.java, "radial")
                .registerSubtype(MincerBackground::class.java, "mincer")
    }
}
