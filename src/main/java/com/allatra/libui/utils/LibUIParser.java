/*
 * Turns JSON descriptions of views, commands, reactions and animations into typed objects, and
 * loads per-directory image and text resource maps. Most entry points are RxJava pipelines that do
 * the file and parsing work on the io scheduler and deliver the result on the Android main thread.
 * Two Gson instances are built once when the class loads: one for view data and everything nested
 * in it, and one only for action maps. Each polymorphic base type is decoded by a
 * RuntimeTypeAdapterFactory that picks the subclass from the JSON "type" field. The resource
 * loaders keep their results in two static synchronized caches that outlive each call.
 */
package com.allatra.libui.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.primitives.dateunit.DateUnitTypeAdapter;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.FileUtils;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.thirdparty.AlwaysListTypeAdapterFactory;
import com.allatra.commons.utils.thirdparty.RuntimeTypeAdapterFactory;
import com.allatra.libui.actions.Action;
import com.allatra.libui.actions.CallFunc;
import com.allatra.libui.actions.Cyclic;
import com.allatra.libui.actions.ElevateBy;
import com.allatra.libui.actions.ElevateTo;
import com.allatra.libui.actions.FadeIn;
import com.allatra.libui.actions.FadeOut;
import com.allatra.libui.actions.FadeTo;
import com.allatra.libui.actions.MoveBy;
import com.allatra.libui.actions.MoveTo;
import com.allatra.libui.actions.Nop;
import com.allatra.libui.actions.ProgressBy;
import com.allatra.libui.actions.ProgressTo;
import com.allatra.libui.actions.Repeat;
import com.allatra.libui.actions.ResizeBy;
import com.allatra.libui.actions.ResizeTo;
import com.allatra.libui.actions.Sequence;
import com.allatra.libui.actions.SetPosition;
import com.allatra.libui.actions.Spawn;
import com.allatra.libui.actions.SpriteSheet;
import com.allatra.libui.actions.counter.Count;
import com.allatra.libui.actions.interpolators.InterpolatorData;
import com.allatra.libui.actions.interpolators.InterpolatorDataDeserializer;
import com.allatra.libui.actions.rotate.RotateBy;
import com.allatra.libui.actions.rotate.RotateTo;
import com.allatra.libui.actions.scale.ScaleBy;
import com.allatra.libui.actions.scale.ScaleTo;
import com.allatra.libui.actions.tint.TintBy;
import com.allatra.libui.actions.tint.TintTo;
import com.allatra.libui.commands.AddActionsCommand;
import com.allatra.libui.commands.AddCommand;
import com.allatra.libui.commands.BackCommand;
import com.allatra.libui.commands.ClearChildrenCommand;
import com.allatra.libui.commands.ClearTextCommand;
import com.allatra.libui.commands.CloseDrawerCommand;
import com.allatra.libui.commands.CloseScreenCommand;
import com.allatra.libui.commands.CreateDrawerCommand;
import com.allatra.libui.commands.DatePickerCommand;
import com.allatra.libui.commands.DateToJSReaction;
import com.allatra.libui.commands.DateToReaction;
import com.allatra.libui.commands.DebugReaction;
import com.allatra.libui.commands.DelegateReaction;
import com.allatra.libui.commands.DirectCommand;
import com.allatra.libui.commands.ExecuteCommandReaction;
import com.allatra.libui.commands.HideLoaderCommand;
import com.allatra.libui.commands.LockDrawerCommand;
import com.allatra.libui.commands.ModifyCommand;
import com.allatra.libui.commands.OpenDrawerCommand;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.commands.RemoveCommand;
import com.allatra.libui.commands.SelectionToJSReaction;
import com.allatra.libui.commands.SelectionToViewReaction;
import com.allatra.libui.commands.ShowLoaderCommand;
import com.allatra.libui.commands.ShowPasswordReaction;
import com.allatra.libui.commands.ShowScreenCommand;
import com.allatra.libui.commands.SimpleReaction;
import com.allatra.libui.commands.SnackBarCommand;
import com.allatra.libui.commands.StopActionsCommand;
import com.allatra.libui.commands.TimePickerCommand;
import com.allatra.libui.commands.UnlockDrawerCommand;
import com.allatra.libui.drawables.vector.CommandBatch;
import com.allatra.libui.effects.Effect;
import com.allatra.libui.effects.RippleEffect;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.json.AspectRatioDeserializer;
import com.allatra.libui.utils.json.CommandDeserializer;
import com.allatra.libui.utils.json.DimensionUnitDeserializer;
import com.allatra.libui.utils.json.ImageResourceDeserializer;
import com.allatra.libui.utils.json.RotationDeserializer;
import com.allatra.libui.utils.json.ShadeDeserializer;
import com.allatra.libui.utils.json.TimeUnitDeserializer;
import com.allatra.libui.utils.json.ViewPortDeserializer;
import com.allatra.libui.views.LayoutData;
import com.allatra.libui.views.button.ButtonData;
import com.allatra.libui.views.calendar.MonthData;
import com.allatra.libui.views.calendar.MonthPageData;
import com.allatra.libui.views.calendar.TimeRangeData;
import com.allatra.libui.views.canvas.CanvasData;
import com.allatra.libui.views.canvas.commands.CanvasCommand;
import com.allatra.libui.views.cassowary.CassowaryData;
import com.allatra.libui.views.checkbox.CheckBoxData;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.coordinatorlayout.RootData;
import com.allatra.libui.views.deck.DeckData;
import com.allatra.libui.views.fab.FABData;
import com.allatra.libui.views.image.ImageData;
import com.allatra.libui.views.linearlayout.LinearData;
import com.allatra.libui.views.lottie.LottieData;
import com.allatra.libui.views.navigation.BottomNavData;
import com.allatra.libui.views.pager.PagerData;
import com.allatra.libui.views.progress.CircularData;
import com.allatra.libui.views.progress.ProgressBarData;
import com.allatra.libui.views.progress.ProgressShapeData;
import com.allatra.libui.views.progress.movers.AudioMover;
import com.allatra.libui.views.progress.movers.ProgressMover;
import com.allatra.libui.views.progress.shapes.BorderShape;
import com.allatra.libui.views.progress.shapes.CircleShape;
import com.allatra.libui.views.progress.shapes.Shape;
import com.allatra.libui.views.recycler.ListData;
import com.allatra.libui.views.scroll.ScrollData;
import com.allatra.libui.views.slider.SliderData;
import com.allatra.libui.views.tablayout.TabLayoutData;
import com.allatra.libui.views.text.ConcatDeserializer;
import com.allatra.libui.views.text.ConcatPojo;
import com.allatra.libui.views.text.EditTextData;
import com.allatra.libui.views.text.TextData;
import com.allatra.libui.views.text.TextFieldData;
import com.allatra.libui.views.text.TextResource;
import com.allatra.libui.views.text.TextResourceDeserializer;
import com.allatra.libui.views.view.AspectRatio;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Rotation;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;
import com.allatra.libui.views.view.ViewPort;
import com.allatra.libui.views.wheel.WheelData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

public class LibUIParser {

    /**
     * Full Gson used for view data, direct commands and the public fromJson; it knows every
     * deserializer and subtype factory below.
     */
    private static Gson reader = createGsonForViewData();
    /**
     * Narrower Gson used only for action maps; it knows the action subtypes and three value
     * deserializers.
     */
    private static Gson actionsReader = createGsonForActions();

    /**
     * Per-directory image maps keyed by the trimmed path; no method in this class ever clears it,
     * so a directory is listed only once per process.
     */
    private static Map<String, Map<String, String>> imageCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Per-directory text maps keyed by the path exactly as passed, with no locale in the key;
     * clearTextCache is the only way to empty it.
     */
    private static Map<String, Map<String, String>> textCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Runs synchronously on the caller's thread with the full view-data Gson, so polymorphic
     * "type" fields and custom deserializers apply to any target class.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return reader.fromJson(json, type);
    }

    public static CommandBatch loadBatchFromAssets(String path) {
        // Opening and reading an asset blocks, so this is meant only for a background thread,
        // which the assertion checks before any I/O.
        Assertions.assertBackgroundThread();

        InputStream input = null;
        try {
            input = LibCommonsCore.getGlobalContext().getAssets().open(path);
            // The CommandBatch constructor has to consume the stream completely, because the
            // finally block closes it as soon as this returns.
            return new CommandBatch(input);
        } catch (IOException e) {
            // The checked IOException is rethrown as an unchecked one, so callers and Rx operators
            // see it as a RuntimeException.
            throw Exceptions.propagate(e);
        } finally {
            // closeQuietly also covers the case where open failed and input is still null, and it
            // ignores errors raised while closing.
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * Builds a single map from the image resources of several directories, listing each directory
     * at most once per process.
     */
    public static Observable<Map<String, String>> mapImageResources(List<String> paths) {
        return Observable.from(paths)
                .observeOn(Schedulers.io())
                .map(path -> StrUtils.trimChar(path, '/'))
                .flatMap(relativePath -> {
                    // A hit returns the stored map without touching the file system; the lookup
                    // and the later put both use the trimmed key, so they match.
                    if (imageCache.containsKey(relativePath)) {
                        return Observable.just(imageCache.get(relativePath));
                    } else {
                        // On a miss, the directory's file list is turned into a map by
                        // ResourceUtils and stored before being emitted.
                        return Observable.just(relativePath)
                                .map(FileUtils::getFilesList)
                                .map(ResourceUtils::mapImageResources)
                                .map(map -> {
                                    imageCache.put(relativePath, map);
                                    return map;
                                });
                    }
                })
                .toList()
                .map(CollectionUtils::toSingleMap)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Because text cache keys ignore the locale, this has to run before texts are loaded for a
     * different locale.
     */
    public static void clearTextCache() {
        textCache.clear();
    }

    /**
     * Loads and merges the "resources-<locale>.json" file of each directory, caching the parsed
     * map per directory.
     */
    public static Observable<Map<String, String>> loadTextResources(String locale, List<String> relativePaths) {
        return Observable.from(relativePaths)
                .observeOn(Schedulers.io())
                .flatMap(path -> {
                    // Cache hits ignore the locale: loadTextResources("en", ["texts/"]) followed
                    // by loadTextResources("de", ["texts/"]) returns the English map until
                    // clearTextCache is called.
                    Map<String, String> cached = textCache.get(path);
                    if (cached != null) {
                        return Observable.just(cached);
                    } else {
                        return Observable.just(path)
                                .map(dir -> dir + String.format("resources-%s.json", locale))
                                .filter(StorageUtils::isAssetExist)
                                .map(StorageUtils::loadStringFromAssets)
                                .map(StorageUtils::parseAsMap)
                                .map(map -> {
                                    // Only successfully parsed maps are stored, under the raw path
                                    // used for the lookup above.
                                    textCache.put(path, map);
                                    return map;
                                });
                    }
                })
                .toList()
                .map(CollectionUtils::toSingleMap)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Produces named actions either from inline JSON or from an asset file, parsed with the
     * actions-only Gson.
     */
    public static Observable<Map<String, Action>> parseOrLoadActions(String actionsPathOrJson) {
        // A null argument becomes the literal "[]", which Gson's map adapter reads as an empty
        // array of entries, giving an empty map instead of a null emission.
        return Observable.just(actionsPathOrJson == null ? "[]" : actionsPathOrJson)
                .observeOn(Schedulers.io())
                .map(jsonOrFilePath -> !StorageUtils.isJson(jsonOrFilePath)
                        ? StorageUtils.loadStringFromAssets(jsonOrFilePath)
                        : jsonOrFilePath)
                .map(LibUIParser::parseActionsJson)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same inline-or-asset rule as parseOrLoadActions, but null is passed through as is and
     * parsing uses the full view-data Gson, because commands can carry views and reactions.
     */
    public static Observable<List<DirectCommand>> parseOrLoadModificationCommand(String jsonOrFilePath) {
        return Observable.just(jsonOrFilePath)
                .observeOn(Schedulers.io())
                .map(jsonOrFilePathInner -> !StorageUtils.isJson(jsonOrFilePathInner)
                        ? StorageUtils.loadStringFromAssets(jsonOrFilePathInner)
                        : jsonOrFilePathInner)
                .map(LibUIParser::parseModificationJson)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same inline-or-asset rule, producing the top-level view list with the full Gson so that
     * nested views, reactions and actions are all resolved.
     */
    public static Observable<List<ViewData>> parseOrLoadViewData(String jsonOrFilePath) {
        return Observable.just(jsonOrFilePath)
                .observeOn(Schedulers.io())
                .map(jsonOrFilePathInner -> !StorageUtils.isJson(jsonOrFilePathInner)
                        ? StorageUtils.loadStringFromAssets(jsonOrFilePathInner)
                        : jsonOrFilePathInner)
                .map(LibUIParser::parseViewDataJson)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    private static List<ViewData> parseViewDataJson(String json) {
        // The anonymous TypeToken subclass keeps the generic argument at runtime; with List.class
        // alone, Gson would fill the list with generic maps instead of ViewData subclasses.
        Type type = new TypeToken<List<ViewData>>() {
        }.getType();
        return reader.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    private static List<DirectCommand> parseModificationJson(String json) {
        // The element type DirectCommand routes each element through the modification-command
        // factory, so its "type" label picks the command class.
        Type type = new TypeToken<List<DirectCommand>>() {
        }.getType();
        return reader.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Action> parseActionsJson(String json) {
        // The keys are the action names; each value is resolved to an Action subclass by its
        // "type" label.
        Type type = new TypeToken<Map<String, Action>>() {
        }.getType();
        return actionsReader.fromJson(json, type);
    }

    private static Gson createGsonForActions() {
        // Only these three value types get custom deserializers here; a field of any other custom
        // type inside an action is read by Gson's reflective adapter.
        return new GsonBuilder()
                .registerTypeAdapter(TimeUnit.class, new TimeUnitDeserializer())
                .registerTypeAdapter(Shade.class, new ShadeDeserializer())
                .registerTypeAdapter(DimensionUnit.class, new DimensionUnitDeserializer())
                .registerTypeAdapterFactory(getActionsAdapterFactory())
                .create();
    }

    private static Gson createGsonForViewData() {
        // Gson consults later registrations first, but each RuntimeTypeAdapterFactory answers only
        // for its own base type, so the factories below do not compete with each other.
        return new GsonBuilder()
                .registerTypeAdapter(ViewPort.class, new ViewPortDeserializer())
                .registerTypeAdapter(Shade.class, new ShadeDeserializer())
                .registerTypeAdapter(CanvasCommand.class, new CommandDeserializer())
                .registerTypeAdapter(AspectRatio.class, new AspectRatioDeserializer())
                .registerTypeAdapter(TimeUnit.class, new TimeUnitDeserializer())
                .registerTypeAdapter(DateUnit.class, new DateUnitTypeAdapter())
                .registerTypeAdapter(Rotation.class, new RotationDeserializer())
                .registerTypeAdapter(DimensionUnit.class, new DimensionUnitDeserializer())
                .registerTypeAdapter(ImageResource.class, new ImageResourceDeserializer())
                .registerTypeAdapter(InterpolatorData.class, new InterpolatorDataDeserializer())
                .registerTypeAdapter(ConcatPojo.class, new ConcatDeserializer())
                .registerTypeAdapter(TextResource.class, new TextResourceDeserializer())
                .registerTypeAdapterFactory(new AlwaysListTypeAdapterFactory<>())
                .registerTypeAdapterFactory(getViewDataAdapterFactory())
                .registerTypeAdapterFactory(getModificationCommandAdapterFactory())
                .registerTypeAdapterFactory(getReactionsAdapterFactory())
                .registerTypeAdapterFactory(getActionsAdapterFactory())
                .registerTypeAdapterFactory(getEffectsAdapterFactory())
                .registerTypeAdapterFactory(getShapeAdapterFactory())
                .registerTypeAdapterFactory(getProgressMoverFactory())
                .create();
    }

    private static RuntimeTypeAdapterFactory getViewDataAdapterFactory() {
        // The "type" label chooses the subclass; ViewData itself is registered as "view", so a
        // plain view decodes to the base class.
        return RuntimeTypeAdapterFactory.of(ViewData.class, "type")
                .registerSubtype(ViewData.class, "view")
                // Baked-in components
                .registerSubtype(RootData.class, "root")
                .registerSubtype(TextData.class, "text")
                .registerSubtype(EditTextData.class, "editText")
                .registerSubtype(TextFieldData.class, "textField")
                .registerSubtype(ImageData.class, "image")
                .registerSubtype(CanvasData.class, "canvas")
                .registerSubtype(ButtonData.class, "button")
                .registerSubtype(CheckBoxData.class, "checkBox")
                .registerSubtype(ScrollData.class, "scroll")
                // Layouts
                .registerSubtype(LayoutData.class, "nativeLayout")
                .registerSubtype(ListData.class, "list")
                .registerSubtype(LinearData.class, "linearLayout")
                .registerSubtype(CassowaryData.class, "constraintLayout")
                // Extensions
                .registerSubtype(FABData.class, "floatingButton")
                .registerSubtype(WheelData.class, "wheel")
                .registerSubtype(MonthData.class, "monthView")
                .registerSubtype(MonthPageData.class, "monthPage")
                .registerSubtype(TimeRangeData.class, "timeRangeView")
                .registerSubtype(PagerData.class, "pagerLayout")
                .registerSubtype(TabLayoutData.class, "tabLayout")
                .registerSubtype(TextCheckBoxData.class, "textCheckBox")
                .registerSubtype(DeckData.class, "deck")
                .registerSubtype(BottomNavData.class, "bottomNavigation")
                .registerSubtype(CircularData.class, "circular")
                .registerSubtype(ProgressShapeData.class, "progressShape")
                .registerSubtype(ProgressBarData.class, "progressBar")
                .registerSubtype(LottieData.class, "lottie")
                .registerSubtype(SliderData.class, "slider");
    }

    private static RuntimeTypeAdapterFactory getModificationCommandAdapterFactory() {
        // Modification commands
        return RuntimeTypeAdapterFactory.of(DirectCommand.class, "type")
                .registerSubtype(AddCommand.class, "add")
                .registerSubtype(ModifyCommand.class, "modify")
                .registerSubtype(RemoveCommand.class, "remove")
                .registerSubtype(SnackBarCommand.class, "showSnackBar")
                .registerSubtype(ShowScreenCommand.class, "showScreen")
                .registerSubtype(DatePickerCommand.class, "pickDate")
                .registerSubtype(TimePickerCommand.class, "pickTime")
                .registerSubtype(CloseScreenCommand.class, "closeScreen")
                .registerSubtype(OpenDrawerCommand.class, "openDrawer")
                .registerSubtype(CloseDrawerCommand.class, "closeDrawer")
                .registerSubtype(CreateDrawerCommand.class, "createDrawer")
                .registerSubtype(LockDrawerCommand.class, "lockDrawer")
                .registerSubtype(UnlockDrawerCommand.class, "unlockDrawer")
                .registerSubtype(ClearChildrenCommand.class, "clearChildren")
                .registerSubtype(ShowLoaderCommand.class, "showLoader")
                .registerSubtype(HideLoaderCommand.class, "hideLoader")
                .registerSubtype(AddActionsCommand.class, "addActions")
                .registerSubtype(StopActionsCommand.class, "stopActions");
    }

    private static RuntimeTypeAdapterFactory getReactionsAdapterFactory() {
        // Applies when a field is declared as Reaction, so the same class can have a different
        // label here: ShowScreenCommand is "navigate" as a reaction but "showScreen" as a
        // DirectCommand. Only the commands listed here are accepted as reactions, so for example
        // "showSnackBar" is not.
        return RuntimeTypeAdapterFactory.of(Reaction.class, "type")
                .registerSubtype(DebugReaction.class, "debug")
                .registerSubtype(SimpleReaction.class, "simple")
                .registerSubtype(DelegateReaction.class, "delegate")
                .registerSubtype(ShowScreenCommand.class, "navigate")
                .registerSubtype(CloseScreenCommand.class, "closeScreen")
                .registerSubtype(BackCommand.class, "back")
                .registerSubtype(ClearTextCommand.class, "clearText")
                .registerSubtype(ShowPasswordReaction.class, "showPassword")
                .registerSubtype(ExecuteCommandReaction.class, "executeCommand")
                .registerSubtype(DateToReaction.class, "dateToView")
                .registerSubtype(DateToJSReaction.class, "dateToJS")
                .registerSubtype(SelectionToViewReaction.class, "selectionToView")
                .registerSubtype(SelectionToJSReaction.class, "selectionToJS")
                // Modification commands
                .registerSubtype(AddCommand.class, "add")
                .registerSubtype(ModifyCommand.class, "modify")
                .registerSubtype(RemoveCommand.class, "remove")
                .registerSubtype(OpenDrawerCommand.class, "openDrawer")
                .registerSubtype(CloseDrawerCommand.class, "closeDrawer")
                .registerSubtype(ShowLoaderCommand.class, "showLoader")
                .registerSubtype(HideLoaderCommand.class, "hideLoader")
                .registerSubtype(StopActionsCommand.class, "stopActions");
    }

    private static RuntimeTypeAdapterFactory getEffectsAdapterFactory() {
        // Only the ripple effect can be decoded from an Effect-typed field.
        return RuntimeTypeAdapterFactory.of(Effect.class, "type")
                .registerSubtype(RippleEffect.class, "ripple");
    }

    private static RuntimeTypeAdapterFactory getActionsAdapterFactory() {
        // Action labels are PascalCase and matched by exact string, and some differ from their
        // class names: "SpriteSheetAnimation" gives SpriteSheet and "Counter" gives Count.
        return RuntimeTypeAdapterFactory.of(Action.class, "type")
                .registerSubtype(Sequence.class, "Sequence")
                .registerSubtype(Spawn.class, "Spawn")
                .registerSubtype(Repeat.class, "Repeat")
                .registerSubtype(Cyclic.class, "Cyclic")
                .registerSubtype(Nop.class, "Nop")
                .registerSubtype(MoveBy.class, "MoveBy")
                .registerSubtype(MoveTo.class, "MoveTo")
                .registerSubtype(SetPosition.class, "SetPosition")
                .registerSubtype(RotateBy.class, "RotateBy")
                .registerSubtype(RotateTo.class, "RotateTo")
                .registerSubtype(FadeTo.class, "FadeTo")
                .registerSubtype(FadeIn.class, "FadeIn")
                .registerSubtype(FadeOut.class, "FadeOut")
                .registerSubtype(ResizeBy.class, "ResizeBy")
                .registerSubtype(ResizeTo.class, "ResizeTo")
                .registerSubtype(TintBy.class, "TintBy")
                .registerSubtype(TintTo.class, "TintTo")
                .registerSubtype(CallFunc.class, "CallFunc")
                .registerSubtype(SpriteSheet.class, "SpriteSheetAnimation")
                .registerSubtype(ElevateTo.class, "ElevateTo")
                .registerSubtype(ElevateBy.class, "ElevateBy")
                .registerSubtype(Count.class, "Counter")
                .registerSubtype(ProgressTo.class, "ProgressTo")
                .registerSubtype(ProgressBy.class, "ProgressBy")
                .registerSubtype(ScaleTo.class, "ScaleTo")
                .registerSubtype(ScaleBy.class, "ScaleBy");
    }

    private static RuntimeTypeAdapterFactory getShapeAdapterFactory() {
        // Progress shapes are chosen by "type", either "border" or "circle".
        return RuntimeTypeAdapterFactory.of(Shape.class, "type")
                .registerSubtype(BorderShape.class, "border")
                .registerSubtype(CircleShape.class, "circle");
    }

    private static RuntimeTypeAdapterFactory getProgressMoverFactory() {
        // Only the audio mover can be decoded from a ProgressMover-typed field.
        return RuntimeTypeAdapterFactory.of(ProgressMover.class, "type")
                .registerSubtype(AudioMover.class, "audio");
    }
}
