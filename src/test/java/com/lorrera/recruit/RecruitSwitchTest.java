/*
 * Switches from the seeker app to the recruiter app for a seeker account bound to an enterprise
 * account. The test stores a seeker login parsed from a JSON response, starts the seeker main
 * screen, and taps the mine tab and then the recruit entry. The next screen must be the recruiter
 * main screen. The enterprise token and id must be stored, the switch flag must be set in shared
 * preferences, and the chat client must be logged in under the enterprise identifier.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.AppTest;
import com.app.lorrera.activity.LoginActivity;
import com.lorrera.recruit.utils.UserPrefs;
import com.netease.nimlib.sdk.NIMClient;
import com.lorrera.recruit.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A seeker whose personal account is bound to an enterprise account switches to recruiting without logging in. */
@RunWith(RobolectricTestRunner.class)
public class RecruitSwitchTest extends AppTest {

    @Test
    public void recruitSwitchLogsInTheBoundEnterpriseAccount() throws Exception {
        // Called for its effect alone, ahead of saving the login result that the later steps read.
        app();
        LoginActivity.saveLoginResult(new JSONObject("{\"token\":\"seek-token-2\",\"has_resume\":true,\"is_open\":\"0\","
                + "\"mobile_phone\":\"13900000001\",\"qcloud_identifier\":\"p_2001\",\"qcloud_usersig\":\"sig_p_2001\","
                + "\"rend_data\":{\"person_id\":\"2001\",\"user_name\":\"李经理\"}}"));
        com.app.lorrera.activity.MainActivity seeker = launch(com.app.lorrera.activity.MainActivity.class);
        click(seeker, com.app.lorrera.R.id.tv_tabMine);
        click(seeker, com.app.lorrera.R.id.tv_recruit);

        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hr-token-1", UserPrefs.getAccountToken());
        assertEquals("3001", UserPrefs.getAccountId());
        // The next start opens the recruiter side, and chat is the recruiter's.
        assertTrue(app().getSharedPreferences("sp_switch_app_helper", 0).getBoolean("whichAppRunFlag", false));
        assertTrue(idleUntil(() -> "c_2001".equals(NIMClient.getCurrentAccount())));
    }
}
