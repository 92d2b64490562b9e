/*
 * Shows and toggles the user's automatic resume submission setting. The stored flag from UserPrefs
 * sets the switch image on open. A tap sends the opposite value in the set_auto_apply_job request.
 * Only when the server reports success are the flag flipped, the image redrawn and the flag stored
 * again, and both back paths return RESULT_OK.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：代投递简历界面
 */
public class ResumeSubstituteDeliveryActivity extends BaseActivity {
    /**
     * Mirrors the server setting and changes only after a successful toggle request.
     */
    private boolean autoApplyEnabled = false;
    private ImageView switchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_substitute_delivery);
        initTitleBar();
        setTitle("代投递简历");
        switchView = (ImageView) findView(R.id.iv_switch);
        TextView promptText = (TextView) findView(R.id.tv_prompt);
        promptText.setText(Html.fromHtml("为了避免职位太多无暇处理，汇博每天最多会帮您投递<font color=#4e74d9>10个职位</font>。"));
        autoApplyEnabled = UserPrefs.getResumeSubstituteDelivery();
        updateSwitchImage();
        switchView.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Both exits return RESULT_OK whether or not the switch was changed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_switch) {
            // The toggle is handled before the base class sees the click.
            toggleAutoApply();
        }
        super.onClick(v);
    }

    private void toggleAutoApply() {
        showLoadingDialog("");
        // The new value is appended to the request name as a query parameter: 0 when the switch is
        // currently on, 1 when it is currently off.
        String url = "set_auto_apply_job&is_allow_auto_apply=" + (autoApplyEnabled ? "0" : "1");
        NetWorkRequest.request(this, url, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // A failed or unparseable reply leaves the flag, the image and the stored
                        // preference unchanged; the loading dialog closes afterwards in both
                        // cases.
                        autoApplyEnabled = !autoApplyEnabled;
                        updateSwitchImage();
                        UserPrefs.setResumeSubstituteDelivery(autoApplyEnabled);
                        ToastUtils.showToast(autoApplyEnabled ? "代投递简历开启" : "代投递简历关闭");
                    } else {
                        ToastUtils.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Picks one of the two images from the current flag, so it must run after every change to
     * autoApplyEnabled.
     */
    private void updateSwitchImage() {
        if (autoApplyEnabled) {
            switchView.setBackgroundResource(R.mipmap.kaix1);
        } else {
            switchView.setBackgroundResource(R.mipmap.guanx1);
        }
    }
}
