/*
 * Shows a list of addresses fetched from the server. initViews builds the title bar and loading
 * panel, attaches an empty adapter, and shows the loading state before loadAddresses sends the
 * request. The callback parses the JSON reply and switches the panel to the list on success, or to
 * the server's msg on failure. The collected addresses are handed to the adapter in every case.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.ChatAddressAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送地址页面
 */

public class ChatAddressActivity extends BaseActivity {

    private ListView addressListView;
    private ChatAddressAdapter addressAdapter;

    /**
     * Collects add_info values from replies and is passed to the adapter after each reply.
     */
    private List<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_address);
        initViews();
    }

    private void initViews() {
        setTitleBar("发送地址", "", true, true, "");
        initLoadingViews();
        addressListView = findView(R.id.listView);
        addressAdapter = new ChatAddressAdapter(this);
        addressListView.setAdapter(addressAdapter);
        // The list view is the data view, so it stays hidden until a successful reply.
        setLoadingState(1, addressListView, "");
        loadAddresses();

    }

    private void loadAddresses() {
        // A success reply looks like {"success":true,"data":[{"add_info":"..."}]}, and each
        // add_info becomes one row; an item without add_info adds an empty string. A missing data
        // array throws NullPointerException after state 2 is set, and the catch then switches to
        // state 3.
        NetWorkRequestUtils.request(this, "get_company_address", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        setLoadingState(2, addressListView, "");
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String address = jsonArray.optJSONObject(i).optString("add_info");
                            addresses.add(address);
                        }

                    } else {
                        // A reply whose success is false or missing shows msg. An empty msg falls
                        // back to the default sentence in showErrorMessage.
                        setLoadingState(3, addressListView, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    String errorMessage = e.getLocalizedMessage();
                    setLoadingState(3, addressListView, "对不起,没找到你要的信息");
                } finally {
                    //刷新数据
                    addressAdapter.setItems(addresses);
                }

            }
        });
    }


    /**
     * 返回按钮的点击事件
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        // Makes the title bar's back button act like the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
