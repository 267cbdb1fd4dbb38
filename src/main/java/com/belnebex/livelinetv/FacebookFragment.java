/*
 * Shows a web page inside a fragment, built from a fixed mobile address plus the facebook_id
 * string resource. onCreateView inflates the layout and hands off to loadUrl. loadUrl turns on
 * JavaScript and caching, hides the progress bar when loading reaches 100, toasts load errors, and
 * lets the back key move back through page history before the key reaches the activity.
 */
package com.belnebex.livelinetv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class FacebookFragment extends Fragment  {
	private  ProgressBar bar;
	private  WebView  webview;
	private String url;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.webview_activity, container,
				false);
        setHasOptionsMenu(true);

		webview = rootView.findViewById(R.id.webView1);
		bar = rootView.findViewById(R.id.load);
		url="http://m.facebook.com/" +this.getResources().getString(R.string.facebook_id);
		loadUrl();
		return rootView;

	}

	private void loadUrl(){

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
		// Cached copies are used whenever they exist, even if expired, and the network only when
		// nothing is cached, so pages can show older content.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
        // Taken once here so the error toast has a context without calling getActivity later.
        final FragmentActivity activity = getActivity();
        webview.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                // Intermediate progress values change nothing; only completion swaps the bar for
                // the page.
                if (progress == 100) {
                    bar.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // The description comes from WebView and is shown as it is, for a short time.
               Toast.makeText(activity,description, Toast.LENGTH_SHORT).show();
            }
        });

		webview.loadUrl(url);
		webview.canGoBack();
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event)
            {
                // Check if the key event was the Back button pressed down and if there's history
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {
                    webview.goBack();

                    return true;
                }
                // If it wasn't the Back key or there's no web page history, bubble up to the default
                // system behavior (probably exit the activity)
                return false;
            }
        });
	}
}
