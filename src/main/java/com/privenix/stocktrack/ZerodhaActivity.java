package com.privenix.stocktrack;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.appspot.zerodha_141616.service.model.StocktrackMEnquiry;
import com.privenix.client.ZerodhaConstants;

import java.io.IOException;

/**
 * Broker screen of the India drawer: the referral sign-up button above the enquiry form, which
 * sends name, email and phone to the enquiry service.
 */
public class ZerodhaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zerodha);
        // On recreation the restored fragments are reused, so none is added twice.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ZerodhaReferralFragment.newInstance())
                    .add(R.id.container, new EnquiryFragment())
                    .commit();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The enquiry form. While the enquiry is sent the progress shows in place of the form; then
     * the status tells the outcome, and the form comes back if the send failed.
     */
    public static class EnquiryFragment extends Fragment {
        View mRootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_zerodha, container, false);
            mRootView.findViewById(R.id.but_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StocktrackMEnquiry enquiry = new StocktrackMEnquiry().setName(text(R.id.name))
                            .setEmail(text(R.id.email)).setPhone(text(R.id.phone));
                    mRootView.findViewById(R.id.lay_form).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.lay_status).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.enquiry_progress).setVisibility(View.VISIBLE);
                    new SendEnquiryTask().execute(enquiry);
                }
            });
            return mRootView;
        }

        private String text(int id) {
            return ((EditText) mRootView.findViewById(id)).getText().toString();
        }

        class SendEnquiryTask extends AsyncTask<StocktrackMEnquiry, Void, Boolean> {
            @Override
            protected Boolean doInBackground(StocktrackMEnquiry... enquiry) {
                try {
                    ZerodhaConstants.getApiServiceHandle().customers().add(enquiry[0]).execute();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                mRootView.findViewById(R.id.enquiry_progress).setVisibility(View.GONE);
                ((TextView) mRootView.findViewById(R.id.enquiry_status)).setText(sent
                        ? "Thank you. We will contact you soon."
                        : "The enquiry could not be sent. Please try again.");
                mRootView.findViewById(R.id.lay_status).setVisibility(View.VISIBLE);
                if (!sent) mRootView.findViewById(R.id.lay_form).setVisibility(View.VISIBLE);
            }
        }
    }
}
