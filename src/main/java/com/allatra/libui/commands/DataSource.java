/*
 * Integer constants that name a data source: unknown, file or JSON, or direct data.
 */
package com.allatra.libui.commands;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataSource {
    int DataSourceUnknown = 0;
    int DataSourceFileOrJson = 1;
    int DataSourceData = 2;
}
