/*
 * Shows a fragment whose whole view is one WebView, built anew each time the view is created. The
 * fragment lifecycle passes pause and resume on to the WebView, and destroys it when the fragment
 * is destroyed.
 */
package com.jalsaro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 显示包含网页的Fragment。
 */
public class BaseWebFragment extends Fragment {

    /**
     * True from view creation until the view is torn down; nothing else writes it.
     */
    private boolean isActive;

	private WebView webView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// 销毁之前创建的WebView
		if (webView != null) {
            // Without this, a view recreated after onDestroyView would leave the previous WebView
            // undestroyed.
            webView.destroy();
        }
		webView = new WebView(getActivity());
        isActive = true;

		return webView;
	}

    @Override
    public final void onDestroyView() {
        isActive = false;
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public final void onDestroy() {
		if (webView != null) {
            webView.destroy();
            webView = null;
		}
        super.onDestroy();
    }
}
