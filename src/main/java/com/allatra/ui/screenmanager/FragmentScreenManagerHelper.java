/*
 * Runs a stack of screens kept in an OrderedCache of ViewDataFragments, whose last entry is the
 * visible top. Commands from modify and modifyWithData wait in a FIFO queue and run one at a time.
 * Each command gets a completion action that takes it off the queue, fires its engine callback and
 * starts the next one. show either shows a cached fragment again, or fills the pojo's gaps from
 * the top screen or the manager's resources, loads its data and pushes a new fragment. close and
 * back either pop a fragment or show the one beneath through the host's fragmented helper.
 */
package com.allatra.ui.screenmanager;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.flow.FlowCore;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.InstantBounce;
import com.allatra.lifecycle.transitions.TransitionUtilsKt;
import com.allatra.ui.UICore;
import com.allatra.ui.commands.AbsCallbackCommand;
import com.allatra.ui.commands.CloseScreenCommand;
import com.allatra.ui.commands.CreateDrawerCommand;
import com.allatra.ui.commands.DirectCommand;
import com.allatra.ui.commands.ShowScreenCommand;
import com.allatra.ui.screen.DrawerPojo;
import com.allatra.ui.screen.ResourceNode;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ScreenPojo;
import com.allatra.ui.screen.ViewDataFragment;
import com.allatra.ui.utils.ImageRepository;
import com.allatra.ui.utils.LibUIParser;
import com.allatra.ui.utils.OrderedCache;
import com.allatra.ui.utils.TextRepository;
import com.allatra.ui.utils.TransitionUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.drawer.Drawer;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.functions.Action0;

import timber.log.Timber;

public class FragmentScreenManagerHelper implements ScreenManager {

    /**
     * The host gives the activity, drawer, root view and the fragmented helper that pushes and
     * pops fragments.
     */
    private final FragmentScreenManager     screenManager;

    /**
     * Keyed by screen id. Order tracks the stack: getLast and getLastKey are the top, and index 1
     * is the screen beneath it.
     */
    private final OrderedCache<String, ViewDataFragment> cache                = new OrderedCache<>();
    private       InstantBounce                          bounce               = new InstantBounce();

    /**
     * Manager-level resources. They are the defaults when no screen is cached, and
     * notifyResourcesUpdated merges them into every cached screen.
     */
    private       ResourceNode                       resources            = new ResourceNode();
    /**
     * Starts at (0, 0), so the first configuration change that reports a non-zero size gets past
     * the equality check.
     */
    private       Point                              lastScreenSize       = new Point(0, 0);
    /**
     * Changed only by setBackEnabled. While it is false, back does nothing, even though
     * canHandleBack still reports true.
     */
    private       boolean                            isBackEnabled        = true;
    /**
     * The head is the command that is running now. It stays queued until its completion action
     * polls it, which is how addCommands knows whether a chain is already running.
     */
    private       Queue<DirectCommand>               commandQueue         = new LinkedBlockingQueue<>();
    /**
     * Kept as one instance so that removeListener in onPause matches the listener added in
     * onResume. It returns whatever onWillRestart returns, which is always false.
     */
    private       Function1<Map<String, ?>, Boolean> flowListener         = params -> onWillRestart();

    public FragmentScreenManagerHelper(FragmentScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    /**
     * Only the top screen's view is resized, to the actual screen size in px with two zero
     * dimensions. A change that keeps the same size, an empty stack or a top with no view yet does
     * nothing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Point newActualScreenSize = UIUtils.getActualScreenSize(screenManager.getActivityContext());
        if (lastScreenSize.x == newActualScreenSize.x && lastScreenSize.y == newActualScreenSize.y) {
            return;
        }

        lastScreenSize.x = newActualScreenSize.x;
        lastScreenSize.y = newActualScreenSize.y;

        if (cache.size() == 0 || cache.getLast().getView() == null) {
            return;
        }

        UIUtils.updateLayoutParams(cache.getLast().getView(),
                new DimensionUnit(Float.valueOf(lastScreenSize.x), "px"),
                new DimensionUnit(Float.valueOf(lastScreenSize.y), "px"),
                new DimensionUnit(Float.valueOf(0f)),
                new DimensionUnit(Float.valueOf(0f)));
    }

    /**
     * Runs the commands with no callback id, which also clears the last command's own callback
     * (see addCommands).
     */
    @Override
    public void modify(String modificationId) {
        modify(modificationId, null);
    }

    @Override
    public void modify(String modificationId, String callbackId) {
        // If parsing or loading fails, nothing is queued, so the callback for callbackId never
        // fires. The only report is the assertion failure.
        LibUIParser.parseOrLoadModificationCommand(modificationId)
                .subscribe(
                commands -> addCommands(commands, callbackId),
                e -> {
                    Assertions.fail("Can't modify screen with %s! Err: %s.", modificationId, e.getMessage());
                }
        );
    }

    @Override
    public void modifyWithData(List<DirectCommand> commands) {
        modifyWithData(commands, null);
    }

    @Override
    public void modifyWithData(List<DirectCommand> commands, String callbackId) {
        addCommands(commands, callbackId);
    }

    /**
     * On a cache hit, the fragment gets the pojo's transitions, is pushed again and onShown fires
     * at once. On a miss, loading is asynchronous and onShown is handed to the new fragment, or
     * fires on load failure. onShown must be non-null on both paths.
     */
    @Override
    public void show(ScreenPojo dataPojo) {
        Assertions.assertNonNull(dataPojo.screenId);
        String mode = cache.contains(dataPojo.screenId) ? "cache" : "create";
        Timber.d("show %s using %s", dataPojo.screenId, mode);

        // Stamped before both paths, but only the create path copies it onto the fragment, in
        // showViewData.
        dataPojo.creationTime = System.currentTimeMillis();
        if (cache.contains(dataPojo.screenId)) {
            cache.get(dataPojo.screenId).setTransition(dataPojo.transition);
            cache.get(dataPojo.screenId).setLeaveTransition(dataPojo.leaveTransition);
            showViewDataFragment(cache.get(dataPojo.screenId));
            dataPojo.onShown.call();
        } else {
            // Must run before loadAndShow, which decides between inline data and directories using
            // the fields this fills in.
            prepareBeforeLoading(dataPojo);
            loadAndShow(dataPojo);
        }
    }

    /**
     * A screen that is not cached completes at once. Otherwise onComplete runs 550 ms later on the
     * calling thread's looper, whatever the transition. Example with stack A, B, C (C on top):
     * close B pops B with instant transitions. close C restores B's status bar, drops C from the
     * order and pushes B again with C's leave transitions, as a hiding push.
     */
    @Override
    public void close(String screenId, String leaveTransition, final Action0 onComplete) {
        ViewDataFragment viewDataFragment = cache.getWithoutReordering(screenId);
        Timber.d("close %s fragment is %s", screenId, viewDataFragment == null ? "null" : "exist");

        if (viewDataFragment == null) {
            onComplete.call();
            return;
        }

        // A screen below the top leaves without animation, because it is not visible.
        int[] transitions = TransitionUtilsKt.getLeaveTransitions("instant", "instant");
        if (cache.size() == 0 || cache.getLastKey().equals(screenId)) {
            transitions = TransitionUtilsKt.getLeaveTransitions(leaveTransition, viewDataFragment.getLeaveTransition());
        }
        if (cache.getLastKey().equals(screenId)) {
            // Reads the screen beneath the top (index 1, as index 0 is the top) without reordering, to
            // restore its status bar, or the manager default when none is left.
            ViewDataFragment toFragment = cache.size() > 1 ? cache.getWithoutReordering(cache.getKey(1)) : null;
            restoreStatusBar(toFragment);
        }

        // When the top closes and another screen remains, the screen beneath is pushed again
        // instead of popping the top. A top that is the only screen, or any non-top screen, is
        // popped.
        if (cache.size() > 1 && cache.getLastKey().equals(screenId)) {
            cache.removeLastFromOrder();
            showViewDataFragment(cache.getLast(), transitions, true);
        } else {
            removeViewDataFragment(viewDataFragment, transitions);
        }
        // Runs after the order change, so the entry is removed last on both branches.
        cache.remove(screenId);

        // Handler() binds to the current thread's looper, so close must be called on a looper
        // thread such as the main thread.
        new Handler().postDelayed(
                onComplete::call,
                550L
        );
    }

    /**
     * Checks run in this order: empty stack, back disabled, then the top fragment handling back
     * itself. Only after all three is the top taken off, using transitions derived from its own
     * entrance and leave transitions.
     */
    @Override
    public void back() {
        if (!canHandleBack()) {
            return;
        }

        if(!isBackEnabled){
            return;
        }

        if (cache.getLast().canHandleBack()) {
            cache.getLast().onBackEvent();
            return;
        }


        ViewDataFragment viewDataFragment = cache.getLast();
        String screenId = cache.getLastKey();

        int[] transitions = TransitionUtilsKt.getLeaveTransitions(viewDataFragment.getTransition(), viewDataFragment.getLeaveTransition());

        // Drops the top from the order first, so cache.getLast below already means the screen
        // beneath.
        cache.removeLastFromOrder();

        // A hiding leave transition with a screen beneath pushes that screen again, as close does.
        // Otherwise the new top's status bar, or the manager default when the stack is now empty,
        // is restored and the old top is popped.
        if (cache.size() > 0 && TransitionUtilsKt.isHidingTransition(viewDataFragment.getLeaveTransition())) {
            showViewDataFragment(cache.getLast(), transitions, true);
        } else {
            ViewDataFragment toFragment = (cache.size() > 0) ? cache.getLast() : null;
            restoreStatusBar(toFragment);

            removeViewDataFragment(viewDataFragment, transitions);
        }

        cache.remove(screenId);
    }

    /**
     * A null id means the top screen. The cast requires every cached ViewDataFragment to be a
     * Screen.
     */
    @Override
    public Screen getScreen(String screenId) {
        return (Screen) (screenId == null ? cache.getLast() : cache.get(screenId));
    }

    // delegate methods //
    @Override
    public Activity getActivityContext() {
        return screenManager.getActivityContext();
    }

    @Override
    public Drawer getDrawer() {
        return screenManager.getDrawer();
    }

    @Override
    public ViewGroup getRoot() {
        return screenManager.getRoot();
    }

    @Override
    public ResourceNode getResourceNode() {
        return this.resources;
    }

    /**
     * Copies the manager-level images, texts and actions into every cached screen's own node, not
     * only the top one.
     */
    @Override
    public void notifyResourcesUpdated() {
        for (ViewDataFragment fragment : cache.values()) {
            ResourceNode screenResources = fragment.getResourceNode();
            screenResources.imageProvider.addResources(resources.imageProvider.getResources());
            screenResources.textProvider.addResources(resources.textProvider.getResources());
            screenResources.actionsManager.addActions(resources.actionsManager.getActions());
        }
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        this.isBackEnabled = enabled;
    }

    /**
     * True whenever any screen is cached. It ignores isBackEnabled and whether the top handles
     * back itself.
     */
    public boolean canHandleBack() {
        return  cache.size() > 0;
    }

    /**
     * onResume and onPause must stay paired: the first registers the host with UICore and adds the
     * restart listener, the second undoes both.
     */
    public void onResume() {
        UICore.INSTANCE.registerScreenManager(screenManager);
        FlowCore.INSTANCE.addListener("onWillRestart", this.flowListener);
    }

    public void onPause() {
        UICore.INSTANCE.unregisterScreenManager();
        FlowCore.INSTANCE.removeListener("onWillRestart", this.flowListener);
    }

    /**
     * Clears the whole cache but pops only the top fragment, with silent transitions. It returns
     * false on both paths.
     */
    public boolean onWillRestart() {
        if (cache.size() == 0) {
            return false;
        }
        ViewDataFragment viewDataFragment = cache.getLast();
        cache.clear();
        int[] transitions = TransitionUtilsKt.getLeaveTransitions("silent", "silent");
        removeViewDataFragment(viewDataFragment, transitions);
        return false;
    }

    /**
     * A null fragment falls back to the manager-level status bar.
     */
    private void restoreStatusBar(ViewDataFragment prevFragment) {
        UIUtils.setupStatusBar(prevFragment != null ? prevFragment.getResourceNode().statusBarPojo : resources.statusBarPojo);
    }

    /**
     * Each unset field is filled from the top screen, or from the manager resources when the stack
     * is empty. Text and image maps are copied into new HashMaps so the new screen does not share
     * its source's maps. Texts or images are inherited only when both the directory list and the
     * inline data are empty.
     */
    private void prepareBeforeLoading(ScreenPojo dataPojo) {
        if (dataPojo.statusBarPojo == null) {
            if (cache.size() > 0) {
                dataPojo.statusBarPojo = cache.getLast().getResourceNode().statusBarPojo;
            } else {
                dataPojo.statusBarPojo = this.resources.statusBarPojo;
            }
        }

        // TextUtils.isEmpty treats both null and "" as unset.
        if (TextUtils.isEmpty(dataPojo.locale)) {
            if (cache.size() > 0) {
                dataPojo.locale = cache.getLast().getResourceNode().textProvider.locale;
            } else {
                dataPojo.locale = this.resources.textProvider.locale;
            }
        }

        if (CollectionUtils.isEmpty(dataPojo.localeDirectories) && CollectionUtils.isEmpty(dataPojo.localesData)) {
            if (cache.size() > 0) {
                dataPojo.localesData = new HashMap<>(cache.getLast().getResourceNode().textProvider.getResources());
            } else {
                dataPojo.localesData = new HashMap<>(this.resources.textProvider.getResources());
            }
        }

        if (CollectionUtils.isEmpty(dataPojo.imageDirectories) && CollectionUtils.isEmpty(dataPojo.imageData)) {
            if (cache.size() > 0) {
                dataPojo.imageData = new HashMap<>(cache.getLast().getResourceNode().imageProvider.getResources());
            } else {
                dataPojo.imageData = new HashMap<>(this.resources.imageProvider.getResources());
            }
        }

        // A drawer is inherited only when inheritDrawer is set and no drawer pojo was given. It
        // comes from the top screen's drawer pojo or, when the stack is empty, from the drawer's
        // last pojo.
        if (dataPojo.inheritDrawer && dataPojo.drawerPojo == null) {
            if (cache.size() > 0) {
                dataPojo.drawerPojo = cache.getLast().getDrawerPojo();
            } else {
                dataPojo.drawerPojo = getDrawer().getLast();
            }
        }

        // A drawer with no texts or images of its own takes the screen's. An inherited drawer pojo
        // is the same object, so these writes also reach the screen it came from.
        if (dataPojo.drawerPojo != null) {
            if (CollectionUtils.isEmpty(dataPojo.drawerPojo.localeDirectories)
                    && CollectionUtils.isEmpty(dataPojo.drawerPojo.localesData)) {
                dataPojo.drawerPojo.locale = dataPojo.locale;
                dataPojo.drawerPojo.localeDirectories = dataPojo.localeDirectories;
                dataPojo.drawerPojo.localesData = dataPojo.localesData;
            }

            if (CollectionUtils.isEmpty(dataPojo.drawerPojo.imageDirectories)
                    && CollectionUtils.isEmpty(dataPojo.drawerPojo.imageData)) {
                dataPojo.drawerPojo.imageDirectories = dataPojo.imageDirectories;
                dataPojo.drawerPojo.imageData = dataPojo.imageData;
            }
        }
    }

    private void loadAndShow(final ScreenPojo dataPojo) {
        // All four sources must emit before the screen is built. Inline screen and action data win
        // over their strings, but non-empty directories win over inline texts and images. On
        // failure onShown is still called so a queued command completes.
        Observable.zip(
                dataPojo.screenData != null ? Observable.just(dataPojo.screenData) : LibUIParser.parseOrLoadViewData(dataPojo.screenStr),
                dataPojo.actionsData != null ? Observable.just(dataPojo.actionsData) : LibUIParser.parseOrLoadActions(dataPojo.actionsStr),
                CollectionUtils.isEmpty(dataPojo.localeDirectories) ? Observable.just(dataPojo.localesData) : TextRepository.INSTANCE.loadTextResourcesRX(dataPojo.locale, dataPojo.localeDirectories),
                CollectionUtils.isEmpty(dataPojo.imageDirectories) ? Observable.just(dataPojo.imageData) : ImageRepository.INSTANCE.mapImageResourcesRX(dataPojo.imageDirectories),
                ScreenDataPojo::new
        ).subscribe(
                dataHolder -> {
                    // The loaded results are written back into the pojo, so showViewData reads
                    // everything from this one object.
                    dataPojo.screenData = dataHolder.viewData;
                    dataPojo.actionsData = dataHolder.actionMap;
                    dataPojo.localesData = dataHolder.localeMap;
                    dataPojo.imageData = dataHolder.imageMap;
                    showViewData(dataPojo);
                },
                e -> {
                    dataPojo.onShown.call();
                    Assertions.fail("Can't load screen %s! Err: %s.", dataPojo.screenId, e.getMessage());
                }
        );
    }

    /**
     * With a pojo, the drawer is unlocked for changes and rebuilt from it, with an empty
     * completion action. Without one, the drawer is locked and also locked for changes.
     */
    private void applyDrawerParams(DrawerPojo drawerPojo) {
        boolean hasDrawer = drawerPojo != null;

        if (hasDrawer) {
            getDrawer().lockForModify(false);
            getDrawer().unlock();
            getDrawer().buildWith(drawerPojo, () -> {
            });
        } else {
            getDrawer().lock();
            getDrawer().lockForModify(true);
        }
    }

    /**
     * createViewModelIfNeeded is called before any setter. The fragment is put in the cache before
     * it is pushed, so it is already the top when showViewDataFragment applies its drawer. onShown
     * goes to the fragment, which completes the queued command that created this screen.
     */
    private void showViewData(ScreenPojo viewDataPojo) {
        ViewDataFragment viewDataFragment = new ViewDataFragment();
        viewDataFragment.createViewModelIfNeeded(getActivityContext(),null);
        viewDataFragment.setName(viewDataPojo.screenId);
        viewDataFragment.setViewData(viewDataPojo.screenData);
        viewDataFragment.getResourceNode().actionsManager.addActions(viewDataPojo.actionsData);
        viewDataFragment.getResourceNode().textProvider.addResources(viewDataPojo.localesData);
        viewDataFragment.getResourceNode().textProvider.locale = viewDataPojo.locale;
        viewDataFragment.getResourceNode().imageProvider.addResources(viewDataPojo.imageData);
        viewDataFragment.getResourceNode().statusBarPojo = viewDataPojo.statusBarPojo;
        viewDataFragment.setTransition(viewDataPojo.transition);
        viewDataFragment.setLeaveTransition(viewDataPojo.leaveTransition);
        viewDataFragment.setCreationTime(viewDataPojo.creationTime);
        viewDataFragment.setOnShownCallback(viewDataPojo.onShown);
        viewDataFragment.setOnBackCallback(viewDataPojo.backReactions);
        // The root background changes only when the pojo gives a colour.
        if (viewDataPojo.rootColor != null) {
            viewDataFragment.getRoot().bgColor = viewDataPojo.rootColor;
        }
        viewDataFragment.setDrawerPojo(viewDataPojo.drawerPojo);
        cache.put(viewDataPojo.screenId, viewDataFragment);
        showViewDataFragment(viewDataFragment);
    }

    /**
     * Entrance transitions come from the fragment's own transition pair. Whether the push hides
     * the screen below is decided by its leave transition.
     */
    private void showViewDataFragment(final ViewDataFragment viewDataFragment) {
        showViewDataFragment(viewDataFragment,
                TransitionUtilsKt.getEntranceTransitions(viewDataFragment.getTransition(), viewDataFragment.getLeaveTransition()),
                TransitionUtilsKt.isHidingTransition(viewDataFragment.getLeaveTransition()));
    }

    /**
     * transitions[0] and transitions[1] are passed to pushUIComponent as a pair. Applying the
     * fragment's drawer here means showing a cached screen again also rebuilds its drawer.
     */
    private void showViewDataFragment(ViewDataFragment fragment, final int[] transitions, boolean isHiding) {
        TransitionUtils.resetRoot(fragment);
        applyDrawerParams(fragment.getDrawerPojo());
        UIUtils.hideKeyboardForced(getRoot());
        screenManager.getFragmentedActivityHelper().pushUIComponent(fragment, transitions[0], transitions[1], isHiding);
    }

    private void removeViewDataFragment(ViewDataFragment fragment, int[] transitions) {
        UIUtils.hideKeyboardForced(getRoot());
        screenManager.getFragmentedActivityHelper().popUIComponent(fragment, transitions[0], transitions[1]);
    }

    /**
     * The command is also stored as the top screen's drawer pojo, so showing that screen again
     * rebuilds the same drawer. onComplete goes to buildWith, which lets the queue move on once
     * the drawer is built.
     */
    private void createDrawer(final CreateDrawerCommand command, final Action0 onComplete) {
        screenManager.getDrawer().buildWith(command, onComplete);
        screenManager.getDrawer().lockForModify(false);
        screenManager.getDrawer().unlock();
        if (cache.size() == 0) {
            return;
        }
        cache.getLast().setDrawerPojo(command);
    }

    private void addCommands(List<DirectCommand> commands, String callbackId) {
        // Read before adding. Example: with X running, adding Y and Z finds the queue non-empty,
        // so Y starts from X's completion action instead of here. An empty list adds nothing and
        // fires no callback.
        boolean isEmpty = commandQueue.isEmpty();
        DirectCommand last = CollectionUtils.getLast(commands);
        // callbackId goes only on the last command and overwrites its callback, even with null.
        if (last != null) {
            last.setCallback(callbackId);
        }
        commandQueue.addAll(commands);
        if (isEmpty) {
            executeCommands();
        }
    }

    /**
     * peek, not poll, keeps the command at the head while it runs. The completion action polls it
     * and recurses, so the queue drains one command per completion.
     */
    private void executeCommands() {
        if (commandQueue.isEmpty()) {
            return;
        }

        final DirectCommand command = commandQueue.peek();
        Action0 action0 = () -> {
            DirectCommand done = commandQueue.poll();
            String callbackId = done.getCallback();
            if (callbackId != null) {
                // Only AbsCallbackCommand and CreateDrawerCommand carry an engine id. Any other
                // command's callback is invoked with a null engine id.
                String engineId = done instanceof AbsCallbackCommand ? ((AbsCallbackCommand) done).engineId
                        : done instanceof CreateDrawerCommand ? ((CreateDrawerCommand) done).engineId : null;
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(callbackId, engineId));
            }
            executeCommands();
        };

        Timber.d("executing command %s", command.getType());
        try {
            perform(command, action0);
        } catch (RuntimeException e) {
            // A command that throws is dropped and the queue goes on; its error is answered by the caller.
            commandQueue.remove(command);
            executeCommands();
            throw e;
        }
    }

    /**
     * showScreen, closeScreen and createDrawer are handled here with action0 as their completion
     * action. Every other type goes to the top screen, or completes at once when no screen is
     * cached, so the queue does not stall.
     */
    private void perform(DirectCommand command, Action0 action0) {
        switch (command.getType()) {
            case "showScreen":
                ShowScreenCommand showCmd = (ShowScreenCommand) command;
                // action0 becomes the pojo's onShown, so the queue moves on when the screen
                // reports it is shown or when its load fails.
                ScreenPojo pojo = new ScreenPojo(showCmd, action0);
                show(pojo);
                break;
            case "closeScreen":
                CloseScreenCommand closeCmd = (CloseScreenCommand) command;
                close(closeCmd.screenId, closeCmd.transition, action0);
                break;
            case "createDrawer":
                createDrawer((CreateDrawerCommand) command, action0);
                break;
            default:
                if (cache.size() == 0) {
                    Timber.w("Can't execute command %s! No screen to execute.", command.getType());
                    action0.call();
                    return;
                }
                cache.getLast().onCommandReceived(command, action0);
                break;
        }
    }

}
