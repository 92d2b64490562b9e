/*
 * Shows the positions passed in by the caller and returns the one the user picks. The caller puts
 * a JSON array string under JOB_DATA_STR, which initViews parses. fillPositions then inflates one
 * row per element, showing its station and its waiting-reply count. Tapping a row finishes with
 * RESULT_OK and that row's array index under JOB_RESULT_INDEX.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreenPositionActivity extends BaseActivity {
    /*界面元素*/
    private LinearLayout listLayout; //职位列表区域

    /*数据*/
    private JSONArray positions=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_screen_position);
        initViews();
        fillPositions();
    }

    private void initViews() {
        setTitleBar("职位筛选", "", true, true, "#ffffff");
        listLayout = findViewById(R.id.ll_addItem);
        Intent intent=getIntent();
        if (intent!=null){
            String jobData_str=intent.getStringExtra("JOB_DATA_STR");
            try {
                // If parsing fails, positions stays null and fillPositions shows an empty list.
                positions=new JSONArray(jobData_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * 动态填充职位
    * */
    private void fillPositions() {
        // Rows are removed first so that calling this again does not duplicate them.
        listLayout.removeAllViews();
        if (positions!=null && positions.length()>0){
            for (int i = 0; i < positions.length(); i++) {
                JSONObject position=positions.optJSONObject(i);
                View positionView= LayoutInflater.from(this).inflate(R.layout.enp_item_chat_screen_position,listLayout,false);
                TextView name= positionView.findViewById(R.id.tv_positionName);
                TextView unreadCount= positionView.findViewById(R.id.tv_unRead);
                name.setText(position.optString("station"));
                // A missing waitReplyNum counts as 0. MessageFormat applies locale number
                // grouping, so under an English locale 1234 becomes "1,234人待回复".
                unreadCount.setText(MessageFormat.format("{0}人待回复",position.optInt("waitReplyNum",0)));
                unreadCount.setVisibility(View.VISIBLE);
                // The loop variable cannot be captured by the lambda, so each row keeps its own
                // final copy of its index.
                final int index=i;
                positionView.setOnClickListener((v)->{
                    Intent intentResult=new Intent();
                    intentResult.putExtra("JOB_RESULT_INDEX", index);
                    setResult(RESULT_OK, intentResult);
                    finish();
                });
                listLayout.addView(positionView);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

}
