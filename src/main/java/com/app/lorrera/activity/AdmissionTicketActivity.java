/*
 * Fills the ticket screen once, in onCreate, by copying four fields of the passed JSON into text
 * views; there are no requests and no other state.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.LogUtils;

import org.json.JSONObject;

/**
 * Job-fair admission ticket read from a scanned QR code: the scan reply's data object arrives as
 * the JSON text "admissionData".
 */
public class AdmissionTicketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_ticket);
        initTitleBar();
        setTitle("入场券");
        try {
            // If the extra is missing or is not a JSON object, this parse throws and the catch
            // only logs, so the views keep their layout text. Keys that are absent show as empty
            // text because optString is used.
            JSONObject data = new JSONObject(getIntent().getStringExtra("admissionData"));
            ((TextView) findView(R.id.tv_ticketTitle)).setText(data.optString("title"));
            ((TextView) findView(R.id.tv_ticketName)).setText(data.optString("user_name"));
            ((TextView) findView(R.id.tv_ticketTime)).setText(data.optString("send_date"));
            ((TextView) findView(R.id.tv_ticketAddress)).setText(data.optString("send_area"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
