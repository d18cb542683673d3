/*
 * Loads a command batch for an image view and sets it as the view's drawable once it arrives. Each
 * resource URL gets one shared observer in a map. Loading through the batch storage starts only on
 * the first request for that URL. Only one pending one-time listener is kept, so each call
 * detaches the previous listener from every observer before attaching its own.
 */
package com.allatra.ui.storage;

import com.allatra.commons.utils.valueobserver.NonNullValueObserver;
import com.allatra.commons.utils.valueobserver.OneTimeListener;
import com.allatra.commons.utils.valueobserver.ValueObserver;
import com.allatra.ui.UICore;
import com.allatra.ui.drawables.vector.CommandBatch;
import com.allatra.ui.drawables.vector.CommandBatchDrawable;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.image.ResourceImageView;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action0;

public class CommandBatchRendererCache {

    private Map<String, ValueObserver<CommandBatch>> batchCache = new HashMap<>();
    private OneTimeListener<CommandBatch> batchListener;

    public void loadResourceInTo(ImageResource resource, ResourceImageView batchView, Action0 onComplete) {
        if (!batchCache.containsKey(resource.getUrl(batchView))) {
            ValueObserver<CommandBatch> observer = new NonNullValueObserver<>();

            batchCache.put(resource.getUrl(batchView), observer);
            UICore.INSTANCE.getBatchStorage().load(resource.getUrl(batchView), observer::setValue);
        }

        // Detaching the old listener means an earlier request that has not finished never sets its
        // drawable and never calls its onComplete.
        if (batchListener != null) {
            for (ValueObserver<CommandBatch> observer : batchCache.values()) {
                observer.removeListener(batchListener);
            }
            batchListener = null;
        }

        ValueObserver<CommandBatch> observer = batchCache.get(resource.getUrl(batchView));
        batchListener = new OneTimeListener<CommandBatch>(observer) {

            @Override
            public void call(CommandBatch data) {
                batchView.setImageDrawable(new CommandBatchDrawable(data, resource));
                super.call(data);
                // Clearing the field lets the next call skip the detach loop, since nothing is
                // left pending.
                batchListener = null;
                onComplete.call();
            }
        };
        observer.addListener(batchListener);
    }
}
