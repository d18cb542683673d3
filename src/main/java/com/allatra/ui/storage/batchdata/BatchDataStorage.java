/*
 * Caches up to 1000 rendering data objects keyed by batch and scale, building and storing one on a
 * miss.
 */
package com.allatra.ui.storage.batchdata;

import com.allatra.ui.drawables.vector.CommandBatch;
import com.allatra.ui.drawables.vector.CommandBatchRenderingData;
import com.allatra.ui.storage.MemoryCache;

public class BatchDataStorage {

    private final MemoryCache<CommandBatchRenderingData> memoryCache;

    public BatchDataStorage() {
        memoryCache = new MemoryCache<CommandBatchRenderingData>() {
            @Override
            protected int getCacheSize() {
                return 1000;
            }
        };
    }

    public CommandBatchRenderingData get(CommandBatch batch, float scale) {
        // The key is the batch's hash code followed by the scale text; for example, hash 12345
        // with scale 1.5 gives 123451.5.
        String key = batch.hashCode() + String.valueOf(scale);

        // A matching key returns the stored object, so callers with the same batch and scale share
        // one instance.
        if (memoryCache.contains(key)) {
            return memoryCache.get(key);
        } else {
            CommandBatchRenderingData result = new CommandBatchRenderingData(batch, scale);
            memoryCache.put(key, result);
            return result;
        }
    }
}
