/*
 * Looks up the card page's web view and loading view from the activity once. The activity's
 * content view must be set first, or both fields are null.
 */
package eu.syrelio.features.payment.addpaymentmethod.wirecard.binding;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import eu.syrelio.R;

/**
 * The views of activity_wirecard.
 */
public class WireCardBinding {

    public final WebView webView;
    public final View loadingView;

    public WireCardBinding(Activity activity) {
        webView = activity.findViewById(R.id.webView);
        loadingView = activity.findViewById(R.id.loadingView);
    }
}
