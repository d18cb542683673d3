package com.allatra.network.exceptions

/**
 * The resource's ETag changed between two attempts of one download.
 */
class SourceModifiedException : Exception("Source was modified during download")
