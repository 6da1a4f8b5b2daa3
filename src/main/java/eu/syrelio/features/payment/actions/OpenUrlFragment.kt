/*
 * Shows a URL in a WebView and waits for the loaded page to send back a result through a
 * JavaScript interface named "app". While loading, a progress view is shown. A finished load swaps
 * it for the web content, and a failed load swaps it for an error panel with a reload button. When
 * the page calls submitWebViewResult, the WebView is blanked and an ActionResult with the original
 * uri is posted to the ActionViewModel scoped to the activity. The fragment must be created
 * through newInstance so the "uri" argument exists when the view is created.
 */
package eu.syrelio.features.payment.actions

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import timber.log.Timber
import at.austrosoft.t4me.MB_TCA_Amsterdam.R

class OpenUrlFragment : ActionFragment() {


  private lateinit var uri: Uri
  private lateinit var viewModel: ActionViewModel

  companion object {
    @JvmStatic
    fun newInstance(url: String): OpenUrlFragment {
      val uri = Uri.parse(url)
      return OpenUrlFragment().apply {
        // Reuses an existing arguments bundle, or creates and attaches a new one.
        val args = arguments ?: Bundle().also { arguments = it }
        args.putParcelable("uri", uri)
      }
    }
  }

  private inner class UrlWebViewClient : WebViewClient() {

    // URL whose load failed; its finish callback must not replace the error view
    private var lastFailingUrl: String? = null

    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)
      Timber.d("PSD Url Finished ")
      // Callbacks can arrive after the fragment has left its host, and the requireView calls
      // further down would then throw.
      if (!isAdded || isRemoving) return
      // Because && binds tighter than ||, the finish of the failing URL or of "about:blank"
      // (loaded after a result) leaves the views as they are. Clearing the marker lets a later
      // successful reload of the same URL show the content.
      if (lastFailingUrl != null && lastFailingUrl == url || url.equals("about:blank")) {
        lastFailingUrl = null
      } else {
        showWebContent()
      }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
      if (!isAdded || isRemoving) return
      super.onReceivedError(view, errorCode, description, failingUrl)
      lastFailingUrl = failingUrl
      showLoadError(failingUrl)
    }
  }

  inner class JsResultBridge {
    @JavascriptInterface
    fun submitWebViewResult(result: String) {
      Timber.d("PSD Result " + result)

      // JavascriptInterface methods run on a WebView background thread, so loadUrl is posted to
      // the view's thread.
      requireView().findViewById<WebView>(R.id.web_view).post {
        requireView().findViewById<WebView>(R.id.web_view).loadUrl("about:blank")
        viewModel.actionResult.postValue(ActionResult(uri, result))
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    viewModel = ViewModelProviders.of(requireActivity())
      .get(ActionViewModel::class.java)

    // Throws if the fragment was not built through newInstance.
    uri = arguments?.getParcelable<Uri>("uri")!!
    ViewModelProviders.of(requireActivity())
      .get(ActionViewModel::class.java)


    requireView().findViewById<WebView>(R.id.web_view).apply {
      settings.javaScriptEnabled = true
      webViewClient = UrlWebViewClient()

      // The loaded page reaches submitWebViewResult through the global object "app"; this works
      // only with JavaScript enabled above.
      addJavascriptInterface(JsResultBridge(), "app")

      requireView().findViewById<WebView>(R.id.web_view).loadUrl(uri.toString())
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_open_url, container, false)

  private fun showLoadError(url: String) {
    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    requireView().findViewById<LinearLayout>(R.id.error).visibility = View.VISIBLE
    requireView().findViewById<WebView>(R.id.web_view).visibility = View.GONE


    // The listener is replaced on each error, so reload always retries the most recent failing
    // URL.
    requireView().findViewById<Button>(R.id.action_reload).setOnClickListener {
      requireView().findViewById<WebView>(R.id.web_view)
        .loadUrl(url)
    }
  }


  private fun showWebContent() {
    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    requireView().findViewById<LinearLayout>(R.id.error).visibility = View.GONE
    requireView().findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
  }

  /**
   * Returns true when the WebView's own history consumed the back press; false leaves it to the
   * caller.
   */
  override fun handleBackPress(): Boolean {
    return if (requireView().findViewById<WebView>(R.id.web_view).canGoBack()) {
      requireView().findViewById<WebView>(R.id.web_view).goBack()
      true
    } else false
  }
}
