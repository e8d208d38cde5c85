/*
 * Shows the page from the "url" extra in a WebView with JavaScript on. The header title comes from
 * the "title" extra, and a progress bar is hidden once loading reaches 100. Links open inside the
 * same view, the back key steps through the page history before closing, and the WebView is
 * destroyed with the activity.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skt.slxx.R;

/**
 * 广告页：用 WebView 打开 extra "url"，标题为 extra "title"
 */
public class AdverTiseMent extends Activity {
	private WebView webView;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advertisement);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.adver_title)).setText(title == null ? "" : title);
		findViewById(R.id.adver_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.adver_progress);
		webView = (WebView) findViewById(R.id.adver_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading it here keeps the link in this WebView instead of
				// handing it to another app.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar stays visible below 100 and disappears at 100, so each new link shows it
				// again.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// Without a url the WebView stays empty and only the back button acts.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 返回键先在网页内后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView's resources are released along with the
		// activity.
		webView.destroy();
		super.onDestroy();
	}
}
