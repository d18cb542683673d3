/*
 * Memory cache for parsed command batches that holds at most 200 entries.
 */
package com.allatra.ui.storage.batch;

import com.allatra.ui.drawables.vector.CommandBatch;
import com.allatra.ui.storage.MemoryCache;

public class BatchMemCache extends MemoryCache<CommandBatch> {

    @Override
    protected int getCacheSize() {
        return 200;
    }
}
