/*
 * Shown after a company account is registered. It displays the contact phone and opens the
 * download link, both read from the public statics of CompanyRecruitmentRegisterActivity, and the
 * back icon simply finishes.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class CompanyRecruitmentDownActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_recruitment_dwon);
        TextView phoneNumberText = (TextView) findView(R.id.tv_phoneNumber);
        // The HTML font tag greys only the label; the number that follows uses the view's own
        // colour.
        phoneNumberText.setText(CommonUtils.fromHtml("<font color=#666666>联系电话：</font>" + CompanyRecruitmentRegisterActivity.contactPhone));
        findView(R.id.btn_downApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUrl(CompanyRecruitmentRegisterActivity.downloadUrl, CompanyRecruitmentDownActivity.this);
            }
        });
        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
