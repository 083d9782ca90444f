/*
 * Help screen that shows bundled HTML pages in a WebView under a custom title bar. onCreate builds
 * the title bar, hides its back, settings and language buttons, and loads the English page.
 * onResume reloads the PXPMonitor preferences into AppRange each time. onClick toggles the
 * language field between two values and loads the matching asset page and button image.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PXPHelp extends Activity implements OnClickListener
{
	private 	TextView 		titleView;
	WebView					webView;
	ImageButton				languageButton;
	String					language;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("PXPHelp", "onCreate()");

		// The custom-title feature must be requested before setContentView, and window_title can
		// only be installed after it. The title_bar lookups below need the views that layout
		// creates.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE ,R.layout.window_title);
        final RelativeLayout titleLayout      = (RelativeLayout)findViewById(R.id.title_bar);
        titleLayout.setBackgroundResource(R.drawable.titlebar_help);
        
        titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText(R.string.help_title); 
        titleView.setTextColor(Color.WHITE);
        ImageButton top_back_btn = (ImageButton)findViewById(R.id.title_left_btn);
        top_back_btn.setVisibility(View.INVISIBLE);
        ImageButton top_setting_btn = (ImageButton)findViewById(R.id.title_setting);
        top_setting_btn.setVisibility(View.INVISIBLE);
                
        languageButton = (ImageButton)findViewById(R.id.title_right_btn);
        languageButton.setOnClickListener(this);
        // The button is wired to onClick but starts invisible, so the language toggle can't be
        // tapped while it stays hidden.
        languageButton.setVisibility(View.INVISIBLE);
        languageButton.setImageResource(R.drawable.help_eng_button);
        language =  "kor";
        
		webView = (WebView) findViewById(R.id.web);
		// Page-loading events from the WebView go to HelpWebViewClient, which is given this
		// activity.
		webView.setWebViewClient(new HelpWebViewClient(this));
	    WebSettings webSettings = webView.getSettings();
	    // The help pages run with JavaScript, and built-in zoom lets the user scale them.
	    webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		
		webView.loadUrl("file:///android_asset/help_eng.htm");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy(); 
		Log.d("PXPHelp", "onDestroy()");
	}	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		Log.d("PXPHelp", "onResume()");
	    
	    // This runs on every resume. Missing keys fall back to threshold 95 and count 5, where the
	    // splash screen uses 110 and 1.
	    SharedPreferences prefs = getSharedPreferences("PXPMonitor", MODE_PRIVATE);
		((AppRange) getApplicationContext()).threshold    = prefs.getInt("threshold", 95);
		((AppRange) getApplicationContext()).iasAlertLevel = prefs.getInt("iasalertlevel", 1);
		((AppRange) getApplicationContext()).llsAlertLevel = prefs.getInt("llsalertlevel", 1);
		((AppRange) getApplicationContext()).iasCount     = prefs.getInt("iascount", 5);
		((AppRange) getApplicationContext()).bondAddress = prefs.getString("bondaddress", "");
		((AppRange) getApplicationContext()).bonded = prefs.getBoolean("isbond", false);
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();		
		Log.d("PXPHelp", "onStart()");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();		
		Log.d("PXPHelp", "onStop()");
	}

	@Override
	public void onClick(View v)
	{
		// Only the title bar's right button is handled; any other id passes through the switch
		// with no effect.
		switch(v.getId())
		{
			case R.id.title_right_btn:
			{				
				// With "kor" the field becomes "eng", help_eng.htm loads and the button shows the
				// Korean image. With "eng" it becomes "kor", help_kor.htm loads and the button
				// shows the English image. Any other value does nothing.
				if(language.equals("kor"))
				{
					language =  "eng";
					webView.loadUrl("file:///android_asset/help_eng.htm");
					languageButton.setImageResource(R.drawable.help_kor_button);
				}
				else
				if(language.equals("eng"))
				{
					language =  "kor";
					webView.loadUrl("file:///android_asset/help_kor.htm");
					languageButton.setImageResource(R.drawable.help_eng_button);
				}
				break;
			}
		}		
	}	

} // end of PXPHelp
