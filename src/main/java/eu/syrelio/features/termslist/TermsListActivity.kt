/*
 * Lists the legal documents whose URLs the branding data supplies, one tappable row each. A row
 * whose URL is null or empty is hidden. Otherwise a tap logs an analytics event and calls
 * openDocument. openDocument puts the default language code into the URL and opens it in
 * UrlLoadingActivity under the row's title.
 */
package eu.syrelio.features.termslist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.common.LanguageHelper
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.dataprivacy.UrlLoadingActivity

class TermsListActivity : BaseActivity2() {
    /**
     * Created on first use, so it is only built when a document is actually opened.
     */
    private val languageHelper: LanguageHelper by lazy { LanguageHelper() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_terms_list)
        setupToolbar()
        setTitle(getString(R.string.menu_main_data))

        // Read once here, so which rows are shown reflects the branding data as it stands when the
        // activity is created.
        val brandingData = BrandingConfig.instance.brandingData

        val agbUrl = brandingData.agbUrl
        // The isNullOrEmpty check also smart-casts agbUrl to a non-null String, which the click
        // handler relies on; the two rows below follow the same rule.
        if (agbUrl.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.vgAgb).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.vgAgb).setOnClickListener {
                Analytics.trackEvent("COMMON", "SHOW_TERMS_OF_SERVICE")
                openDocument(getString(R.string.terms_list_title_agb), agbUrl)
            }
        }

        val dsgvoUrl = brandingData.dsgvoUrl
        if (dsgvoUrl.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.vgDsgvo).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.vgDsgvo).setOnClickListener {
                Analytics.trackEvent("COMMON", "PRIVACY_POLICY_OPENED")
                openDocument(getString(R.string.terms_list_title_dsgvo), dsgvoUrl)
            }
        }

        val impressumUrl = brandingData.impressumUrl
        if (impressumUrl.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.vgImpressum).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.vgImpressum).setOnClickListener {
                Analytics.trackEvent("COMMON", "PRIVACY_POLICY_OPENED")
                openDocument(getString(R.string.terms_list_title_impressum), impressumUrl)
            }
        }
    }

    /**
     * Every "{mbsprache}" occurrence is replaced; for example "?lang={mbsprache}" with code "de"
     * becomes "?lang=de". A URL without the placeholder is opened unchanged.
     */
    private fun openDocument(title: String, url: String) {
        val iso2code: String = languageHelper.defaultLanguageIso2Code
        startActivity(UrlLoadingActivity.newIntent(this, title, url.replace("{mbsprache}", iso2code)))
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, TermsListActivity::class.java)
        }
    }
}
