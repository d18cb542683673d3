/*
 * Shares one renderer per URL among image views. The first request for a URL stores a new observer
 * in batchCache and starts a load through the batch storage, and that load sets the observer's
 * value to a renderer. Each call then adds a one-time listener that puts a drawable for that
 * renderer into the view and runs the completion action. pendingListeners and pendingObservers are
 * updated together, so a newer request for the same view detaches the older listener before it can
 * fire.
 */
package com.allatra.libui.storage;

import com.allatra.commons.utils.valueobserver.NonNullValueObserver;
import com.allatra.commons.utils.valueobserver.OneTimeListener;
import com.allatra.commons.utils.valueobserver.ValueObserver;
import com.allatra.libui.LibUICore;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.drawables.vector.CommandBatch;
import com.allatra.libui.drawables.vector.CommandBatchDrawable;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.image.ResourceImageView;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action0;

public class CommandBatchRendererCache {

    /**
     * Entries are never removed, so each URL is loaded at most once for the life of this object,
     * even if its load never delivers a value.
     */
    private Map<String, ValueObserver<CommandBatch.CommandBatchRenderer>> batchCache;
    private OneTimeListener<CommandBatch.CommandBatchRenderer> batchListener;
    private final Map<ResourceImageView, OneTimeListener<CommandBatch.CommandBatchRenderer>> pendingListeners = new HashMap<>();
    private final Map<ResourceImageView, ValueObserver<CommandBatch.CommandBatchRenderer>> pendingObservers = new HashMap<>();

    public CommandBatchRendererCache() {
        batchCache = new HashMap<>();
    }

    public void loadResourceInTo(final ImageResource imageResource,
                                 final ResourceImageView batchView,
                                 final Action0 onComplete) {
        if (!batchCache.containsKey(imageResource.getUrl(batchView))) {
            ValueObserver<CommandBatch.CommandBatchRenderer> observer = new NonNullValueObserver<>();
            // The observer is stored before the load starts, so a call for the same URL made while
            // that load runs waits on this observer instead of loading again.
            batchCache.put(imageResource.getUrl(batchView), observer);

            // The replacement colors are applied when the renderer is created, so the first
            // request for a URL fixes them for every later request for that URL.
            LibUICore
                    .getBatchStorage()
                    .load(imageResource.getUrl(batchView),
                            b -> observer.setValue(b.createRenderer(new ColorReplacer(imageResource.replaceColors))));
        }

        ValueObserver<CommandBatch.CommandBatchRenderer> observer = batchCache.get(imageResource.getUrl(batchView));

        // Only the most recently registered listener is tracked in batchListener.
        // A listener still pending for this view is removed from the observer it was added to.
        OneTimeListener<CommandBatch.CommandBatchRenderer> pending = pendingListeners.remove(batchView);
        // Both maps are written and cleared together, so a pending listener here means the view
        // also has an observer in pendingObservers.
        if (pending != null) {
            pendingObservers.remove(batchView).removeListener(pending);
        }
        batchListener = new OneTimeListener<CommandBatch.CommandBatchRenderer>(observer) {
            @Override
            public void call(CommandBatch.CommandBatchRenderer r) {
                batchView.setImageDrawable(new CommandBatchDrawable(r));
                super.call(r);
                // Entries are cleared only if they still belong to this listener, since a later
                // call for the same view may have replaced them.
                if (pendingListeners.get(batchView) == this) {
                    pendingListeners.remove(batchView);
                    pendingObservers.remove(batchView);
                }
                if (CommandBatchRendererCache.this.batchListener == this) {
                    CommandBatchRendererCache.this.batchListener = null;
                }
                onComplete.call();
            }
        };
        pendingListeners.put(batchView, batchListener);
        pendingObservers.put(batchView, observer);
        observer.addListener(batchListener);
    }
}
