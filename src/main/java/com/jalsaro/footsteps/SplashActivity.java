/*
 * Starts PedometerActivity and finishes at once, so pressing back never returns to this activity.
 */
package com.jalsaro.footsteps;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, PedometerActivity.class));
		finish();
	}
}
