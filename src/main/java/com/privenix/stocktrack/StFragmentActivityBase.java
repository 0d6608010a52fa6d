package com.privenix.stocktrack;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that hold androidx fragments; they keep the platform action bar
 * (getActionBar). A subclass puts its layout id in content before it calls super.onCreate, which
 * shows that layout.
 */
public class StFragmentActivityBase extends FragmentActivity {

	protected int content;

	/** True when ads are left off; subclasses take it from their "ad_key" extra. */
	protected boolean mremove_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(content);
	}
}
