/*
 * Checks how often the article screen shows the Audience Network banner. The test opens an article
 * through a real intent and inspects the ad container. After a banner is shown, a second article
 * gets none until the refresh wait has passed. A click time in preferences less than 30 minutes
 * old also blocks it.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // These statics hold the last display and click times and can outlive a test. Zeroing them
        // makes each test start as if no banner had been shown or clicked.
        Constants.fbAdRefreshTime = 0;
        Constants.fbAdClickTime = 0;
    }

    /** Opens an article as the news screens do and tells whether the FB banner placeholder shows. */
    private boolean articleShowsBanner() {
        Intent article = new Intent(app, WebViewActivity.class).putExtra("url", "https://finance.yahoo.com/news/apple-chip-plans.html")
                .putExtra("country", "-US").putExtra("ad_key", false);
        ViewGroup slot = Robolectric.buildActivity(WebViewActivity.class, article).setup().get().findViewById(R.id.ad_view_container);
        // The banner only counts if the slot is visible with one child whose text is "Ad"; the ad
        // view sets that text when it loads.
        return slot.getVisibility() == View.VISIBLE && slot.getChildCount() == 1
                && "Ad".contentEquals(((TextView) slot.getChildAt(0)).getText());
    }

    @Test
    public void anArticleShowsTheBannerAndAnotherWithin75SecondsDoesNot() {
        assertTrue(articleShowsBanner());
        // Opened right after the first, this article falls inside the wait, so no banner.
        assertFalse(articleShowsBanner());

        // Moving the last display time back by the full wait makes it look old enough without
        // sleeping.
        Constants.fbAdRefreshTime -= Constants.AD_DISPLAY_WAIT_TIME;
        assertTrue(articleShowsBanner());
    }

    @Test
    public void aBannerClickStoredBeforeARestartKeepsBannersOffFor30Minutes() {
        long now = System.currentTimeMillis();
        // The click is written only to preferences, not to fbAdClickTime, as if stored before a
        // restart. 29 minutes is inside the 30-minute window.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putLong(Constants.PREF_FBADCLICK_TIME_KEY, now - 29 * Constants.MIN_IN_MILLIS).commit();
        assertFalse(articleShowsBanner());

        // Clearing the display time leaves the click time as the only thing that can block the
        // next banner.
        Constants.fbAdRefreshTime = 0;
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putLong(Constants.PREF_FBADCLICK_TIME_KEY, now - 31 * Constants.MIN_IN_MILLIS).commit();
        assertTrue(articleShowsBanner());
    }
}
