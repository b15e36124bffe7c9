/*
 * Loads url into the WebView the base class supplies, and shows a short HTML notice naming title
 * when the page itself fails to load. It also sets the host's action bar title, sub-page mode and
 * checked navigation item. The host activity must be a ToolbarActivity, since both lifecycle
 * methods cast to it.
 */
package com.jalsaro;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsaro.footsteps.ToolbarActivity;

public final class UrlWebFragment extends BaseWebFragment {
	/**
	 * These fields are read by onViewCreated and onActivityCreated, so they must be assigned
	 * before the fragment's view and activity are created.
	 */
	public String url;
	public String title;
	public int navItemId;

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base onCreateView returns the WebView itself as the root view, so this cast holds.
        final WebView webView = (WebView) view;
        // A wide view port with overview mode opens pages zoomed out to fit the screen width;
        // pinch zoom works, but the on-screen zoom buttons stay hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                new StringBuilder("onReceivedError:").append(errorCode).append(" desc:").append(description);
                // The larger text zoom stays in this WebView's settings after the notice is shown.
                view.getSettings().setTextZoom(250);
                view.loadData("<html><body>"
                        + "<p><h1>" + title + " is not available.</h1></p>"
                        + "<p><h2>Make sure your device is connected to Internet.</h2></p>"
                        + "</body></html>", "text/html; charset=utf-8", "utf-8");
            }
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing shows the error page, not one of its images or scripts.
                if (!request.isForMainFrame()) {
                    return;
                }
                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                new StringBuilder("onReceivedError:").append(errorCode).append(" desc:").append(description);
                view.getSettings().setTextZoom(250);
                view.loadData("<html><body>"
                        + "<p><h1>" + title + " is not available.</h1></p>"
                        + "<p><h2>Make sure your device is connected to Internet.</h2></p>"
                        + "</body></html>", "text/html; charset=utf-8", "utf-8");
            }
        });
        // The client is installed first so that errors from this load reach it.
        webView.loadUrl(url);
        ((ToolbarActivity) getActivity()).setCheckedNavItem(navItemId);
    }

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ToolbarActivity activity = (ToolbarActivity) getActivity();

        activity.getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getDelegate().getSupportActionBar().b();
        activity.getDelegate().getSupportActionBar().setTitle(title);
        activity.getDelegate().getSupportActionBar().a();

        activity.setSubPageMode(true);
    }
}
