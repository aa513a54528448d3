/*
 * Shows the help page in a WebView. The page URL comes from a string resource, with the device
 * language added as a query parameter. A back key press first scrolls a scrolled page back to the
 * top.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

import java.util.Locale;

public class HelpWebViewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_webview_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        WebView webView = view.findViewById(R.id.help_webview);
        // An https page may not load any http subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        // For example, a device language of "de" adds "?lang=de" to the help URL.
        webView.loadUrl(getString(R.string.help_url) + "?lang=" + Locale.getDefault().getLanguage());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // When the page is scrolled down, Back jumps to the top and the event is used up;
                // at the top, returning false lets Back work as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.getScrollY() > 0) {
                    webView.scrollTo(0, 0);
                    return true;
                }
                return false;
            }
        });
    }
}
