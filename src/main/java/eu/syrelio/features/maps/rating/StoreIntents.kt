package eu.syrelio.features.maps.rating

import android.app.Activity
import android.content.Intent
import android.net.Uri
import eu.syrelio.common.AppStoreIntents

/** This app's page in the store app. */
val Activity.storeIntent: Intent get() = AppStoreIntents.createStoreIntent(this)

/** This app's page in the web store, for a phone without the store app. */
val Activity.webStoreIntent: Intent
    get() = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
