/*
 * Checks the India drawer's trading-account screen. The test rebuilds the drawer config for "-IN"
 * and opens the screen listed under "Trading Account". Its sign-up button must launch the web view
 * with the referral link. Submitting the contact form must show a thanks message, hide the form
 * and store the enquiry on the server.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appspot.zerodha_141616.service.model.StocktrackMEnquiry;
import com.privenix.client.ZerodhaConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ZerodhaActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void indiaDrawerScreenOpensTheReferralPageAndSendsTheEnquiry() throws Exception {
        StubServerRule.ensureStarted();
        // The parser keeps a static instance and static lists. Resetting them first stops entries
        // from an earlier parse from shifting indexes or adding duplicates.
        UIConfigParser.instance = null;
        UIConfigParser.m_draw_menu_list.clear();
        UIConfigParser.m_draw_class_list.clear();
        UIConfigParser.m_index_list.clear();
        UIConfigParser.getInstance(RuntimeEnvironment.getApplication()).parse("-IN");
        // The menu and class lists are parallel, so the label's index picks its activity. A
        // missing label gives -1, and get then throws.
        Class<? extends Activity> screen = (Class<? extends Activity>) UIConfigParser.m_draw_class_list
                .get(UIConfigParser.m_draw_menu_list.indexOf("Trading Account"));
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("country", "-IN").putExtra("ad_key", false)).setup().get();

        activity.findViewById(R.id.but_signup_zerodha).performClick();
        // getNextStartedActivity returns the intent the click started instead of launching it.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://zerodha.com/?c=REFERRAL_CODE&s=CONSOLE", web.getStringExtra("url"));

        ((EditText) activity.findViewById(R.id.name)).setText("Meera Iyer");
        ((EditText) activity.findViewById(R.id.email)).setText("meera@example.com");
        ((EditText) activity.findViewById(R.id.phone)).setText("9800000042");
        activity.findViewById(R.id.but_contact).performClick();
        View status = activity.findViewById(R.id.lay_status);
        // The enquiry result arrives later. The loop idles the main looper every 50 ms until the
        // status layout shows or 20 seconds pass; on timeout, the assertions below fail.
        for (long end = System.currentTimeMillis() + 20000; status.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Thank you. We will contact you soon.",
                ((TextView) activity.findViewById(R.id.enquiry_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_form).getVisibility());
        boolean kept = false;
        // The enquiries are read back from the service, and any entry matching all three fields
        // passes, even if earlier runs left others.
        for (StocktrackMEnquiry e : ZerodhaConstants.getApiServiceHandle().customers().list().execute().getItems()) {
            kept |= "Meera Iyer".equals(e.getName()) && "meera@example.com".equals(e.getEmail())
                    && "9800000042".equals(e.getPhone());
        }
        assertTrue(kept);
    }
}
