/*
 * The WeChat SDK starts this activity with the result intent. handleIntent passes the result to
 * onReq or onResp. Only a successful SendAuth response goes on: its code goes to LoginPresenter.
 * The callback given to login opens the bind screen with the same parameter map and then finishes.
 */
package com.app.lorrera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.lorrera.activity.OtherLoginBindAccountActivity;
import com.app.lorrera.user.LoginPresenter;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.basic.thirdpart.wechat.WeChatSdk;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

/**
 * WeChat's answer to the login request LoginActivity sends. An auth answer with a code logs in with it (thirdtype
 * "2"); an account that WeChat is not bound to yet is bound to a phone number, as a QQ sign-in is.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent the SDK does not handle finishes the activity at once, so no empty screen
        // remains.
        if (!WeChatSdk.api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, errors and cancels finish the activity without a request.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("thirdtype", "2");
        params.put("code", ((SendAuth.Resp) resp).code);
        new LoginPresenter(this).login(params, msg -> {
            // The map holds thirdtype and code. It travels as a Serializable extra under
            // CommonUtils.PARAM_MAP.
            startActivity(new Intent(this, OtherLoginBindAccountActivity.class).putExtra(CommonUtils.PARAM_MAP, params));
            finish();
        });
    }
}
