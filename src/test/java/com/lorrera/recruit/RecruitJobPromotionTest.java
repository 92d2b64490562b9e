/*
 * Covers two recruiter flows, one of which hands off outside the app. The first buys top placement
 * for the first listed job: a keyword is typed, the day count is raised, and the price is
 * confirmed; then the result intent and the reloaded job list are checked. The second registers a
 * WeChat package with the shadow package manager and long-presses the QR image to save it to a
 * file. It then taps the open button and checks both the launched component and the account name
 * copied to the clipboard.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.ReleasePartTimeActivity;
import com.lorrera.recruit.view.TopPromotionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Part-time jobs through the WeChat official account, buying top placement for a job. */
@RunWith(RobolectricTestRunner.class)
public class RecruitJobPromotionTest extends HrLoggedInTest {

    @Test
    public void topPlacementIsBoughtForTheTypedKeyword() throws Exception {
        PositionManagementActivity screen = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> RecruitJobsTest.hasRows(screen)));
        ListView list = screen.findViewById(R.id.mListView);
        // clickText finds the 置顶 action by its label inside the first data row.
        RecruitViews.clickText(RecruitViews.firstRow(list), "置顶");

        TopPromotionActivity top = (TopPromotionActivity) follow(nextScreen());
        // The shown rate is the unit price: one keyword for one day.
        assertEquals("(一个关键词1天花费5元)", text(top, R.id.tv_top_money));
        ((EditText) top.findViewById(R.id.et_top_marketing_keywords)).setText("安卓");
        // Two taps on add lead to 2 days. With one keyword at 5 per day, the confirm dialog must
        // ask for 2 × 5 = 10.
        click(top, R.id.iv_top_add);
        click(top, R.id.iv_top_add);
        click(top, R.id.btn_ok);
        // dialogTexts is read twice, once for the failure message and once for the check.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("置顶2天应付10元"));
        RecruitViews.clickInDialog("确定");

        assertTrue(idleUntil(() -> "设置置顶推广成功".equals(ShadowToast.getTextOfLatestToast())));
        // The result intent returns the job id and a JSON array of the bought keywords. Its first
        // entry holds the typed keyword and the day count as a string.
        Intent result = shadowOf(top).getResultIntent();
        assertEquals("1001", result.getStringExtra("job_id"));
        JSONObject bought = new JSONArray(result.getStringExtra("top_list")).getJSONObject(0);
        assertEquals("安卓", bought.getString("keyword"));
        assertEquals("2", bought.getString("delay_day"));

        // Kept on the job: the next list shows it placed on top.
        PositionManagementActivity again = (PositionManagementActivity) fromCentre(R.id.tv_positionManagement);
        assertTrue(idleUntil(() -> RecruitJobsTest.hasRows(again)));
        // The reloaded first row must offer the renew-top-placement action rather than the plain
        // top-placement one.
        assertTrue(RecruitJobsTest.row(again.findViewById(R.id.mListView), 0).contains("续置顶"));
    }

    @Test
    public void partTimeOpensWeChatWithTheAccountCopiedAndSavesTheQrCode() {
        // The PackageInfo carries the package name on both itself and its ApplicationInfo, so the
        // package manager reports WeChat as installed before the screen opens.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        // Any earlier QR file is deleted first, so the isFile check below proves this run wrote
        // it.
        File qr = new File(FilePaths.logDir, "示例公众号二维码.png");
        qr.delete();

        ReleasePartTimeActivity partTime = (ReleasePartTimeActivity) fromCentre(R.id.tv_releasePartTime);
        // The long press on the QR image is what must write the file.
        shown(partTime.findViewById(R.id.iv_saveQrCodeImage)).performLongClick();
        assertTrue(qr.isFile());
        click(partTime, R.id.btn_openWeChat);

        // The button must start WeChat's LauncherUI component by explicit name, and the account
        // name must be the first item of the primary clip.
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"), nextScreen().getComponent());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
