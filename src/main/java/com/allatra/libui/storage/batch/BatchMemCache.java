/*
 * Holds up to 200 parsed batches in memory, counted per entry.
 */
package com.allatra.libui.storage.batch;

import com.allatra.libui.drawables.vector.CommandBatch;
import com.allatra.libui.storage.MemoryCache;

public class BatchMemCache extends MemoryCache<CommandBatch> {

    @Override
    protected int getCacheSize() {
        return 200;
    }
}
