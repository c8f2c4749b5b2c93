/*
 * Shows a web page whose title and URL come from the launching intent, and keeps links followed
 * inside it in the same view. initData fills in the title and URL that setHeader and
 * setContentView then use.
 */
package com.zenbetec.laoyibao.module.activity

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {
    private var url: String = ""
    private var title: String = ""

    override fun getContentLayout(): Int = R.layout.activity_web_view

    override fun initData() {
        title = getIntent().getStringExtra(BundleKeys.NAME);
        url = getIntent().getStringExtra(BundleKeys.URL);
    }

    override fun setHeader() {
        title_bar.setTitle(title);
    }

    override fun setContentView() {

        webview.loadUrl(url);
        webview.setWebViewClient(object : WebViewClient() {    //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true marks the navigation as handled here, and the target is loaded
                // into this same view. When the request has no URL, the starting URL is loaded
                // again.
                webview.loadUrl(request?.url?.toString() ?: url)
                return true
            }
        })
    }
}
