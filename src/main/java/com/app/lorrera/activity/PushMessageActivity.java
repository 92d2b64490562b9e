/*
 * Handles a tapped push notification: copies its extras into maps, sends the user to a page in the
 * job seeker or employer side of the app, then closes. onCreate stores url and whichApp in
 * variables, puts whichPage, job_flag and apiname into pushParams, and puts unrecognized keys into
 * extraParams. routePush runs only when both whichPage and whichApp are non-empty, and it picks a
 * branch from whichApp and the app run flag. Either branch sends a user without a token to
 * WelcomeActivity. The finally block finishes the activity whether routing ran, was skipped or
 * threw.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.UserPrefs;
import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.recruit.utils.AppConfig;

import java.util.HashMap;
import java.util.Set;

/**
 * 消息推送相关
 */

public class PushMessageActivity extends Activity {
    /**
     * 推送携带的url
     */
    private String url = "";
    private String pendingApp = "";
    private final String jobSeekerApp = "QIU_ZHI_APP";
    private final String employerApp = "QI_YE_APP";
    /**
     * Always seeded with the miPushPage entry, so its size is at least 1; the employer branch
     * checks for more than that.
     */
    private HashMap<String, String> pushParams = new HashMap<>();
    /**
     * Collects extras that match no known key; only the job seeker branch forwards this map, to
     * MainActivity.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle saveinstance) {
        super.onCreate(saveinstance);
        pushParams.clear();
        pushParams.put("miPushPage", "miPushPage");
        try {
            String context = "";
            String whichApp = "";
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Set<String> set = bundle.keySet();
                for (String key : set) {
                    Log.d("PushMessage", "push " + key + " : " + bundle.getString(key));
                    // The message body is skipped and not stored.
                    if ("key_message".equals(key)) {
                        // 消息内容不做处理
                    } else if ("url".equals(key)) {
                        url = bundle.getString(key);
                    } else if ("whichPage".equals(key)) {
                        context = bundle.getString(key);
                        pushParams.put("whichPage", context);
                    } else if (TextUtils.equals("whichApp", key)) {
                        whichApp = bundle.getString(key);
                    } else if (TextUtils.equals("job_flag", key)) {
                        pushParams.put("job_flag", bundle.getString(key));
                    } else if (TextUtils.equals("apiname", key)) {
                        pushParams.put("apiname", bundle.getString(key));
                    } else {
                        extraParams.put(key, bundle.getString(key));
                    }
                }
            }
            // Both the page and the app must be present. Otherwise nothing is started, and the
            // finally block just closes the page.
            if (!TextUtils.isEmpty(context) && !TextUtils.isEmpty(whichApp))
                routePush(context, whichApp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }


    private void routePush(String context, String whichApp) {
        // The run flag decides which side may handle a push: job seeker messages only when it is
        // false, employer messages only when it is true. A mismatch ends in finish with no
        // navigation.
        if (TextUtils.equals(whichApp, jobSeekerApp) && !AppSwitchHelper.getInstance().getRunFlag()) {
            //接收到求职者端消息
            routeJobSeeker(context);
        } else if (TextUtils.equals(whichApp, employerApp) && AppSwitchHelper.getInstance().getRunFlag() && pushParams.size() > 1) {
            //接收到招聘者端消息
            routeEmployer(context);
        } else {
            finish();
        }
    }

    private void routeJobSeeker(String context) {
        // Saves the push url in the cache, using the page name as the key, before navigating.
        JobUtils.saveCache(context, url);
        String token = UserPrefs.getToken();
        if (TextUtils.isEmpty(token)) {
            Intent intent1 = new Intent(this, WelcomeActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        } else {
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("param_map", extraParams);
            startActivity(intent1);
            finish();
        }
    }

    private void routeEmployer(String context) {
        // The employer side checks its own account token, separate from the job seeker token.
        String token = com.lorrera.recruit.utils.UserPrefs.getAccountToken();
        if (TextUtils.isEmpty(token)) {
            Intent intent1 = new Intent(this, WelcomeActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        } else {
            // Targets are opened by action strings, so each employer screen needs a matching
            // intent filter. An unknown page name starts nothing.
            switch (context) {
                // MessageFragment and WaitReplyFragment open the same main screen, and the page
                // name travels inside pushParams under whichPage.
                case "MessageFragment": {
                    Intent intent = new Intent("com.lorrera.recruit.view.MainActivity");
                    intent.setAction("com.lorrera.recruit.view.MainActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("param_map", pushParams);
                    startActivity(intent);
                }
                break;
                case "WaitReplyFragment": {
                    Intent intent = new Intent("com.lorrera.recruit.view.MainActivity");
                    intent.setAction("com.lorrera.recruit.view.MainActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("param_map", pushParams);
                    startActivity(intent);
                }
                break;
                case "InterviewManagerActivity": {
                    Intent intent = new Intent("com.lorrera.recruit.view.InterviewManagerActivity");
                    intent.setAction("com.lorrera.recruit.view.InterviewManagerActivity");
                    startActivity(intent);
                }
                break;
                case "X5WebView":
                    // For example, an apiname of "x" opens the H5 base address from AppConfig with
                    // "x" appended; with no apiname, nothing opens.
                    String apiName = pushParams.get("apiname");
                    if (apiName != null && !TextUtils.isEmpty(apiName)) {
                        String urlForNative = AppConfig.getH5Url() + apiName;
                        Intent intent = new Intent("com.lorrera.recruit.view.X5WebViewActivity");
                        intent.setAction("com.lorrera.recruit.view.X5WebViewActivity");
                        intent.putExtra("url", urlForNative);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
