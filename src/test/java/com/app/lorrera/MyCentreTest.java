package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.lorrera.activity.AboutOurActivity;
import com.app.lorrera.activity.CompanyRecruitmentDownActivity;
import com.app.lorrera.activity.CompanyRecruitmentRegisterActivity;
import com.app.lorrera.activity.ForgetPwdHtmlActivity;
import com.app.lorrera.activity.GossipReportActivity;
import com.app.lorrera.activity.FootPrintActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.callback.GlobalHolder;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A P1–P9: the seeker's side screens (footprints, interview notes, about us, …). */
@RunWith(RobolectricTestRunner.class)
public class MyCentreTest extends AppTest {

    static ListAdapter items(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static int indexOf(ListAdapter adapter, String inviteId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((JSONObject) adapter.getItem(i)).optString("invite_id").equals(inviteId)) return i;
        }
        return -1;
    }

    @Test
    public void p2_interviewNotesListMineAndDeleteOne() throws Exception {
        ChatTest.seekerDevice();
        Activity notes = launch(InterviewNoteActivity.class);
        // 7001, 7002 and the home card's 7101
        assertTrue(idleUntil(() -> items(notes).getCount() == 3));
        ListView list = notes.findViewById(R.id.listView);
        list.getAdapter().getView(indexOf(items(notes), "7002"), null, list).findViewById(R.id.tv_interviewDelete).performClick();
        assertTrue(idleUntil(() -> items(notes).getCount() == 2));
        assertEquals(0, indexOf(items(notes), "7001"));
    }

    @Test
    public void p4_aboutUsShowsTheVersionAndDialsTheHotline() throws Exception {
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        Activity about = launch(AboutOurActivity.class);
        assertEquals("软件版本：" + (version == null ? "" : version), text(about, R.id.tv_appVersion));
        click(about, R.id.tv_customerPhone);
        Intent dial = nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void p1_aViewedJobIsInTheFootprintsAndReopens() throws Exception {
        ChatTest.seekerDevice();
        List<String> done = new CopyOnWriteArrayList<>();
        GlobalHolder.getPrimary().addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) r -> done.add(r.getUrl()));
        Activity list = launch(Activity.class);
        JobDetailSlideActivity.start(list, "JobListActivity", "j1002");
        follow(nextScreen());
        assertTrue(idleUntil(() -> done.stream().anyMatch(url -> url.contains("apiname=set_jobvisit_history&job_flag=j1002"))));

        Activity footprints = launch(FootPrintActivity.class);
        assertTrue(idleUntil(() -> items(footprints).getCount() == 1));
        ListView rows = footprints.findViewById(R.id.listView);
        rows.getAdapter().getView(0, null, rows).performClick();
        Activity reopened = follow(nextScreen());
        assertTrue(idleUntil(() -> text(reopened, R.id.tv_station).startsWith("UI设计师")));
    }

    @Test
    public void p7_aRegisteredCompanyGoesOnToTheRecruiterDownload() {
        Activity form = launch(CompanyRecruitmentRegisterActivity.class);
        type(form, R.id.et_companyAccountName, "xingcheng01");
        type(form, R.id.et_companyAccountPassword, "abc12345");
        type(form, R.id.et_companyName, "泉州星程科技有限公司");
        type(form, R.id.et_companyContact, "李经理");
        click(form, R.id.tv_submit);
        assertEquals(CompanyRecruitmentDownActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("企业账号注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void p8_aGossipReportIsSentWithItsType() throws Exception {
        ChatTest.seekerDevice();
        List<String> done = new CopyOnWriteArrayList<>();
        GlobalHolder.getPrimary().addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) r -> done.add(r.getUrl()));
        HashMap<String, String> params = new HashMap<>();
        params.put("which", "gossip");
        params.put("gossip_id", "4001");
        Activity report = launch(GossipReportActivity.class, new Intent(app(), GossipReportActivity.class).putExtra("param_map", params));
        click(report, R.id.checkBox02);
        type(report, R.id.et_reportContent, "内容不实");
        click(report, R.id.submit);
        assertTrue(idleUntil(() -> done.stream().anyMatch(url -> url.contains("apiname=gossip_report"))));
        idle();
        assertTrue(ResumePickerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报成功") != null);
    }

    @Test
    public void p9_forgotPasswordLoadsTheGivenPage() {
        String url = "http://m.xingcheng.example/appcom/?apiname=forgetpassword";
        Activity page = launch(ForgetPwdHtmlActivity.class, new Intent(app(), ForgetPwdHtmlActivity.class).putExtra("url", url));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
