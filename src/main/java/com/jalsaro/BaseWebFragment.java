package com.jalsaro;

import android.os.Bundle;
import android.support.v4.b.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 显示包含网页的Fragment。
 */
public class BaseWebFragment extends i {

    private boolean isActive;

	private WebView webView;

    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// 销毁之前创建的WebView
		if (webView != null) {
            webView.destroy();
        }
		webView = new WebView(h());
        isActive = true;

		return webView;
	}

    @Override
    public final void e() {
        isActive = false;
        super.e();
    }

    @Override
    public final void o() {
        webView.onResume();
        super.o();
    }

    @Override
    public final void p() {
        super.p();
        webView.onPause();
    }

    @Override
    public final void q() {
		if (webView != null) {
            webView.destroy();
            webView = null;
		}
        super.q();
    }
}
