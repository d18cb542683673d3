/*
 * Gson-mapped group that pairs an IntRange and an Integer array of indexes with one RecyclerItem
 * under "data".
 */
package com.allatra.ui.views.recycler.pojo;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.dto.IntRange;
import com.allatra.ui.views.recycler.RecyclerItem;

public class MassModifyGroup {
    @SerializedName("range")
    public IntRange      range;
    @SerializedName("indexes")
    public Integer[]     indexes;
    @SerializedName("data")
    public RecyclerItem  data;
}
