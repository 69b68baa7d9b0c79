/*
 * Shows the address form and hands the caller its outcome through setResult and finish; the result
 * goes back only after finish, so each button sets it first.
 */
package com.belnerel.moa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for an address. Open returns it to WebClient as RESULT_OK with the extra "url"; back
 * returns RESULT_CANCELED.
 */
public class OpenUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_url);

		final EditText urlEdit = (EditText) findViewById(R.id.url);
		Button openBtn = (Button) findViewById(R.id.openBtn);
		Button backBtn = (Button) findViewById(R.id.backBtn);

		openBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = urlEdit.getText().toString().trim();
				// Input of only spaces also trims to empty: the toast shows and the screen stays
				// open with no result set.
				if (url.length() == 0) {
					Toast.makeText(OpenUrlActivity.this, R.string.url_not_null, Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("url", url));
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
