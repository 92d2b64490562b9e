/*
 * Checks the job detail screen that a logged-in seeker reaches by tapping a row of a home search
 * with no keyword: its fields, applying, favourites, calling, the HR page, reporting, map and
 * route, batch apply, the screenshot prompt and sharing to the gossip board. loggedInSeeker and
 * openJob are shared with other test classes, and listed checks a screen's list for a row with
 * some text. Each test logs in first, opens one of three seeded jobs, which are told apart by
 * salary, and waits with idleUntil for server-driven changes before asserting.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.app.lorrera.activity.AddressRouteActivity;
import com.app.lorrera.activity.BaiDuNavigationActivity;
import com.app.lorrera.activity.DeliverResumeRecommendPositionActivity;
import com.app.lorrera.activity.GossipReleaseActivity;
import com.app.lorrera.activity.HRInfoPageActivity;
import com.app.lorrera.activity.JobAndCompanyReportActivity;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.ApplyCountDialog;
import com.app.lorrera.widget.CommonHintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

/** A logged-in seeker opens a job from a list and acts on it. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest extends AppTest {

    /** The seeker as LoginActivity.saveLoginResult stores the seeded account. */
    static void loggedInSeeker() {
        app();
        // The arguments are the token, two flags, the phone, the email, the IM id and its
        // signature, and this token selects the seeded seeker.
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
    }

    /** Opens the seeded job (j1001, j1002 or j1003) from its row of the results of a home search with no keyword. */
    static Activity openJob(String jobFlag) {
        // The row is told by its salary, which the seed gives each of the three jobs on its own.
        String salary = "j1001".equals(jobFlag) ? "8000-12000元" : "j1002".equals(jobFlag) ? "6000-9000元" : "4500-6000元";
        // allJobs runs the home search with no keyword, so all three seeded jobs are among the
        // results.
        View rows = SearchTest.allJobs().findViewById(R.id.listView);
        // scrollToRow gives null until a row with that salary is laid out, so it is awaited and
        // then called again for a current view to tap.
        assertTrue(idleUntil(() -> scrollToRow(rows, salary) != null));
        tap(scrollToRow(rows, salary).findViewById(R.id.rl_positionLayout));
        Activity detail = follow(nextScreen());
        // This wait for the job title is not asserted, so a slow load still returns the screen.
        idleUntil(() -> text(detail, R.id.tv_station).length() > 0);
        return detail;
    }

    /** Whether a row of the screen's list shows the text. */
    static boolean listed(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates every row anew, so rows that are off screen
            // are checked as well.
            if (withText(list.getAdapter().getView(i, null, list), text) != null) return true;
        }
        // An empty list, or one with no match, gives false.
        return false;
    }

    @Test
    public void jobDetailShowsTheJobAsked() {
        loggedInSeeker();
        Activity detail = openJob("j1003");
        assertTrue(text(detail, R.id.tv_station).startsWith("仓库管理员"));
        assertEquals("4500-6000元", text(detail, R.id.tv_salary));
        assertEquals("王主管", text(detail, R.id.tv_hrName));
        assertEquals("泉州市晋江市物流园8号", text(detail, R.id.tv_detailAddress));
    }

    @Test
    public void deliverResumeLocksTheButtonAsApplied() {
        loggedInSeeker();
        Activity detail = openJob("j1001");
        click(detail, R.id.tv_deliverResume);
        // The button's label turning into the applied text shows the server accepted the
        // application.
        assertTrue(idleUntil(() -> text(detail, R.id.tv_deliverResume).equals("已投递")));
        assertTrue(!detail.findViewById(R.id.tv_deliverResume).isEnabled());
    }

    @Test
    public void favouriteThenUnfavourite() throws Exception {
        loggedInSeeker();
        Activity detail = openJob("j1002");
        click(detail, R.id.iv_positionCollection);
        assertTrue(idleUntil(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast())));
        Activity favourites = MyCenterTest.fromMyTab(R.id.tv_collectionPosition);
        // The favourites list loads asynchronously, so the job is awaited there.
        assertTrue(idleUntil(() -> listed(favourites, "UI设计师")));
        // The detail screen is still alive behind the favourites screen, so tapping the icon again
        // toggles the favourite off.
        click(detail, R.id.iv_positionCollection);
        assertTrue(idleUntil(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast())));
        Activity after = MyCenterTest.fromMyTab(R.id.tv_collectionPosition);
        // Waiting for the other favourite first makes sure the list has loaded, so the absence
        // check below cannot pass on an empty list.
        assertTrue(idleUntil(() -> listed(after, "仓库管理员")));
        assertTrue(!listed(after, "UI设计师"));
    }

    @Test
    public void callPhoneDialsTheJobsNumber() {
        loggedInSeeker();
        Activity detail = openJob("j1001");
        click(detail, R.id.tv_callPhone);
        // j1001 has a single number, so it dials at once without the chooser that JobCallTest sees
        // for j1002.
        Intent dial = nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0595-22001001", dial.getDataString());
    }

    @Test
    public void hrPageListsThatHrsJobs() {
        loggedInSeeker();
        Activity detail = openJob("j1001");
        // scrolledTo brings the HR row into view before it is tapped.
        tap(scrolledTo(detail.findViewById(R.id.rl_hrInfo)));
        Intent next = nextScreen();
        assertEquals(HRInfoPageActivity.class.getName(), next.getComponent().getClassName());
        Activity hr = follow(next);
        assertTrue(idleUntil(() -> text(hr, R.id.tv_hrName).equals("李经理")));
        assertEquals("星程科技有限公司 · 人事经理", text(hr, R.id.tv_hrPosition));
        // The HR page lists the two seeded jobs of that HR.
        assertEquals(2, ((BaseRecyclerViewAdapter) ((RecyclerView) hr.findViewById(R.id.rv_hrJobList)).getAdapter()).getDataCount());
    }

    @Test
    public void reportAJobWithATypeAndPhone() {
        loggedInSeeker();
        Activity detail = openJob("j1003");
        click(detail, R.id.iv_positionReport);
        Intent next = nextScreen();
        assertEquals(JobAndCompanyReportActivity.class.getName(), next.getComponent().getClassName());
        Activity report = follow(next);
        assertTrue(text(report, R.id.tv_jobName).endsWith("仓库管理员"));
        GridView types = report.findViewById(R.id.gridView);
        // Tapping the grid's first cell picks a report type, which goes with the text to the
        // server.
        tap(types.getChildAt(0));
        type(report, R.id.et_content, "收取培训费");
        click(report, R.id.tv_submit);
        // The screen finishing is the only sign that the report was accepted.
        assertTrue(idleUntil(report::isFinishing));
    }

    @Test
    public void addressOpensTheMapAndNavigatesInAnInstalledMapApp() {
        loggedInSeeker();
        // A package with this name is installed so that the navigation dialog offers that map app.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(amap);
        Activity detail = openJob("j1003");
        tap(scrolledTo(detail.findViewById(R.id.rl_address)));
        Intent next = nextScreen();
        assertEquals(BaiDuNavigationActivity.class.getName(), next.getComponent().getClassName());
        Activity map = follow(next);
        assertEquals("泉州市晋江市物流园8号", text(map, R.id.tv_address));
        click(map, R.id.tv_navigation);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gaoDeMap));
        Intent amapRoute = nextScreen();
        // The route intent uses that app's own URI scheme, and the address is checked only as the
        // end of dname, which may carry a prefix.
        assertTrue(amapRoute.getDataString().startsWith("androidamap://route?"));
        assertTrue(amapRoute.getData().getQueryParameter("dname").endsWith("泉州市晋江市物流园8号"));
    }

    @Test
    public void addressRowPlansRoutesToTheJob() {
        loggedInSeeker();
        Activity detail = openJob("j1003");
        // This row opens route planning, unlike rl_address, which opens the map.
        tap(scrolledTo(detail.findViewById(R.id.ll_addressInfo)));
        Intent next = nextScreen();
        assertEquals(AddressRouteActivity.class.getName(), next.getComponent().getClassName());
        Activity route = follow(next);
        assertEquals("泉州市晋江市物流园8号", text(route, R.id.tv_endPoint));
        // Both walking and driving times end in minutes once the route searches return.
        assertTrue(idleUntil(() -> text(route, R.id.tv_walkTime).endsWith("分钟") && text(route, R.id.tv_driveTime).endsWith("分钟")));
    }

    @Test
    public void afterApplyingBatchApplyToTheRecommendedJobs() {
        loggedInSeeker();
        Activity detail = openJob("j1002");
        click(detail, R.id.tv_deliverResume);
        // Applying to j1002 brings up the count dialog, while j1001 only locks the button.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplyCountDialog));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        Intent next = nextScreen();
        assertEquals(DeliverResumeRecommendPositionActivity.class.getName(), next.getComponent().getClassName());
        // The recommendation screen is told which job was just applied to.
        assertEquals("j1002", next.getStringExtra("deliverResumeRecommendJobFlag"));
        Activity recommend = follow(next);
        RecyclerView list = recommend.findViewById(R.id.recyclerView);
        // Three recommended jobs are loaded before the batch apply.
        assertTrue(idleUntil(() -> ((BaseRecyclerViewAdapter) list.getAdapter()).getDataCount() == 3));
        click(recommend, R.id.btn_deliverResume);
        // The hint dialog must be the latest one, still showing, and carrying the success text.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonHintDialog && ShadowDialog.getLatestDialog().isShowing()
                && "简历已投递给所选职位".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hintMessage)).getText().toString())));
    }

    @Test
    public void aScreenshotOfTheJobIsOfferedAsAGossipPost() throws Exception {
        loggedInSeeker();
        Activity detail = openJob("j1003");
        File shot = new File(app().getCacheDir(), "Screenshot_20240101.png");
        // The bytes are written to a real file in the cache directory, because the cursor below
        // hands out its path.
        Files.write(shot.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGM4QyJgGNUwqmH4agAAWfdkH59x6WsAAAAASUVORK5CYII="));
        // The current time in seconds goes into the row's second column, next to the path.
        long added = System.currentTimeMillis() / 1000;
        // Registering a provider under the media authority makes the app's media queries reach
        // this one.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() { // the device's media store
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // MatrixCursor rows are positional, so the app's projection must name exactly two
                // columns, path then time, or addRow throws.
                MatrixCursor images = new MatrixCursor(projection);
                // Every query, whatever its selection or order, returns this single row.
                images.addRow(new Object[]{shot.getPath(), added});
                return images;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Notifying the external-images URI wakes the observer the detail screen registered, which
        // then queries the provider above.
        detail.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The screenshot prompt appears once the screen has found the new image.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.ll_screenShot).getVisibility() == View.VISIBLE));
        click(detail, R.id.ll_screenShot);
        Intent next = nextScreen();
        assertEquals(GossipReleaseActivity.class.getName(), next.getComponent().getClassName());
        Map<?, ?> params = (Map<?, ?>) next.getSerializableExtra("param_map");
        // param_ids carries the job's number without its "j" prefix, and gossip_type is "1".
        assertEquals("1003", params.get("param_ids"));
        assertEquals("1", params.get("gossip_type"));
    }

    @Test
    public void shareTheJobToTheGossipBoard() {
        loggedInSeeker();
        Activity detail = openJob("j1001");
        click(detail, R.id.iv_positionShare);
        // The share dialog's gossip icon leads to the gossip post screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_gossip));
        Intent next = nextScreen();
        assertEquals(GossipReleaseActivity.class.getName(), next.getComponent().getClassName());
        Map<?, ?> params = (Map<?, ?>) next.getSerializableExtra("param_map");
        assertEquals("1001", params.get("param_ids"));
        // imagePath must name a file that already exists when the post screen is opened.
        assertTrue(new File((String) params.get("imagePath")).exists());
    }
}
