/*
 * Keeps a stack of screen fragments keyed by screen id, and runs the fragment transactions that
 * show, close and go back through them for a FragmentScreenManager host, which supplies the
 * fragment manager, container id, drawer and root view. A new screen fills any missing status bar,
 * locale, text, image and drawer settings from the top cached screen, or from the helper's own
 * resource node when no screen is cached. It then loads view data, actions and resources
 * asynchronously before a fragment is built and cached. Command lists run one at a time, each
 * command's completion callback starting the next, and an empty list fires the JS callback. Every
 * transaction goes through a shared bounce with a 500 ms argument.
 */
package com.allatra.libui.screenmanager;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.InstantBounce;
import com.allatra.libui.LibUICore;
import com.allatra.libui.bridge.pojo.StatusBarPojo;
import com.allatra.libui.commands.CloseScreenCommand;
import com.allatra.libui.commands.CreateDrawerCommand;
import com.allatra.libui.commands.DirectCommand;
import com.allatra.libui.commands.ShowScreenCommand;
import com.allatra.libui.screen.DrawerPojo;
import com.allatra.libui.screen.ResourceNode;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ScreenPojo;
import com.allatra.libui.screen.ViewDataFragment;
import com.allatra.libui.utils.LibUIParser;
import com.allatra.libui.utils.OrderedCache;
import com.allatra.libui.utils.TransitionUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.drawer.Drawer;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;

import timber.log.Timber;

public class FragmentScreenManagerHelper implements ScreenManager {
    /**
     * Host whose fragment manager, container id, activity, drawer and root are used by this
     * helper; the getters below forward to it.
     */
    private final FragmentScreenManager screenManager;
    /**
     * Screens keyed by screen id; the last entry is the top screen, and its resources are the
     * defaults that new screens inherit.
     */
    private final OrderedCache<String, ViewDataFragment> cache;
    /**
     * Every fragment transaction is scheduled through this with a 500 ms argument.
     */
    private InstantBounce bounce;
    /**
     * Root resources, used for status bar, locale, texts and images when no screen is cached.
     */
    private ResourceNode resources;
    /**
     * Starts at 0,0, so the first configuration change with a real screen size always gets past
     * the equality check below.
     */
    private Point lastScreenSize;

    public FragmentScreenManagerHelper(FragmentScreenManager screenManager) {
        this.bounce = new InstantBounce();
        this.cache = new OrderedCache<>();
        this.resources = new ResourceNode();
        this.lastScreenSize = new Point(0, 0);
        this.screenManager = screenManager;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Point newScreenSize = UIUtils.getActualScreenSize(screenManager.getActivityContext());
        // Nothing is done when the size is unchanged, for example 1080x1920 before and after a
        // change.
        if (lastScreenSize.x == newScreenSize.x && lastScreenSize.y == newScreenSize.y) {
            return;
        }

        lastScreenSize.x = newScreenSize.x;
        lastScreenSize.y = newScreenSize.y;

        // Only the top screen's view is resized, to the new width and height in pixels plus two
        // zero-valued dimensions.
        if (cache.size() != 0 && cache.getLast().getView() != null) {
            UIUtils.updateLayoutParams(cache.getLast().getView(),
                    new DimensionUnit((float) lastScreenSize.x, "px"),
                    new DimensionUnit((float) lastScreenSize.y, "px"),
                    new DimensionUnit(0f),
                    new DimensionUnit(0f)
            );
        }
    }

    @Override
    public void modify(String filePath) {
        modify(filePath, null);
    }

    @Override
    public void modify(String filePath, String jsCallback) {
        // Parsing or loading runs in an Observable. On success the commands run one by one; on
        // failure an assertion failure is reported and the JS callback is not called.
        LibUIParser.parseOrLoadModificationCommand(filePath).subscribe(
                commands -> modificationCommandsLoaded(commands, jsCallback),
                throwable -> Assertions.fail("Can't modify screen with %s! Err: %s.", filePath, throwable.getMessage())
        );
    }

    @Override
    public void modifyWithData(List<DirectCommand> data) {
        modifyWithData(data, null);
    }

    @Override
    public void modifyWithData(List<DirectCommand> data, String jsCallback) {
        // The list is consumed in place by remove(0), so callers must pass a mutable list that
        // they do not reuse.
        modificationCommandsLoaded(data, jsCallback);
    }

    @Override
    public void show(ScreenPojo pojo) {
        Assertions.assertNonNull(pojo.screenId);
        Timber.d("show %s using %s", pojo.screenId, cache.contains(pojo.screenId) ? "cache" : "create");

        // Every show stamps a creation time, including reuse from the cache, but only a newly
        // built fragment receives it in showViewData.
        pojo.creationTime = System.currentTimeMillis();
        // Cached path: the new request's transitions replace the stored ones, the fragment is
        // shown again, and onShown fires right away without waiting for any loading.
        if (cache.contains(pojo.screenId)) {
            cache.get(pojo.screenId).setTransition(pojo.transition);
            cache.get(pojo.screenId).setLeaveTransition(pojo.leaveTransition);

            showViewDataFragment(cache.get(pojo.screenId));
            pojo.onShown.call();
        } else {
            // New path: gaps are filled from the current top screen, then loading runs
            // asynchronously; onShown is handed to the fragment instead of being called here.
            prepareBeforeLoading(pojo);
            loadAndShow(pojo);
        }
    }

    @SuppressWarnings("Convert2Lambda")
    @Override
    public void close(String screenId, String exitTransition, Action0 onClosed) {
        // Reads through getWithoutReordering, unlike show, which uses get.
        ViewDataFragment fragment = cache.getWithoutReordering(screenId);
        Timber.d("close %s fragment is %s. Cache size %s, lastKey %s", screenId, fragment == null ? "null" : "exist", cache.size(), cache.getLastKey());

        // Unknown id: there is nothing to close, so the callback runs at once and command
        // processing continues.
        if (fragment == null) {
            onClosed.call();
            return;
        }

        // Closing a screen below the top uses instant transitions. Only closing the top screen
        // animates, combining the requested exit transition with the fragment's own leave
        // transition.
        int[] transitions = TransitionUtils.getLeaveTransitions(TransitionType.TransitionTypeInstant, TransitionType.TransitionTypeInstant);
        if (cache.size() == 0 || cache.getLastKey().equals(screenId)) {
            transitions = TransitionUtils.getLeaveTransitions(exitTransition, fragment.getLeaveTransition());
        }

        // If another screen remains below the top one, that screen is shown again by replacement;
        // otherwise the fragment is just removed. For example, with cache [home, details], closing
        // details replaces it with home, while closing home only removes home.
        if (cache.size() > 1 && cache.getLastKey().equals(screenId)) {
            cache.removeLastFromOrder();
            showViewDataFragment(cache.getLast(), transitions, true);
        } else {
            removeViewDataFragment(fragment, transitions);
        }

        cache.remove(screenId);
        // The callback is delayed 550 ms, longer than the 500 ms passed to bounce for the
        // transaction.
        new Handler().postDelayed(onClosed::call, 550);
    }

    @Override
    public void back() {
        // With nothing cached there is nothing to go back from.
        if (!canHandleBack()) {
            return;
        }
        // The top screen may consume back itself, in which case the stack is left untouched.
        if (cache.getLast().canHandleBack()) {
            cache.getLast().onBackEvent();
            return;
        }

        ViewDataFragment curFragment = cache.getLast();
        // Leave animations come from the screen being left, and are computed before it leaves the
        // order.
        int[] transitions = TransitionUtils.getLeaveTransitions(curFragment.getTransition(), curFragment.getLeaveTransition());

        cache.removeLastFromOrder();
        // With a screen below and a hiding leave transition, that screen replaces the current one.
        // Otherwise the current fragment is removed from above and nothing is shown again, so the
        // status bar is reset here from the new top screen or the root resources.
        if (cache.size() > 0 && TransitionUtils.isHidingTransition(curFragment.getLeaveTransition())) {
            showViewDataFragment(cache.getLast(), transitions, true);
        } else {
            //copy logic from show method
            StatusBarPojo statusBarPojo = cache.size() > 0 ? cache.getLast().getResourceNode().statusBarPojo : resources.statusBarPojo;
            UIUtils.setupStatusBar(curFragment.getActivity(), statusBarPojo);

            removeViewDataFragment(curFragment, transitions);
        }

        if (!curFragment.isShouldCache()) {
            cache.removeLast();
        }
    }

    @Override
    @Nullable
    public Screen getScreen(@Nullable String filter) {
        // A null filter returns the top screen; any other value returns the screen cached under
        // that id, and the result is annotated nullable.
        return (Screen) (filter == null ? cache.getLast() : cache.get(filter));
    }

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
        return resources;
    }

    public boolean canHandleBack() {
        // Any cached screen, including the only one, counts as back being handled here.
        return cache.size() > 0;
    }

    public void onResume() {
        // Registering here and unregistering in onPause keeps LibUICore pointed at the host only
        // between onResume and onPause.
        LibUICore.registerScreenManager(screenManager);
    }

    public void onPause() {
        LibUICore.unregisterScreenManager();
    }
    
    /**
     * Fills every setting the request leaves empty, from the top cached screen or from the root
     * resources when nothing is cached. For example, a pojo with no locale shown over a screen
     * whose locale is "en" gets "en".
     */
    private void prepareBeforeLoading(ScreenPojo pojo) {
        if (pojo.statusBarPojo == null) {
            if (cache.size() > 0) {
                pojo.statusBarPojo = cache.getLast().getResourceNode().statusBarPojo;
            } else {
                pojo.statusBarPojo = resources.statusBarPojo;
            }
        }

        if (TextUtils.isEmpty(pojo.locale)) {
            if (cache.size() > 0) {
                pojo.locale = cache.getLast().getResourceNode().textProvider.locale;
            } else {
                pojo.locale = resources.textProvider.locale;
            }
        }

        // Explicit directories or data take priority. Otherwise the inherited map is copied into a
        // new HashMap, so the new screen does not share the parent's map object; images follow the
        // same rule below.
        if (!CollectionUtils.isEmpty(pojo.localeDirectories) || !CollectionUtils.isEmpty(pojo.localesData)) {
            // prepared
        } else if (cache.size() > 0) {
            pojo.localesData = new HashMap<>(cache.getLast().getResourceNode().textProvider.getResources());
        } else {
            pojo.localesData = new HashMap<>(resources.textProvider.getResources());
        }

        if (!CollectionUtils.isEmpty(pojo.imageDirectories) || !CollectionUtils.isEmpty(pojo.imageData)) {
            // prepared
        } else if (cache.size() > 0) {
            pojo.imageData = new HashMap<>(cache.getLast().getResourceNode().imageProvider.getResources());
        } else {
            pojo.imageData = new HashMap<>(resources.imageProvider.getResources());
        }

        // With inheritDrawer set and no drawer given, the drawer comes from the top screen, or
        // from getDrawer().getLast() when nothing is cached.
        if (pojo.inheritDrawer && pojo.drawerPojo == null) {
            if (cache.size() > 0) {
                pojo.drawerPojo = cache.getLast().getDrawerPojo();
            } else {
                pojo.drawerPojo = getDrawer().getLast();
            }
        }

        // A drawer without its own texts or images takes the screen's locale, directories and data
        // as resolved above.
        if (pojo.drawerPojo != null) {
            if (!CollectionUtils.isEmpty(pojo.drawerPojo.localeDirectories) || !CollectionUtils.isEmpty(pojo.drawerPojo.localesData)) {
                // prepared
            } else {
                pojo.drawerPojo.locale = pojo.locale;
                pojo.drawerPojo.localeDirectories = pojo.localeDirectories;
                pojo.drawerPojo.localesData = pojo.localesData;
            }

            if (!CollectionUtils.isEmpty(pojo.drawerPojo.imageDirectories) || !CollectionUtils.isEmpty(pojo.drawerPojo.imageData)) {
                // prepared
            } else {
                pojo.drawerPojo.imageDirectories = pojo.imageDirectories;
                pojo.drawerPojo.imageData = pojo.imageData;
            }
        }
    }

    /**
     * Only what the pojo lacks is fetched: view data and actions are parsed or loaded when null,
     * and texts and images are loaded when directories are given. zip waits for all four results.
     */
    @SuppressWarnings("Convert2Lambda")
    private void loadAndShow(ScreenPojo pojo) {
        // Loads only the parts not already present. If any source fails, the whole zip fails and
        // the screen is never shown, though onShown still runs so a queued command completes.
        Observable.zip(
                pojo.screenData == null ? LibUIParser.parseOrLoadViewData(pojo.screenStr) : Observable.just(pojo.screenData),
                pojo.actionsData == null ? LibUIParser.parseOrLoadActions(pojo.actionsStr) : Observable.just(pojo.actionsData),
                CollectionUtils.isEmpty(pojo.localeDirectories) ? Observable.just(pojo.localesData) : LibUIParser.loadTextResources(pojo.locale, pojo.localeDirectories),
                CollectionUtils.isEmpty(pojo.imageDirectories) ? Observable.just(pojo.imageData) : LibUIParser.mapImageResources(pojo.imageDirectories),
                ScreenDataPojo::new
        ).subscribe(
                screenDataPojo -> {
                    // Results are written back into the pojo, so showViewData reads every input
                    // from one place.
                    pojo.screenData = screenDataPojo.viewData;
                    pojo.actionsData = screenDataPojo.actionMap;
                    pojo.localesData = screenDataPojo.localeMap;
                    pojo.imageData = screenDataPojo.imageMap;
                    showViewData(pojo);
                },
                throwable -> {
                    pojo.onShown.call();
                    Assertions.fail("Can't load screen %s! Err: %s.", pojo.screenId, throwable.getMessage());
                }
        );
    }

    /**
     * With no drawer for the screen, the drawer is locked and modification is blocked. Otherwise
     * modification is allowed first, then the drawer is unlocked and rebuilt from the pojo with a
     * no-op callback.
     */
    private void applyDrawerParams(DrawerPojo drawerPojo) {
        if (drawerPojo == null) {
            getDrawer().lock();
            getDrawer().lockForModify(true);
        } else {
            getDrawer().lockForModify(false);
            getDrawer().unlock();
            getDrawer().buildWith(drawerPojo, () -> {
            });
        }
    }

    private void showViewData(ScreenPojo pojo) {
        // Builds a new fragment from the fully resolved pojo; its resource node receives the
        // loaded actions, texts, images, locale and status bar.
        ViewDataFragment fragment = new ViewDataFragment();
        fragment.setName(pojo.screenId);
        fragment.setViewData(pojo.screenData);
        fragment.getResourceNode().actionsManager.addActions(pojo.actionsData);
        fragment.getResourceNode().textProvider.addResources(pojo.localesData);
        fragment.getResourceNode().textProvider.locale = pojo.locale;
        fragment.getResourceNode().imageProvider.addResources(pojo.imageData);

        fragment.getResourceNode().statusBarPojo = pojo.statusBarPojo;
        fragment.setTransition(pojo.transition);
        fragment.setLeaveTransition(pojo.leaveTransition);
        fragment.setCreationTime(pojo.creationTime);
        fragment.setOnShownCallback(pojo.onShown);
        fragment.setOnBackCallback(pojo.backReactions);
        fragment.setShouldCache(pojo.shouldCache);

        // The root background color is only overridden when the request gives one.
        if (pojo.rootColor != null) {
            fragment.getRoot().bgColor = pojo.rootColor;
        }

        fragment.setDrawerPojo(pojo.drawerPojo);

        // The screen is cached before the deferred transaction runs, so removeCurrentIfNeeded
        // already sees it in the cache.
        cache.put(pojo.screenId, fragment);
        showViewDataFragment(fragment);
    }

    /**
     * Entrance animations come from the screen's own transitions. A hiding leave transition
     * replaces the container's contents; otherwise the fragment is added over what is already
     * there.
     */
    private void showViewDataFragment(ViewDataFragment screen) {
        showViewDataFragment(screen,
                TransitionUtils.getEntranceTransitions(screen.getTransition(), screen.getLeaveTransition()),
                TransitionUtils.isHidingTransition(screen.getLeaveTransition())
        );
    }

    /**
     * The root reset and drawer setup happen immediately, while the transaction is deferred
     * through bounce. transitions must hold the enter and exit animation ids at indices 0 and 1.
     */
    private void showViewDataFragment(ViewDataFragment fragment, int[] transitions, boolean needReplace) {
        TransitionUtils.resetRoot(fragment);
        applyDrawerParams(fragment.getDrawerPojo());

        bounce.call(() -> {
            UIUtils.hideKeyboardForced(getRoot());

            FragmentTransaction transaction = screenManager.getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(transitions[0], transitions[1]);

            if (needReplace) {
                transaction.replace(screenManager.getFragmentRootId(), fragment);
                // With replacement, removeCurrentIfNeeded may also evict the cache entry at index
                // 1 when it is not marked shouldCache.
                removeCurrentIfNeeded();
            } else {
                transaction.add(screenManager.getFragmentRootId(), fragment);
            }

            transaction.commit();
        }, 500L);
    }

    private void removeCurrentIfNeeded() {
        // With one entry or none, there is no other screen to evict.
        if (cache.size() <= 1) {
            return;
        }

        String prevKey = cache.getKey(1);
        if (!cache.getWithoutReordering(prevKey).isShouldCache()) {
            cache.remove(prevKey);
        }
    }

    private void removeViewDataFragment(ViewDataFragment fragment, int[] transitions) {
        bounce.call(() -> {
            UIUtils.hideKeyboardForced(getRoot());
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved.
            screenManager.getFragmentManager().beginTransaction().setCustomAnimations(transitions[0], transitions[1])
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }, 500L);
    }

    /**
     * Builds and unlocks the drawer, then stores the command as the top screen's drawer settings,
     * so applyDrawerParams rebuilds it when that screen is shown again.
     */
    private void createDrawer(CreateDrawerCommand command, Action0 onAction) {
        screenManager.getDrawer().buildWith(command, onAction);
        screenManager.getDrawer().lockForModify(false);
        screenManager.getDrawer().unlock();

        if (cache.size() == 0) {
            return;
        }

        cache.getLast().setDrawerPojo(command);
    }

    @SuppressWarnings("Convert2Lambda")
    private void modificationCommandsLoaded(List<DirectCommand> data, String jsCallback) {
        if (data.size() == 0) {
            LibCommonsCore.getJSEngineCore().callJSFunc(jsCallback);
            return;
        }

        Action0 onActionDone = () -> modificationCommandsLoaded(data, jsCallback);
        // The head is taken and removed before dispatch, so the recursive call sees only the
        // remaining commands.
        DirectCommand command = data.get(0);
        data.remove(0);
        Timber.d("executing command %s", command.getType());

        switch (command.getType()) {
            case "createDrawer":
                createDrawer((CreateDrawerCommand) command, onActionDone);
                break;
            case "showScreen":
                show(new ScreenPojo((ShowScreenCommand) command, onActionDone));
                break;
            case "closeScreen":
                CloseScreenCommand closeScreenCommand = (CloseScreenCommand) command;
                close(closeScreenCommand.screenId, closeScreenCommand.transition, onActionDone);
                break;
            // Other command types go to the top screen. With no screen, the command is skipped
            // with a warning and the chain continues.
            default:
                if (cache.size() == 0) {
                    Timber.w("Can't execute command %s! No screen to execute.", command.getType());
                    onActionDone.call();
                } else {
                    cache.getLast().onCommandReceived(command, onActionDone);
                }
        }
    }

}
