/*
 * Keeps at most one progress dialog in a file-level reference and closes it before any alert
 * dialog opens. showProgressDialog creates or updates that dialog, hideProgressDialog dismisses it
 * and clears the reference, and both alert builders call hideProgressDialog first.
 */
package com.allatra.ui.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog

/**
 * Shared by show and hide; null means no progress dialog is being tracked.
 */
private var dialog: ProgressDialog? = null

/**
 * Must call in main thread
 */
@JvmName("showProgressDialog")
fun showProgressDialog(activity: Activity, title: String?, message: String?, isCancellable: Boolean, cancelText: String?,
                       onCancel: () -> Unit) {
    // Reuses the tracked dialog, so repeated calls update its text instead of stacking dialogs.
    val progressDialog = dialog ?: ProgressDialog(activity)
    progressDialog.setTitle(title)
    progressDialog.setMessage(message)
    // Back press cannot close it, so it closes only through the optional button or
    // hideProgressDialog.
    progressDialog.setCancelable(false)
    if (isCancellable) {
        progressDialog.setButton(cancelText) { _, _ ->
            onCancel()
            hideProgressDialog()
        }
    }
    if (!progressDialog.isShowing) {
        progressDialog.show()
    }
    dialog = progressDialog
}

/**
 * Must call in main thread
 */
@JvmName("hideProgressDialog")
fun hideProgressDialog() {
    dialog?.dismiss()
    dialog = null
}

@JvmName("showMessageDialog")
fun showMessageDialog(activity: Activity, title: String?, message: String?, onResult: () -> Unit) {
    // Closes any open progress dialog so it does not stay behind the alert.
    hideProgressDialog()

    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setNeutralButton("OK") { _, _ ->
            onResult()
        }
        .create()
        .show()
}

@JvmName("showConfirmationDialog")
fun showConfirmationDialog(activity: Activity, title: String?, message: String?, btn1Name: String?, btn2Name: String?,
                           btn3Name: String?, callback: (Int) -> Unit) {
    hideProgressDialog()

    // The callback receives 1, 2 or 3 for btn1Name, btn2Name or btn3Name.
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(btn1Name) { _, _ ->
            callback(1)
        }
        .setNeutralButton(btn2Name) { _, _ ->
            callback(2)
        }
        .setPositiveButton(btn3Name) { _, _ ->
            callback(3)
        }
        .create()
        .show()
}
