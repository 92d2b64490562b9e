/*
 * Builds a titled multi-select group of tags from a JSON array of objects with name and code, for
 * the caller to add to a page. getView inflates it lazily and only once, rendering one tag per
 * option. Tapping a tag toggles it, and selectedIndexes keeps the chosen option positions in the
 * order they were picked. The selection can be read back as a comma-joined code string or preset
 * from one, and setItemSelected restyles a tag on each change.
 */
package com.lorrera.recruit.widget;

import com.app.lorrera.widget.AutoLineFeedWidget;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTextGroup {
    private Activity activity;
    private ViewGroup parent;
    private View rootView;
    private String title;
    private JSONArray options;
    private AutoLineFeedWidget tagLayout;
    /**
     * Holds positions in options, not codes. Order follows selection, and no position appears
     * twice because toggleSelection and selectByCodes check contains first.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();

    /**
     * If options is not valid JSON the error is printed and this.options stays null, so no tags
     * are rendered.
     */
    public SelectTextGroup(Activity activity, ViewGroup parent, String title, String options) {
        this.activity = activity;
        this.parent = parent;
        this.title = title;

        try {
            this.options = new JSONArray(options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取整体View（外部添加到页面）
    public View getView() {
        if (rootView == null) {
            buildView();
        }
        return rootView;
    }

    // 初始化View
    private void buildView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.enp_item_title_and_select_text, parent, false);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText(title);
        tagLayout = rootView.findViewById(R.id.alfw_selectContent);  // 内部维护的流式布局
        tagLayout.setSpacing(10, 10);
        renderOptions();
    }

    // 渲染标签
    private void renderOptions() {
        if (options == null) {
            return;
        }

        tagLayout.removeAllViews();

        for (int i = 0; i < options.length(); i++) {
            final JSONObject option = options.optJSONObject(i);
            // Copied into a final local so each click lambda toggles its own position.
            final int index = i;

            if (option == null) {
                continue;
            }

            View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_item_one_text_view_bg_gray, tagLayout, false);
            TextView textView = itemView.findViewById(R.id.tv_text);
            textView.setText(option.optString("name"));
            itemView.setOnClickListener((v) -> {
                toggleSelection(index);
            });

            tagLayout.addView(itemView);
        }
    }

    // 点击选中/取消选中
    private void toggleSelection(int index) {
        if (index < 0 || index >= options.length()) {
            return;
        }

        if (selectedIndexes.contains(index)) {
            // Boxed so the List removes this value rather than the element at that position.
            selectedIndexes.remove(Integer.valueOf(index));
            setItemSelected(index, false);
        } else {
            selectedIndexes.add(index);
            setItemSelected(index, true);
        }
    }

    // 清除所有选中状态
    public void clearSelection() {
        for (int index : selectedIndexes) {
            // Only positions within the tag count are restyled, but the list is cleared of all
            // positions.
            if (index >= 0 && index < tagLayout.getChildCount()) {
                setItemSelected(index, false);
            }
        }
        selectedIndexes.clear();
    }

    // 获取选中项的 code（逗号分隔的字符串）
    public String getSelectedCodes() {
        StringBuilder builder = new StringBuilder();
        // Codes come out in selection order: with codes a, b and c, picking the third option and
        // then the first gives "c,a".
        for (int index : selectedIndexes) {
            if (index >= 0 && index < options.length()) {
                JSONObject option = options.optJSONObject(index);
                if (option != null) {
                    builder.append(option.optString("code"));
                    builder.append(",");
                }
            }
        }
        if (builder.length() > 0) {
            // Dropping the trailing comma means a single selection yields just its code.
            builder.deleteCharAt(builder.length() - 1);  // 去掉最后一个逗号
        }
        return builder.toString();
    }

    // 根据传入的 codes 自动选中
    public void selectByCodes(String codes) {
        if (TextUtils.isEmpty(codes)) {
            return;
        }

        try {
            // Expects the views to be built by getView already, since each match restyles its tag.
            // Each code selects the first option carrying it, and existing selections are kept:
            // with options a, b, c, the input "b,x" adds position 1 and ignores x.
            String[] codeArray = codes.split(",");
            for (String code : codeArray) {
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.optJSONObject(i);
                    if (option != null && TextUtils.equals(option.optString("code"), code)) {
                        if (!selectedIndexes.contains(i)) {
                            selectedIndexes.add(i);
                        }
                        setItemSelected(i, true);
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // 更新视图选中状态
    private void setItemSelected(int index, boolean selected) {
        View itemView = tagLayout.getChildAt(index);
        TextView textView = itemView.findViewById(R.id.tv_text);
        textView.setBackgroundResource(selected ? R.drawable.enp_shape_solid_d7e0ff_stroke_4066f3_corners2 : R.drawable.enp_shape_solid_f3f3f3_corners2);
        textView.setTextColor(ContextCompat.getColor(activity, selected ? R.color.enp_color_base_blue  : R.color.enp_color_base_font));
    }
}
