/*
 * Lets the user write the work-content text of one job in a résumé, preloaded from the "content"
 * intent extra, and shows sample texts read from a raw JSON resource. initData reads the extra and
 * parses the examples once. showNextExample then cycles through them, and the title-bar right
 * button checks the length before returning the text as the "content" extra with RESULT_OK. Back
 * and the title back button finish without setting a result, so the caller gets Android's default
 * RESULT_CANCELED.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.ToastUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：简历工作经历->工作内容
 */

public class ResumeWorkContentActivity extends BaseActivity {

    private EditText contentInput;
    private TextView exampleJobName;
    private TextView exampleContent;
    private TextView contentSizeView;
    private RelativeLayout exampleArea;
    /**
     * Stays null when the raw resource is empty or fails to parse; showNextExample checks for that
     * and then does nothing.
     */
    private JSONArray examples = null;
    /**
     * Index of the example to show on the next call; it wraps back to 0 after the last element.
     */
    private int exampleIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work_content);

        initViews();
        initData();
    }

    /**
     * Init views
     */
    private void initViews() {
        initTitleBar();
        setTitle("工作内容");
        setTitleRight(true, "确定");

        exampleJobName = (TextView) findView(R.id.tv_exampleJobName);
        exampleContent = (TextView) findView(R.id.tv_exampleContent);
        contentSizeView = (TextView) findView(R.id.tv_contentSize);

        contentInput = (EditText) findView(R.id.et_workJobContent);
        contentInput = (EditText) findView(R.id.et_workJobContent);

        exampleArea = (RelativeLayout) findView(R.id.rl_exampleArea);
        findViewAndBindClick(R.id.tv_changeExample, true);
        findViewAndBindClick(R.id.tv_showExample, true);

        // Live character counter. Up to 2000 characters the counter reads, for example, "15/2000".
        // Past 2000 the counter keeps its last value and a toast warns instead, because input is
        // not cut off here.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 2000) {
                    contentSizeView.setText(s.length() + "/2000");
                } else {
                    ToastUtils.showToast("最多输入2000字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the text field hides the example panel so it no longer covers the input.
        contentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exampleArea.setVisibility(View.GONE);
            }
        });

        // The example panel starts hidden; only tv_showExample brings it up.
        exampleArea.setVisibility(View.GONE);
    }


    /**
     * Init data
     */
    private void initData() {
        // get info from prev page
        String workContent = getIntent().getStringExtra("content");
        // Sets the counter directly because it matches the preloaded text's length.
        if (!TextUtils.isEmpty(workContent)) {
            contentInput.setText(workContent);
            contentSizeView.setText(workContent.length() + "/2000");
        }

        // load example
        InputStream inputStream = getResources().openRawResource(R.raw.resume_work_content_exapmle);
        String jsonString = FileUtils.readStream(inputStream);

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                examples = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fills the example views once at startup so the panel has content before the user opens
        // it.
        showNextExample();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tv_changeExample:
                //more example
                showNextExample();
                break;
            case R.id.tv_showExample:
                // show example
                if (exampleArea.getVisibility() == View.GONE) {
                    exampleArea.setVisibility(View.VISIBLE);
                } else {
                    exampleArea.setVisibility(View.GONE);
                }
                break;
        }
    }


    private void showNextExample() {
        if (examples == null || examples.length() <= 0) {
            return;
        }

        // With three examples the index goes 0→1→2, reaches 3 and resets to 0, so the next
        // "change" shows the first one again.
        JSONObject example = examples.optJSONObject(exampleIndex);
        exampleContent.setText(example.optString("job_content"));
        exampleJobName.setText(example.optString("name"));
        exampleIndex++;

        if (exampleIndex == examples.length()) {
            exampleIndex = 0;
        }
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();

        // 隐藏软键盘
        hideKeyboard();

        // 计算输入内容字数
        String workContent = contentInput.getText().toString();
        // Text that is empty or shorter than 10 characters (for example "abc", length 3) is
        // rejected with the same tip; no upper bound is checked here.
        if (TextUtils.isEmpty(workContent)) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }else if (!TextUtils.isEmpty(workContent) && workContent.length() < 10) {
            showTipDialog("请输入10-2000字的工作内容");
            return;
        }


        // 返回当前结果
        Intent data = new Intent();
        // Same "content" key that initData reads, so the caller can pass the returned text back in
        // unchanged for the next edit.
        data.putExtra("content", workContent);
        setResult(RESULT_OK, data);
        finish();
    }



    @Override
    public void onBackClick() {
        super.onBackClick();

        // Routed through onBackPressed so the title back button and the hardware back key both
        // just finish.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
