/*
 * Shows a lecturer's profile for the id in the intent extra "teacherId". It fetches the profile
 * through NetWorkRequestUtils with the lecturer_info query and fills the views in showTeacherInfo.
 * If no data comes back, it shows a not-found state instead. The two rows rl_act and rl_class open
 * TeacherActActivity and TeacherClassActivity, passing the same teacherId under the "teacherId"
 * extra. The back icon finishes the screen.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

/**
 * description: 讲师主页
 */
public class TeacherHomePage extends BaseActivity implements View.OnClickListener {

    private LinearLayout infoLayout;
    private RoundedImageView headImage;
    private TextView name, introduction, goodField, goodIndustry,
            qualifications, characteristic, curriculum, customerService;

    private ScrollView scrollView;
    /**
     * Read from the intent in loadData. It is used both in the request query and in the extras
     * passed to the child screens.
     */
    private String teacherId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_teacher_homepage);
        initViews();
        // initViews must run first, because loadTeacherInfo sets the loading state on scrollView.
        loadData();
    }

    private void initViews() {
        infoLayout = findViewById(R.id.ll_teacher_info);
        headImage = findViewById(R.id.iv_teacher_head);
        name = findViewById(R.id.tv_teacher_name);
        introduction = findViewById(R.id.tv_teacher_introduction);
        goodField = findViewById(R.id.tv_teacher_good_field);
        goodIndustry = findViewById(R.id.tv_teacher_good_industry);
        qualifications = findViewById(R.id.tv_teacher_qualifications);
        characteristic = findViewById(R.id.tv_teacher_characteristic);
        curriculum = findViewById(R.id.tv_teacher_curriculum);
        customerService = findViewById(R.id.tv_teacher_customer);

        scrollView = findViewById(R.id.scrollview);
        findViewById(R.id.rl_act).setOnClickListener(this);
        findViewById(R.id.rl_class).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView textView = findViewById(R.id.tv_titleSearchMoreResume);
        textView.setText("讲师主页");
        initLoadingViews();
    }

    private void loadData() {
        teacherId = getIntent().getStringExtra("teacherId");
        loadTeacherInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_act) {
            // The same lecturer id is forwarded, so the child list loads that lecturer's
            // activities. The next branch does the same for courses.
            CommonUtils.startActivity(this, TeacherActActivity.class, "teacherId", teacherId);
        } else if (id == R.id.rl_class) {
            CommonUtils.startActivity(this, TeacherClassActivity.class, "teacherId", teacherId);
        } else if (id == R.id.iv_back) {
            finish();
        }

        // The base class gets the click after the navigation has been handled.
        super.onClick(v);
    }

    @Override
    public void onLoadingRetry() {
        // A retry repeats the full request, including the loading state.
        loadTeacherInfo();
        super.onLoadingRetry();
    }

    public void loadTeacherInfo() {
        // Loading state 1 covers the scroll view while the request is pending.
        setLoadingState(1, scrollView, "");
        // The query string ends with the lecturer id, so the id is sent as resume_id.
        NetWorkRequestUtils.request(this, "lecturer_info&resume_id=" + teacherId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A successful response passes its data to showTeacherInfo. A failed one shows the
                    // not-found message. An unparsable response changes no state here.
                    if (jsonObject.optBoolean("success")) {
                        showTeacherInfo(jsonObject.optJSONObject("data"));
                    } else {
                        showTeacherInfo(null);
                    }

                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void showTeacherInfo(JSONObject data) {

        try {
            // A null data object shows state 3 with the not-found message. Otherwise state 2
            // reveals the content, and the info layout is made visible.
            if (data == null) {
                setLoadingState(3, scrollView, "对不起没有找到你要的信息!");
            } else {
                setLoadingState(2, scrollView, "");
                infoLayout.setVisibility(View.VISIBLE);

                String photo = data.optString("photo");
                // An empty photo URL sets the default avatar directly. Otherwise ImageLoader loads
                // the URL with the same default as its fallback image.
                if (!TextUtils.isEmpty(photo)) {
                    ImageLoader.getInstance().display(this, photo, headImage, R.mipmap.enp_user_img);
                } else {
                    headImage.setImageResource(R.mipmap.enp_user_img);
                }

                // optString yields "" for missing keys, so absent fields leave blank text instead
                // of throwing.
                name.setText(data.optString("user_name"));
                introduction.setText(data.optString("lecturer_desc"));
                goodField.setText(data.optString("signory_names"));
                goodIndustry.setText(data.optString("calling"));
                characteristic.setText(data.optString("teach_features"));
                curriculum.setText(data.optString("curriculum"));
                qualifications.setText(data.optString("qualifications"));
                customerService.setText(data.optString("customer_service"));
            }
        } catch (Exception e) {
            // The exception is caught, and the message call's result is discarded, so a failure
            // here leaves whatever state was already set.
            e.getLocalizedMessage();
        }
    }

}
