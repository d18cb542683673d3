/*
 * Lists the kinds of WeChat call: none, login or share.
 */
package com.allatra.wechat

enum class WXCallType {
    WXCallTypeNone,
    WXCallTypeLogin,
    WXCallTypeShare
}
