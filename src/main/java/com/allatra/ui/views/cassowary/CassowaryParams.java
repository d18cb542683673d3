/*
 * Percent layout params that also expose the Constraints read by CassowaryHelper.
 */
package com.allatra.ui.views.cassowary;

import com.allatra.ui.views.percent.PercentParams;

public interface CassowaryParams extends PercentParams {
    Constraints getRawConstraints();
}
