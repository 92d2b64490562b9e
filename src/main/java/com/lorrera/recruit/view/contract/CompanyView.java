/*
 * Screen contract for the company page: the presenter pushes ad images with their links, header
 * account and completeness details, and the company resource data.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter shows through its screen.
 */
public interface CompanyView {
    void showAds(List<String> imgUrls, List<String> linkUrls);
    void showCompanyHeader(String companyStatus, boolean bindAccount, String hrName, String headUrl, String companyName, int complete, boolean haveCom, boolean perfect);
    void showCompanyResource(JSONObject data);
}
