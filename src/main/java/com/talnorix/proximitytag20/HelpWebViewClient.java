/*
 * Keeps the pages that the help links to loading in PXPHelp's own WebView.
 */
package com.talnorix.proximitytag20;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient
{

	final PXPHelp help;

	HelpWebViewClient(PXPHelp pxphelp)
	{
		this.help = pxphelp;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
