/*
 * Shows a card payment page in a WebView and returns the resulting payment method to the caller.
 * onCreate sets the layout and binding, then setUpWebView builds a DefaultWireCardPresenter, reads
 * the payment method type from the intent, installs the page client and a script bridge, and asks
 * the presenter to load the page; the address comes back through loadUrl. The page's script
 * reports its outcome through the bridge. A success goes to the presenter; a failure shows a
 * dialog that closes the activity when clicked.
 */
package eu.syrelio.features.payment.addpaymentmethod.wirecard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.PaymentMethodType;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.features.payment.addpaymentmethod.wirecard.binding.WireCardBinding;
import eu.syrelio.storage.ServerUrlStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WireCardActivity extends BaseActivity2 implements WireCardView {

	private WireCardPresenter presenter;

	private PaymentMethodType paymentMethodType;

	private WireCardBinding binding;

	/**
	 * Ties the loading overlay to page navigation: it is shown when a page starts, and hidden when
	 * the page finishes or a resource error is reported.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			hideLoading();
		}
	};

	/**
	 * The type travels as an extra under "type", which setUpWebView reads back with
	 * getSerializableExtra.
	 */
	public static Intent createIntent(Context context, PaymentMethodType type) {
		Intent intent = new Intent(context, WireCardActivity.class);
		intent.putExtra("type", type);

		return intent;
	}

	/**
	 * Needs the binding to exist, since it touches binding.webView. JavaScript, the client and the
	 * bridge are installed before loadPaymentPage, so the first page already has them.
	 */
	private void setUpWebView() {

		App app = (App) getApplication();
		TaxiBackendApi taxiBackendApi = app.getBackendApi();
		ServerUrlStore urlStore = app.storageProvider.getServerUrlStore();

		presenter = new DefaultWireCardPresenter(this, taxiBackendApi, urlStore);

		paymentMethodType = (PaymentMethodType) getIntent()
				.getSerializableExtra("type");

		binding.webView.getSettings().setJavaScriptEnabled(true);
		binding.webView.setWebViewClient(webViewClient);
		// The payment page reports its result through this bridge
		binding.webView.addJavascriptInterface(new JavascriptBridge(), "app");

		presenter.loadPaymentPage(paymentMethodType);

		setTitle(paymentMethodType.getTitle());
	}

	/**
	 * Fills a fresh map through the app's header provider on each call and sends those headers
	 * with the page request.
	 */
	@Override
	public void loadUrl(String urlStr) {
		Map<String, String> headers = new HashMap<>();
		App.getInstance().injector.getComponent().getHeaderProvider().addHeaders(headers);

		binding.webView.loadUrl(urlStr, headers);
	}

	@Override
	public void showLoading() {
		binding.loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		binding.loadingView.setVisibility(View.GONE);
	}

	/**
	 * Hands the added method back under "data" with RESULT_OK and closes the screen.
	 */
	@Override
	public void onPaymentMethodAdded(PaymentMethod paymentMethod) {
		Intent result = new Intent();
		result.putExtra("data", paymentMethod);

		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The binding is built after the layout is set, and setUpWebView runs last because it uses the
	 * binding.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wirecard);

		this.binding = new WireCardBinding(this);

		setUpToolbar();
		setUpWebView();
	}

	public class JavascriptBridge {

		/**
		 * Used by every failure dialog, so dismissing one ends the payment flow.
		 */
		private DialogInterface.OnClickListener finishListener = (dialog, which) -> finish();

		@JavascriptInterface
		public void submitWirecardResult(String jsonObject) {
			// The dialogs and the presenter's view need the main thread.
			runOnUiThread(() -> showResult(jsonObject));
		}

		/**
		 * Expects JSON such as {"success":false,"message":"..."}. optBoolean gives false when
		 * "success" is missing, so that case counts as a failure. optString gives an empty message
		 * when "message" is missing. Text that does not parse as JSON shows a generic error dialog
		 * instead.
		 */
		private void showResult(String jsonObject) {

			try {
				JSONObject jsonObj = new JSONObject(jsonObject);
				boolean success = jsonObj.optBoolean("success");
				String message = jsonObj.optString("message");

				if (success) {
					presenter.onPaymentSuccess();
				} else {
					ActivityObservables.showMessageDialog(WireCardActivity.this,
							getString(R.string.error_title),
							message, finishListener);
				}

			} catch (JSONException e) {
				ActivityObservables.showErrorDialog(WireCardActivity.this,
						getString(R.string.error_title),
						getString(R.string.payment_wirecard_error_message), finishListener);
			}
		}
	}
}
