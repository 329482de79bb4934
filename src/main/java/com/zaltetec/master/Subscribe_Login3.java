/*
 * Same prompt again, but with the subscribe_login3 layout and its own button ids sl_close3 and
 * sl_login3. Close finishes the activity. The login button opens Login with loginstr="mylogin" and
 * then finishes this prompt.
 */
package com.zaltetec.master;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cknb.zaltetec.master.R;

public class Subscribe_Login3 extends Activity {

	Button closeBtn = null;
	Button generationBtn = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// dimAmount 0.7 darkens the screen behind, and the transparent window background makes the
		// layout look like a popup.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.subscribe_login3);
		
		closeBtn = (Button) findViewById(R.id.sl_close3);
		closeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
		generationBtn = (Button) findViewById(R.id.sl_login3);
		generationBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Subscribe_Login3.this, Login.class);
				// Same extra value as the other login prompts, so Login sees the same flow.
				intent.putExtra("loginstr", "mylogin");
				startActivity(intent);
				// Zero animation resources switch off the transition animation.
				overridePendingTransition(0, 0);
				System.gc();
				finish();
			}
		});
	}
}
