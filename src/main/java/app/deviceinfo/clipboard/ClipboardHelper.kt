/*
 * Copies text to the system clipboard as a plain-text clip and shows a long toast to confirm it.
 */
package app.deviceinfo.clipboard

import android.content.Context
import android.widget.Toast
import app.R

fun copyToClipboard(context: Context, label: CharSequence,
                    text: CharSequence) {
    val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
    val clip = android.content.ClipData.newPlainText(label, text)
    clipboard.setPrimaryClip(clip)
    val message: String =
        context.resources.getString(R.string.clipboard_copy)
    // The label is passed as the format argument of the clipboard_copy string.
    Toast.makeText(context, String.format(message, label), Toast.LENGTH_LONG).show()
}
