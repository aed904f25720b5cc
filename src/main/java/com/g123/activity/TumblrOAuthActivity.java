/*
 * Loads the page from the "oauthurl" extra in a JavaScript-enabled WebView and keeps every
 * navigation inside it. When a URL containing "greetings123" is reached, that URL is stored in
 * TumblrExampleActivity.returnurl and the activity finishes instead of loading it.
 */
package com.g123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.g123.birthdaycard.R;

public class TumblrOAuthActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tumblroauth);
						
		WebView  webView = (WebView)findViewById(R.id.webView);
						
		webView.getSettings().setJavaScriptEnabled(true);
		
		MyExtendedWebViewClient webViewClient = new MyExtendedWebViewClient();		
		
		webViewClient.activity = this;
		
		webView.setWebViewClient(webViewClient);
		
		webView.loadUrl(this.getIntent().getStringExtra("oauthurl"));
		
	}
	
	private class MyExtendedWebViewClient extends WebViewClient
	{
		public TumblrOAuthActivity activity = null; 		

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Because true is returned for every URL, the WebView never navigates on its own;
			// other URLs load only through the explicit loadUrl call.
			if(url.indexOf("greetings123") != -1)
			{				
				TumblrExampleActivity.returnurl = url;
				
				activity.finish();				
			}
			else
			{
				view.loadUrl(url);
			}
			
            return true;
        }
	}
}
