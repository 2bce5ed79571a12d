/*
 * Builds and sends share content. buildShareText turns a program or video id into a link and
 * combines it with the message body using the check_out string. shareText passes text to the
 * system share chooser. showShareDialog asks for confirmation before opening an external URL
 * through a chooser.
 */
package com.seltetor.now.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.shared.res.R
import com.huawei.agconnect.applinking.AppLinking

class ShareUtils {

    companion object {

        /**
         * Sends ACTION_VIEW through a chooser, so the user picks which app opens url; title labels
         * the chooser.
         */
        private fun openUrl(context: Context, url: String, title: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(Intent.createChooser(intent, title))
        }

        fun buildShareText(context: Context, body: String, programId: String?, videoId: String?): String {
            val isRDeviceGoogle = "google" == "google"
            val linkText: String
            // A non-empty programId takes priority. Otherwise the video URL is formatted with
            // videoId, which appears as "null" in the text when it is null.
            if (programId != null && programId.length > 0) {
                linkText = context.getString(R.string.share_program_url, programId)
            } else {
                linkText = context.getString(R.string.share_video_url, videoId)
            }

            val shareText: String
            if (isRDeviceGoogle) {
                shareText = context.getString(R.string.check_out, body, linkText)
            } else {
                val builder = AppLinking.newBuilder()
                builder
                        .setUriPrefix("https://applinks.example")
                        .setDeepLink(Uri.parse(linkText))
                        .setAndroidLinkInfo(AppLinking.AndroidLinkInfo.newBuilder()
                                .build())

                shareText = context.getString(R.string.check_out, body, builder.buildAppLinking().uri)
            }
            return shareText
        }

        fun shareText(context: Context, linkText: String, subject: String?) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            // Plain-text send with linkText as the body and an optional subject; the chooser title
            // comes from the share string.
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, linkText)
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)))
        }

        fun showShareDialog(context: Context, title: String, message: String, mExternalUrl: String) {
            val dialogBuilder = DialogHelper.buildDialog(context, title, message)
            dialogBuilder.setNegativeButton(R.string.cancel, null)
            // Only the OK button opens the URL. Cancel has no listener, so it simply dismisses the
            // dialog.
            dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                openUrl(
                        context,
                        mExternalUrl,
                        title
                )
            }

            val dialog = dialogBuilder.create()
            dialog.show()
        }
    }
}
