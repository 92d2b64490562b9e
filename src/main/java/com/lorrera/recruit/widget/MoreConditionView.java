/*
 * Builds a popup of extra resume search filters: two-thumb seek bars for degree, age and stature
 * ranges, and option groups for sex, photo and job-search status. initViews places the seek bar
 * block above the three groups. bindData copies a JSONObject into the controls, collectData writes
 * the current choices back into one, and resetData returns everything to the defaults. The six
 * range fields are shared by the seek bar listeners, bindData and collectData. A range left at its
 * full default span counts as no filter and is written as empty strings.
 */
package com.lorrera.recruit.widget;

import com.app.lorrera.widget.DoubleSideSeekBar;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途:简历搜索 更多条件弹出窗
 */

public class MoreConditionView extends BasePopupWindow<JSONObject> {

    private static final String TAG = "am";
    private LinearLayout container;
    private SelectTextGroup sexFilter;
    private SelectTextGroup photoFilter;
    private SelectTextGroup jsiFilter;

    private TextView degreeText;
    private TextView ageText;
    private TextView heightText;

    private DoubleSideSeekBar degreeSeekBar;
    private DoubleSideSeekBar ageSeekBar;
    private DoubleSideSeekBar heightSeekBar;

    /**
     * The defaults are the full span of each bar: degree 1–7, age 16–65 and stature 150–220. A
     * pair at these values means unlimited.
     */
    private int degreeMin = 1;
    private int degreeMax = 7;
    private int ageLower = 16;
    private int ageUpper = 65;
    private int statureMin = 150;
    private int statureMax = 220;

    public MoreConditionView(Activity activity, JSONObject data) {
        super(activity, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enp_popup_window_more_condition;
    }

    @Override
    protected void initViews(Context context, View contentView) {
        container = (LinearLayout) contentView.findViewById(R.id.ll_moreSelectCondition);

        sexFilter = new SelectTextGroup(activity, container, "性别", "[{'code':'1','name':'男'},{'code':'2','name':'女'}]");
        photoFilter = new SelectTextGroup(activity, container, "头像/生活照",
                "[{'code':'1','name':'有'},{'code':'2','name':'没有'}]");
        jsiFilter = new SelectTextGroup(activity, container, "求职状态",
                "[{'code':'1','name':'不在职，正在找工作'},{'code':'2','name':'在职，打算近期换工作'},{'code':'3','name':'在职，有更好的机会才考虑'},{'code':'4','name':'不考虑换工作'}]");

        // Clearing first removes any children the layout was inflated with, so the container ends
        // up holding the range block and then the three groups, in that order.
        container.removeAllViews();
        container.addView(setupView());
        container.addView(sexFilter.getView());
        container.addView(photoFilter.getView());
        container.addView(jsiFilter.getView());
    }

    private View setupView() {
        // The view is inflated against the container for its layout params but not attached,
        // because initViews adds it itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.enp_layout_age_and_height_seek_bar, container, false);

        degreeSeekBar = (DoubleSideSeekBar) view.findViewById(R.id.dss_degreeSeekBar);
        ageSeekBar = (DoubleSideSeekBar) view.findViewById(R.id.dss_ageSeekBar);
        heightSeekBar = (DoubleSideSeekBar) view.findViewById(R.id.dss_heightSeekBar);

        degreeText = (TextView) view.findViewById(R.id.tv_degreeText);
        ageText = (TextView) view.findViewById(R.id.tv_ageText);
        heightText = (TextView) view.findViewById(R.id.tv_heightText);

        // The listener receives raw positions (lower, upper) and display values. The positions go
        // to the fields that collectData reads, and the display values go only to the label.
        // Moving the thumbs back to 1 and 7 shows the unlimited label instead of a range.
        degreeSeekBar.setOnSeekBarChangeListener((lower, lowerValue, upper, upperValue) -> {
            this.degreeMin = lower;
            this.degreeMax = upper;

            if (degreeMin == 1 && degreeMax == 7) {
                degreeText.setText("(不限)");
            } else {
                degreeText.setText(MessageFormat.format("({0} - {1})", lowerValue, upperValue));
            }
        });

        // Same pattern: thumbs at 20 and 30 store ageLower 20 and ageUpper 30, and the label shows
        // their display values.
        ageSeekBar.setOnSeekBarChangeListener((lower, lowerValue, upper, upperValue) -> {
            this.ageLower = lower;
            this.ageUpper = upper;

            if (ageLower == 16 && ageUpper == 65) {
                ageText.setText("(不限)");
            } else {
                ageText.setText(MessageFormat.format("({0} - {1})", lowerValue, upperValue));
            }
        });

        heightSeekBar.setOnSeekBarChangeListener((lower, lowerValue, upper, upperValue) -> {
            this.statureMin = lower;
            this.statureMax = upper;

            if (statureMin == 150 && statureMax == 220) {
                heightText.setText("(不限)");
            } else {
                heightText.setText(MessageFormat.format("({0} - {1})", lowerValue, upperValue));
            }
        });

        return view;
    }

    @Override
    protected void bindData(JSONObject data) {
        // Old selections are cleared before the new codes are applied, so a key missing from data
        // (optString gives "") leaves its group empty.
        sexFilter.clearSelection();
        photoFilter.clearSelection();
        jsiFilter.clearSelection();
        sexFilter.selectByCodes(data.optString("sex"));
        photoFilter.selectByCodes(data.optString("has_photo"));
        jsiFilter.selectByCodes(data.optString("jsi"));

        // Missing keys fall back to the defaults, and out-of-range values are pulled back, e.g.
        // degree_min 0 becomes 1 and degree_max 9 becomes 7.
        degreeMin = data.optInt("degree_min", 1);
        if (degreeMin < 1) {
            degreeMin = 1;
        }
        degreeMax = data.optInt("degree_max", 7);
        if (degreeMax <= 0 || degreeMax > 7) {
            degreeMax = 7;
        }
        ageLower = data.optInt("age_lower", 16);
        if (ageLower < 16) {
            ageLower = 16;
        }
        ageUpper = data.optInt("age_upper", 65);
        if (ageUpper <= 0 || ageUpper > 65) {
            ageUpper = 65;
        }
        statureMin = data.optInt("stature_min", 150);
        // Only a negative stature_min is replaced, and it becomes 150; a value such as 100 passes
        // through unchanged.
        if (statureMin < 0) {
            statureMin = 150;
        }
        statureMax = data.optInt("stature_max", 220);
        if (statureMax <= 0 || statureMax > 220) {
            statureMax = 220;
        }

        degreeSeekBar.setSelectedValues(degreeMin, degreeMax);
        ageSeekBar.setSelectedValues(ageLower, ageUpper);
        heightSeekBar.setSelectedValues(statureMin, statureMax);
    }

    @Override
    protected JSONObject collectData(JSONObject data) {
        // A null input gets a fresh object; otherwise the given object is changed in place and
        // returned.
        if (data == null) {
            data = new JSONObject();
        }

        try {
            // Full-span ranges are sent as empty strings rather than numbers: age 16–65 gives
            // age_lower "" and age_upper "", while age 20–65 gives 20 and 65.
            if (degreeMin == 1 && degreeMax == 7) {
                data.put("degree_min", "");
                data.put("degree_max", "");
            } else {
                data.put("degree_min", degreeMin);
                data.put("degree_max", degreeMax);
            }
            if (ageLower == 16 && ageUpper == 65) {
                data.put("age_lower", "");
                data.put("age_upper", "");
            } else {
                data.put("age_lower", ageLower);
                data.put("age_upper", ageUpper);
            }
            if (statureMin == 150 && statureMax == 220) {
                data.put("stature_min", "");
                data.put("stature_max", "");
            } else {
                data.put("stature_min", statureMin);
                data.put("stature_max", statureMax);
            }
            String sex = sexFilter.getSelectedCodes();
            data.put("sex", sex);
            String photo = photoFilter.getSelectedCodes();
            data.put("has_photo", photo);
            String jsi = jsiFilter.getSelectedCodes();
            data.put("jsi", jsi);

            // notEmpty is true when any range differs from its default or any group has a
            // selection. For example, all defaults plus sex "1" gives true, and all defaults with
            // no selections gives false.
            boolean notEmpty = (degreeMin != 1 || degreeMax != 7) || (ageLower != 16 || ageUpper != 65) || (statureMin != 150 || statureMax != 220)
                    || !TextUtils.isEmpty(sex) || !TextUtils.isEmpty(photo) || !TextUtils.isEmpty(jsi);

            data.put("not_empty", notEmpty);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    protected void resetData(JSONObject data) {
        degreeSeekBar.setSelectedValues(1, 7);
        ageSeekBar.setSelectedValues(16, 65);
        heightSeekBar.setSelectedValues(150, 220);
        sexFilter.clearSelection();
        photoFilter.clearSelection();
        jsiFilter.clearSelection();

        if (data != null) {
            try {
                data.put("degree_min", "");
                data.put("degree_max", "");
                data.put("sex", "");
                data.put("has_photo", "");
                data.put("jsi", "");
                data.put("age_lower", "");
                data.put("age_upper", "");
                data.put("stature_min", "");
                data.put("stature_max", "");

                data.put("not_empty", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
