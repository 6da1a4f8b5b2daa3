/*
 * Loads a URL from its arguments into a WebView with JavaScript on, and shows a progress bar until
 * the page finishes or an error is reported. newInstance keeps the URL in the arguments bundle so
 * it survives fragment recreation.
 */
package eu.syrelio.features.dataprivacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

public class UrlLoadingFragment extends Fragment
{

    private WebView webView;
    private ProgressBar progressBar;

    public static UrlLoadingFragment newInstance( final String url )
    {
        final Bundle arguments = new Bundle();
        arguments.putString( "url", url );

        final UrlLoadingFragment fragment = new UrlLoadingFragment();
        fragment.setArguments( arguments );

        return fragment;
    }

    private void loadPage()
    {
        final String url = getArguments().getString( "url" );
        // The client is set before loading so that the first page's finish and error callbacks
        // reach it.
        webView.setWebViewClient( webViewClient );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.loadUrl( url );
    }

    private WebViewClient webViewClient = new WebViewClient()
    {

        @Override
        public void onPageFinished( final WebView view, final String url )
        {
            super.onPageFinished( view, url );
            progressBar.setVisibility( View.GONE );
        }

        @Override
        public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
        {
            super.onReceivedError( view, request, error );
            // Errors also hide the progress bar, so it does not keep spinning over a failed load.
            progressBar.setVisibility( View.GONE );
        }
    };

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View view = inflater.inflate( R.layout.fragment_data_privacy, container, false );
        webView = view.findViewById( R.id.web );
        progressBar = view.findViewById( android.R.id.progress );
        // Runs on each view creation, so a recreated view loads the page again from the argument
        // URL.
        loadPage();
        return view;
    }
}
