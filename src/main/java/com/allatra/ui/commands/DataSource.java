/*
 * Integer constants naming where data comes from, held on a source-retention annotation.
 */
package com.allatra.ui.commands;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataSource {
    int DataSourceUnknown = 0;
    int DataSourceFileOrJson = 1;
    int DataSourceData = 2;
}
