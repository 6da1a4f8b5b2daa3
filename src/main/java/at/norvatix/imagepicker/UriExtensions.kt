package at.norvatix.imagepicker

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * The file extension for the content behind this uri: from its MIME type for content uris,
 * otherwise from its path; empty when neither tells.
 */
fun Uri.getFileExtension(context: Context): String =
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(this)) ?: ""
    } else {
        MimeTypeMap.getFileExtensionFromUrl(toString())
    }
