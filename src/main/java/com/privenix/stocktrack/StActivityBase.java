package com.privenix.stocktrack;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens built on a platform Activity. A subclass puts its layout id in content
 * before it calls super.onCreate, which shows that layout.
 */
public class StActivityBase extends Activity {

	protected int content;

	/** True when ads are left off; subclasses take it from their "ad_key" extra. */
	protected boolean mremove_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(content);
	}
}
