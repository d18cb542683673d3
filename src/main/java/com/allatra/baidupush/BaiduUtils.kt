/*
 * Reads the Baidu app id from string resources; an empty value makes registration skip startWork.
 */
package com.allatra.baidupush

import com.allatra.commons.getAppContext

fun getBaiduAppId(): String {
    return getAppContext().getString(R.string.baidu_app_id)
}
