package com.allatra.commons.utils

private const val ASSET_PREFIX = "file:///android_asset/"

val String.isRemoteUrl: Boolean
    get() = startsWith("http:") || startsWith("https:")

fun String.hasAssetPrefix(): Boolean = startsWith(ASSET_PREFIX)

fun String.withoutAssetPrefix(): String = replaceFirst(ASSET_PREFIX, "")

fun createRelativePath(originalPath: String, relativePath: String): String {
    var relPath = relativePath
    if (relPath.startsWith("./")) {
        relPath = relPath.substring(2)
    }
    var trackedPath = originalPath.substring(0, originalPath.lastIndexOf('/'))
    while (relPath.startsWith("../")) {
        trackedPath = trackedPath.substring(0, trackedPath.lastIndexOf('/'))
        relPath = relPath.substring(3)
    }
    return if (trackedPath.isNotEmpty()) {
        "$trackedPath${if (relPath.startsWith("/")) "" else "/"}$relPath"
    } else {
        relPath
    }
}
