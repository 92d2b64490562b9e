package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface CompanyView {
    void showAds(List<String> items1, List<String> items2);
    void showCompanyHeader(String text1, boolean flag1, String text2, String text3, String text4, int number, boolean flag2, boolean flag3);
    void showCompanyResource(JSONObject data);
}
