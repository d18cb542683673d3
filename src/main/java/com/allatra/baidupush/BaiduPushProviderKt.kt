/*
 * Names the provider "Baidu", used as PushProvider.name and in DeviceIdDTO reports.
 */
@file:JvmName("BaiduPushProviderKt")

package com.allatra.baidupush

const val providerName = "Baidu"
