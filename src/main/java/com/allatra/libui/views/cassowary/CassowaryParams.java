/*
 * A params contract that adds raw string-id constraints to percent params.
 */
package com.allatra.libui.views.cassowary;

import com.allatra.libui.views.percent.PercentParams;

public interface CassowaryParams extends PercentParams {

    Constraints getRawConstraints();
}
