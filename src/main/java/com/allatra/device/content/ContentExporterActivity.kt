package com.allatra.device.content

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.allatra.device.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content Exporter copies the content given by the intent data to a document chosen by the user.
 * */
class ContentExporterActivity : AppCompatActivity() {

    /**
     * Create Document Request Code.
     * */
    companion object {
        /**
         * Only identifies this activity's own document request in onActivityResult, so it must
         * differ from any other request code the activity uses.
         */
        const val REQUEST_CODE_CREATE_DOCUMENT = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Return early if no data is provided.
        if (intent.data == null) {
            // finish() does not stop onCreate, so the return is needed to skip the layout and
            // export when there is no source Uri.
            finish(); return
        }
        // Bind layout.
        setContentView(R.layout.content_exporter_activity)
        // Bind Intent vars.
        val mimeType = intent.type
        // Suggested file name for the picker; null when the Uri has no path segments.
        val title = intent.data?.lastPathSegment
        // Start export procedures.
        if (savedInstanceState == null) startFileCreation(mimeType, title)
        // Show spinner view while starting export procedure.
        showProgress(true)
    }

    /**
     * Shows either the progress spinner or the success message.
     **/
    private fun showProgress(show: Boolean) {
        // The spinner and the success text are always shown in opposite states.
        findViewById<ProgressBar>(R.id.content_exporter_progress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.content_exporter_success).visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Start File Creation intent in order to bind the stream.
     * */
    private fun startFileCreation(mimeType: String?, title: String?) {
        val creationIntent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_TITLE, title)
            type = mimeType
        }
        // The chosen document Uri comes back through onActivityResult with this request code.
        startActivityForResult(creationIntent, REQUEST_CODE_CREATE_DOCUMENT)
    }

    /**
     * The created document Uri will be passed here.
     * Use the returned uri as the target of the Scoped Storage copy.
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If not proper request then return early.
        if (requestCode != REQUEST_CODE_CREATE_DOCUMENT) return
        // If not data selected then close activity.
        val targetUri = data?.data
        // No Uri comes back when the picker returns without a document, so the activity closes
        // without copying.
        if (targetUri == null) {
            finish()
        } else {
            // Otherwise continue and start file copy.
            copyFiles(intent.data!!, targetUri)
        }
    }

    /**
     * Scoped Storage Copy.
     * */
    private fun copyFiles(sourceUri: Uri, targetUri: Uri) {
        // The read and write run on the IO dispatcher so they never block the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // Both streams are closed by use; if either cannot be opened, no bytes are written.
            contentResolver.openInputStream(sourceUri)?.use { ins ->
                contentResolver.openOutputStream(targetUri)?.use { outs ->
                    outs.write(ins.readBytes())
                    outs.flush()
                }
            }
            // Views may only be changed on the main thread.
            withContext(Dispatchers.Main) {
                // Show success and close.
                showProgress(false)
                val handler = Handler(Looper.getMainLooper())
                // Keeps the success message visible for 2000 ms before closing.
                handler.postDelayed({ finish() }, 2000)
            }
        }
    }
}
