/*
 * Shows a selectable list of positions whose source is chosen by launch extras. An apiName of
 * get_invite_station with a type loads through the presenter with the type appended.
 * selectMyOwnData parses the JSON passed in select_data_list_str, and any other name is loaded as
 * is. The presenter answers through setState and setItems, which feed the shared loading view and
 * the adapter.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ApplyListPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.interfaces.SelectionView;
import com.lorrera.recruit.view.adapater.PositionSelectAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionSelectionActivity extends BaseActivity implements SelectionView {

    // 数据配置
    private String apiName = "";          // 接口名称
    private String requestType = "";      // 请求类型
    private String selectedDataJson = ""; // 已选数据（JSON格式）

    // UI组件
    private XListView listView;           // 列表视图
    private PositionSelectAdapter adapter; // 列表适配器

    // 数据层
    private ApplyListPresenter repository; // 数据加载实例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_position_selection);
        repository = ModelFactory.getInstance().createApplyListPresenter();
        repository.attach(this, this);
        initViews();
        loadData();
    }

    private void initViews() {
        // 获取传递参数
        apiName = getIntent().getStringExtra("apiName");
        requestType = getIntent().getStringExtra("type");
        // Read only when apiName is selectMyOwnData; it is parsed as a JSON array of objects.
        selectedDataJson = getIntent().getStringExtra("select_data_list_str");

        // 初始化列表
        listView = (XListView) findViewById(R.id.mListView);
        initLoadingViews(); // 初始化加载视图

        // 设置标题栏（标题：招聘的职位）
        setTitleBar("招聘的职位", "", true, true, "#ffffff");

        // 初始化适配器
        adapter = new PositionSelectAdapter(this, apiName);
        listView.setAdapter(adapter);
    }


    /**
     * Runs on create and on every retry. State 1 is set before each request, so a retry shows
     * loading again.
     */
    private void loadData() {
        // 无接口名称时显示错误状态
        if (TextUtils.isEmpty(apiName)) {
            setLoadingState(3, listView, "");
            return;
        }

        // 显示加载中状态
        setLoadingState(1, listView, "");

        // 根据不同接口名称加载数据
        if (!TextUtils.isEmpty(apiName)
                && apiName.equals("get_invite_station") // 邀请职位接口
                && !TextUtils.isEmpty(requestType)) {  // 需要请求类型
            // For example, apiName get_invite_station with type 2 requests
            // get_invite_station&type=2. Without a type, it falls to the plain branch below.
            repository.loadList(apiName + "&type=" + requestType);

        } else if (!TextUtils.isEmpty(apiName)
                && apiName.equals("selectMyOwnData")) { // 本地数据
            loadLocalData(); // 加载本地已选数据

        } else {
            repository.loadList(apiName); // 通用接口
        }
    }

    /**
     * Local data never touches the network. Each array element becomes one list item, then state 2
     * is set; a JSON parse error sets state 3 with a parse-failure message instead.
     */
    private void loadLocalData() {
        try {
            JSONArray jsonArray = new JSONArray(selectedDataJson);
            List<JSONObject> list = new ArrayList<>();

            // 解析JSON数据为列表
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                list.add(json);
            }

            // 更新适配器数据
            setItems(list);
            setState(2, "");

        } catch (JSONException e) {
            e.printStackTrace();
            setState(3, "数据解析失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // --------------------------
    // 加载状态回调实现
    // --------------------------
    @Override
    public void onLoadingRetry() {
        // Retry follows the same path as the first load.
        loadData(); // 重试加载数据
        super.onLoadingRetry();
    }

    @Override
    public void onBackClick() {
        finish(); // 处理标题栏返回点击
        super.onBackClick();
    }


    @Override
    public void setState(int state, String message) {
        setLoadingState(state, listView, message);
    }

    @Override
    public void setItems(List<JSONObject> dataList) {
        // Replaces the adapter's data wholesale rather than appending, then redraws.
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        repository = null;
        super.onDestroy();
    }
}
