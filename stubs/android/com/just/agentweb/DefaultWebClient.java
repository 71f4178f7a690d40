// Small stand-in for AgentWeb (com.just.agentweb), which the Maven registry does not serve,
// handing on to android.webkit.WebView: blocks non-http(s) links and shows the main-frame error page.
package com.just.agentweb;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DefaultWebClient extends WebViewClient {
    private final FrameLayout frame;
    private final int errorLayout;
    private final int errorClickId;
    private final boolean blockOtherSchemes;
    private View errorView;

    DefaultWebClient(FrameLayout frame, int errorLayout, int errorClickId, boolean blockOtherSchemes) {
        this.frame = frame;
        this.errorLayout = errorLayout;
        this.errorClickId = errorClickId;
        this.blockOtherSchemes = blockOtherSchemes;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        // A blocked link is only dropped in this stub, and no other app is started for it, unlike
        // AgentWeb's DERECT way, which opens the matching app.
        return blockOtherSchemes && !web;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
        if (errorLayout == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(frame.getContext()).inflate(errorLayout, frame, false);
            View button = errorClickId == -1 ? null : errorView.findViewById(errorClickId);
            (button != null ? button : errorView).setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                view.reload();
            });
            frame.addView(errorView, 1);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public enum OpenOtherPageWays { ASK, DERECT, DISALLOW }
}
