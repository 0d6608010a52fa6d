/*
 * Shows a screen with a sign-up button that opens an account-opening web page in WebViewActivity
 * with the banner ad turned off.
 */
package com.privenix.stocktrack;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ZerodhaReferralFragment extends Fragment {
    View mRootView;
    public ZerodhaReferralFragment() {
    }

    public static Fragment newInstance() {
        return new ZerodhaReferralFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_zerodha_referral, container, false);
        Button btn = (Button) mRootView.findViewById(R.id.but_signup_zerodha);

        btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // load web view page
                Intent web_intent = new Intent(getActivity(), WebViewActivity.class);
                // If a WebViewActivity is already in the task, it is moved to the front instead of
                // a new one being created.
                web_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                web_intent.putExtra("url", "https://zerodha.com/?c=REFERRAL_CODE&s=CONSOLE");
                web_intent.putExtra("title", "Open Zerodha Account");
                // Setting scroll to true enables JavaScript and returns each loaded page to the
                // top, and setting ad_key to true keeps the banner from loading. The empty country
                // value is stored as it is.
                web_intent.putExtra("scroll", true);
                web_intent.putExtra("ad_key", true);
                web_intent.putExtra("country", "");
                startActivity(web_intent);
            }
        });

        return mRootView;
    }
}
