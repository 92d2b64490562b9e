/*
 * Shows a full-width dialog listing up to three contact numbers. Each row is shown only when its
 * list entry is non-empty. Tapping a row sends a call-stat request tagged with the job flag, then
 * opens the dialer pre-filled with the number shown, then dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝领职位详情拨打电话弹框
 */
public class PhoneCallDialog extends Dialog implements View.OnClickListener
{
    private TextView phone1View;
    private TextView phone3View;
    private TextView phone2View;

    /**
     * Replaced by the constructor argument; only indices 0 to 2 are ever read.
     */
    private List<String> phoneNumbers = new ArrayList<>();
    private String jobFlag;
    private Activity activity;

    public PhoneCallDialog(Activity context, List<String> phoneNumbers, String jobFlag){
        super(context, R.style.Alert_Dialog);
        this.phoneNumbers = phoneNumbers;
        this.jobFlag = jobFlag;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blue_job_detail_bodadianhua);
        // The window spans the full screen width, with the content behind it dimmed at 0.7.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initViews();
    }

    private void initViews()
    {
        findViewById(R.id.tv_cancle).setOnClickListener(this);

        phone1View = (TextView)findViewById(R.id.tv_phone1);
        phone2View = (TextView)findViewById(R.id.tv_phone2);
        phone3View = (TextView)findViewById(R.id.tv_phone3);
        RelativeLayout phone1Layout = (RelativeLayout) findViewById(R.id.tel_div_1);
        RelativeLayout phone2Layout = (RelativeLayout) findViewById(R.id.tel_div_2);
        RelativeLayout phone3Layout = (RelativeLayout) findViewById(R.id.tel_div_3);
        phone1Layout.setOnClickListener(this);
        phone2Layout.setOnClickListener(this);
        phone3Layout.setOnClickListener(this);

        // Entries past index 2 are ignored. A row whose entry is empty keeps the visibility set in
        // the layout.
        for(int i = 0; i < phoneNumbers.size(); i++){
          String phone = phoneNumbers.get(i);
          if(i == 0 && !TextUtils.isEmpty(phone)){
              phone1Layout.setVisibility(View.VISIBLE);
              phone1View.setText(phone);
          }
            if(i == 1 && !TextUtils.isEmpty(phone)){
                phone2Layout.setVisibility(View.VISIBLE);
                phone2View.setText(phone);
            }
            if(i == 2 && !TextUtils.isEmpty(phone)){
                phone3Layout.setVisibility(View.VISIBLE);
                phone3View.setText(phone);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tel_div_1:
                // Dials the text read back from the view, so the number called is exactly the one
                // displayed.
                callPhone(phone1View.getText().toString());
                dismiss();
                break;
            case R.id.tel_div_2:
                callPhone(phone2View.getText().toString());
                dismiss();
                break;
            case R.id.tel_div_3:
                callPhone(phone3View.getText().toString());
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void callPhone(String phoneNumber){
        // The stat request goes out before the dialer opens, with jobFlag appended to the request
        // name and no callbacks.
        NetWorkRequest.request(activity, "call_phone_stat&job_flag="+jobFlag, null, null);
        Uri uri = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
    }

}
