/*
 * Shows up to three of the user's interview notes in a popup, each row giving company, position
 * with salary and interview time, plus a link to the full list when there are more. The caller
 * supplies a JSON array of interviews and a separate total count. onCreate inflates the layout,
 * initViews looks up and wires the views, and bindData fills the rows and stores each row's
 * invite_id as that row's view tag. onClick reads the tag back to open the detail screen for the
 * tapped row, so bindData must run before any row can be clicked. Each navigation also dismisses
 * the dialog.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：我的面试笔记
 */
public class InterviewNoteMoreDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TextView companyNameOne, positionSalaryOne, interviewTimeOne, companyNameTwo, positionSalaryTwo, interviewTimeTwo,
            companyNameThree, positionSalaryThree, interviewTimeThree, moreInterviewText;
    /**
     * Source data, read by index in bindData; only its first three objects reach the screen.
     */
    private JSONArray interviews;
    /**
     * Total number of interviews, kept apart from interviews.length(); it decides whether the
     * third row, the bottom line and the "more" link show, and it goes into the link text.
     */
    private int count;
    private RelativeLayout layoutOne, layoutTwo, layoutThree;
    private View lineTwo, bottomLine;

    public InterviewNoteMoreDialog(Activity activity, JSONArray interviews, int count) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.interviews = interviews;
        this.count = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inerview_note_more);
        // initViews must run first, because bindData writes into the view fields that it assigns.
        initViews();
        bindData();
    }

    private void initViews() {
        applyWindowStyle(0.7f);
        moreInterviewText = (TextView) findViewById(R.id.tv_showMoreInterview);
        companyNameOne = (TextView) findViewById(R.id.tv_companyName);
        positionSalaryOne = (TextView) findViewById(R.id.tv_interviewPositionAndSalary);
        interviewTimeOne = (TextView) findViewById(R.id.tv_interviewTime);
        companyNameTwo = (TextView) findViewById(R.id.tv_companyNameTwo);
        positionSalaryTwo = (TextView) findViewById(R.id.tv_interviewPositionAndSalaryTwo);
        interviewTimeTwo = (TextView) findViewById(R.id.tv_interviewTimeTwo);
        companyNameThree = (TextView) findViewById(R.id.tv_companyNameThree);
        positionSalaryThree = (TextView) findViewById(R.id.tv_interviewPositionAndSalaryThree);
        interviewTimeThree = (TextView) findViewById(R.id.tv_interviewTimeThree);
        layoutOne = (RelativeLayout) findViewById(R.id.rl_interviewOne);
        layoutTwo = (RelativeLayout) findViewById(R.id.rl_interviewTwo);
        layoutThree = (RelativeLayout) findViewById(R.id.rl_interviewThree);
        lineTwo = findViewById(R.id.view_lineTwo);
        bottomLine = findViewById(R.id.view_lineBottom);
        moreInterviewText = (TextView) findViewById(R.id.tv_showMoreInterview);
        findViewById(R.id.iv_close).setOnClickListener(this);
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        moreInterviewText.setOnClickListener(this);
    }

    private void bindData() {
        // A count of 2 removes the third row and the divider above it. Any other count leaves all
        // three rows in place.
        if (count == 2) {
            layoutThree.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
        }
        moreInterviewText.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        // INVISIBLE, unlike GONE, still reserves the line's space when the link is hidden.
        bottomLine.setVisibility(count > 3 ? View.VISIBLE : View.INVISIBLE);
        // The total goes into the label, so a count of 5 gives "查看更多5个面试". The text is set even
        // when the link is hidden.
        moreInterviewText.setText("查看更多" + count + "个面试");
        // The index picks the row: 0, 1 and 2 fill rows one to three. With an array of five, three
        // rows are filled and the loop stops when i reaches 3, so the extra entries are ignored.
        for (int i = 0; i < interviews.length(); i++) {
            JSONObject interviewObject = interviews.optJSONObject(i);
            // optString returns an empty string for a missing key, so an absent field shows blank
            // instead of throwing.
            String companyName = interviewObject.optString("company_name");
            // The &nbsp; entities keep a five-space gap between station and salary, because HTML
            // collapses plain spaces. The salary is drawn in #222222.
            CharSequence positionSalaryText = CommonUtils.fromHtml(interviewObject.optString("station") +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=#222222>" + interviewObject.optString("salary") + "</font>");
            // Only the label is drawn grey. The time itself keeps the TextView's own colour.
            CharSequence interviewTime = CommonUtils.fromHtml("<font color=#888888>面试时间:</font>  " + interviewObject.optString("audition_time"));
            // Stored as the row's tag so that onClick can open this interview's detail.
            String inviteId = interviewObject.optString("invite_id");
            if (i == 0) {
                companyNameOne.setText(companyName);
                positionSalaryOne.setText(positionSalaryText);
                interviewTimeOne.setText(interviewTime);
                layoutOne.setTag(inviteId);
            } else if (i == 1) {
                companyNameTwo.setText(companyName);
                positionSalaryTwo.setText(positionSalaryText);
                interviewTimeTwo.setText(interviewTime);
                layoutTwo.setTag(inviteId);
            } else if (i == 2) {
                companyNameThree.setText(companyName);
                positionSalaryThree.setText(positionSalaryText);
                interviewTimeThree.setText(interviewTime);
                layoutThree.setTag(inviteId);
            }
            if (i == 3) {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_interviewOne:
                // Passes this row's stored invite_id under the key "invite_id" to the detail
                // screen, then closes the popup.
                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", CommonUtils.getViewTag(layoutOne));
                dismiss();
                break;
            case R.id.rl_interviewTwo:
                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", CommonUtils.getViewTag(layoutTwo));
                dismiss();
                break;
            case R.id.rl_interviewThree:
                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", CommonUtils.getViewTag(layoutThree));
                dismiss();
                break;
            case R.id.tv_showMoreInterview:
                // Opens the full interview note list with no extra data.
                CommonUtils.startActivity(activity, InterviewNoteActivity.class);
                dismiss();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so pressing back does not close this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
