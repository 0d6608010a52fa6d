package com.privenix.stocktrack;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyActivityStartTest {

    @Test
    public void drawerScreenShowsItsContentLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrencyActivity.class)
                .putExtra("country", "-IN").putExtra("ad_key", false);
        CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class, intent).setup().get();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.left_drawer));
    }
}
