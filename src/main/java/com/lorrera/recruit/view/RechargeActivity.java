/*
 * Lets the user enter a top-up amount, choose Alipay or WeChat, and hand the payment to a
 * PayPresenter obtained from ModelFactory. The chosen method is not kept in a field but as a
 * string tag on each icon: selectPayType writes the tags and onClick reads them back when the
 * confirm button is pressed. On the Alipay path the activity's Handler goes to the presenter, and
 * messages that come back to it are passed to the presenter together with the current amount.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PayPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.interfaces.RechargeView;
import com.lorrera.recruit.widget.ConfirmDialog2;

public class RechargeActivity extends BaseActivity implements RechargeView{

    private PayPresenter presenter;
    private EditText amountInput;
    private ImageView alipayIcon, wechatIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recharge);
        presenter = ModelFactory.getInstance().createPayPresenter();
        presenter.attach(this, this);
        initViews();
        initData();
    }

    private void initData() {

    }

    private void initViews() {
        setTitleBar("资金管理", "", true, false, "#ffffff");
        amountInput = (EditText) findViewById(R.id.et_recharge);
        alipayIcon = (ImageView) findViewById(R.id.iv_alipay);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        // Alipay starts with tag "1". A confirm with no method tapped therefore takes the Alipay
        // branch, even though no icon image was changed here.
        alipayIcon.setTag("1");
        wechatIcon.setTag("0");

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_wechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_alipay) {
            selectPayType(1);
        } else if (id == R.id.rl_wechat) {
            selectPayType(2);
        } else if (id == R.id.btn_ok) {
            try {
                String recharge = amountInput.getText().toString();
                // Double.valueOf throws on text such as "1.2.3", and the catch below shows the
                // same dialog as for an amount of zero or less. For example, "0" shows the dialog
                // and "12.5" starts a payment.
                if (!TextUtils.isEmpty(recharge) && (Double.valueOf(recharge) > 0)) {
                    if (alipayIcon.getTag()!=null && alipayIcon.getTag().toString().equals("1")) {
                        presenter.payByAlipay(recharge, handler);
                    } else if (wechatIcon.getTag()!=null && wechatIcon.getTag().toString().equals("2")) {
                        presenter.payByWeixin(recharge,"");
                    }
                } else {
                    new ConfirmDialog2(this,"请输入正确的充值金额",1).show();
                }

            } catch (Exception e) {
                new ConfirmDialog2(this,"请输入正确的充值金额",1).show();
                String error = e.getLocalizedMessage();
            }
        }
        // BaseActivity still receives every click, including the three handled above.
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    private void selectPayType(int type) {
        alipayIcon.setImageResource(type == 1 ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected);
        wechatIcon.setImageResource(type == 2 ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected);
        alipayIcon.setTag(type == 1 ? "1" : "0");
        // Each tag holds the number of the type it marks (1 for Alipay, 2 for WeChat) and the
        // unchosen icon gets "0". After any tap, only one branch in onClick can match.
        wechatIcon.setTag(type == 2 ? "2" : "0");
    }

    @Override
    public void showLoading(String message) {
        super.showLoadingDialog(this, message);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 257 is handled; any other message goes straight to the default
            // handling.
            switch (msg.what){
                case 257:
                    String result = (String)msg.obj;
                    // The amount is read from the field again when the result arrives, not taken
                    // from the call that started the payment.
                    presenter.handleAlipayResult(result, amountInput.getText().toString(), handler);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
