/*
 * Shows a splash screen that goes straight to MainActivity when ConsentManager reports no consent
 * is needed, or otherwise waits for the open button. openMain calls setShowConsent(false) before
 * it starts MainActivity and finishes. A tap on the footer opens a policy document through a VIEW
 * intent.
 */
package com.galsator.batterylonglife.charge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SplashActivity extends Activity {
	private Button openButton;
	private TextView footerText;

	private ConsentManager consentManager;

	private void openMain(){
		consentManager.setShowConsent(false);
		Intent mIntent = new Intent(this, MainActivity.class);
		startActivity(mIntent);
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// From API 21, the layout extends behind the status bar while keeping stable insets.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		setContentView(R.layout.splash);

		consentManager = new ConsentManager(SplashActivity.this);
			if(!consentManager.shouldShowConsent()) {
				openMain();
				finish();
			}

		this.footerText = (TextView)findViewById(R.id.footer_tv);

		this.footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri =
						Uri.parse("https://docs.google.com/document/d/example-privacy-policy/pub");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		this.openButton = (Button) findViewById(R.id.btn_open);
		this.openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMain();

			}
		});

	}

}
