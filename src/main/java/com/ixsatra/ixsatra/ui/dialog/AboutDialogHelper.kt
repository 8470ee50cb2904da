/*
 * Builds an About dialog whose body is a TextView with web URLs made tappable. create lives on the
 * companion, so no instance is needed, and it returns the dialog without showing it, leaving
 * show() to the caller.
 */
package com.ixsatra.ixsatra.ui.dialog

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class AboutDialogHelper {
    companion object {
        fun create(context: Context): AlertDialog {
            val textView = TextView(context)
            textView.apply {
                text = SpannableString("Text").also {
                    Linkify.addLinks(
                        it,
                        Linkify.WEB_URLS
                    )
                }
                // Linkify only adds URL spans; without LinkMovementMethod those links would render
                // but taps on them would do nothing.
                movementMethod = LinkMovementMethod.getInstance()
            }
            return AlertDialog.Builder(context)
                .setTitle("About")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("okay", null)
                .setView(textView)
                .create()
        }
    }
}
