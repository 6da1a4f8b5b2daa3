/*
 * Taps the privacy row vgDsgvo in TermsListActivity and starts UrlLoadingActivity from the intent
 * it fired. It then checks the viewer's title, that its WebView loaded the URL with the lang
 * parameter of the test's English locale, and that JavaScript is enabled.
 */
package eu.syrelio.features.termslist

import android.view.View
import android.webkit.WebView
import eu.syrelio.R
import eu.syrelio.features.dataprivacy.UrlLoadingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TermsListActivityTest {

    @Test
    fun aDocumentOpensInTheViewerInTheUsersLanguage() {
        val list = Robolectric.buildActivity(TermsListActivity::class.java,
            TermsListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()

        list.findViewById<View>(R.id.vgDsgvo).performClick()
        // Robolectric records the intent instead of launching it; building the viewer from it runs
        // the viewer with exactly the extras the list passed.
        val opened = shadowOf(list).nextStartedActivity
        val viewer = Robolectric.buildActivity(UrlLoadingActivity::class.java, opened).setup().get()

        assertEquals("Privacy policy", viewer.title)
        val web = viewer.findViewById<WebView>(R.id.web)
        assertEquals("https://example.com/privacy?lang=en", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }
}
