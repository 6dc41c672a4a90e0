/*
 * Routes each launch by the pref_showcase_shown flag in the default shared preferences, which
 * ShowcaseActivity sets on finishing. It opens MainActivity when the flag is set and the
 * walkthrough otherwise, and false is the default on a fresh install.
 */
package com.norvilin.bullet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
		boolean showcaseShown = prefs.getBoolean("pref_showcase_shown", false);
		
		if (showcaseShown)
			startActivity(new Intent(StartActivity.this, MainActivity.class));
		else
			startActivity(new Intent(StartActivity.this, ShowcaseActivity.class));
		
		// Removes this screen so that Back does not return to it.
		finish();
	}
}
