/*
 * Runs the app's background jobs through the same entry points the app uses and checks their
 * results: code-table sync, the resume database cache, version check and APK download, the
 * verification-code countdown, push-token upload, log writing and upload, the cached home address,
 * location fixes, album picking, the web bridge and calendar insertion. Each test starts from
 * app(), inherited from AppTest, and waits for asynchronous results with idleUntil before
 * asserting. Static singletons live on across tests in one JVM, so forget clears them by
 * reflection before a test that depends on first-time behaviour. The after-hook resets a
 * MainActivity static for the same reason.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.lorrera.activity.CampusTalkDetailActivity;
import com.app.lorrera.activity.EditPicturesActivity;
import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.RegisterActivity;
import com.app.lorrera.activity.SystemSettingActivity;
import com.app.lorrera.activity.WelcomeActivity;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.database.DatabaseHelper;
import com.app.lorrera.service.LogService;
import com.app.lorrera.service.UpLoadLogService;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.MessageQueue;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.WebJsBridge;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.PhotoSourceDialog;
import com.app.lorrera.widget.UpdateAppDialog;
import com.baidu.mapapi.search.core.PoiInfo;
import com.lorrera.basic.thirdpart.push.HwPushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The seeker side's background jobs, started the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest extends AppTest {

    /** The start screen syncs get_all_code into files; the no-all table drops a child's "全部" copy. */
    @Test
    public void codeTablesSyncFromServerAndOverrideRaw() throws Exception {
        // With the field nulled, the next getInstance call builds a fresh manager, so this test
        // sees a first start and not tables left by an earlier test.
        forget(CodeTableManager.class, "instance");
        launch(WelcomeActivity.class);
        // The stored version becoming "2" shows the sync has finished, so the reads below come
        // after it.
        assertTrue(idleUntil(() -> "2".equals(UserPrefs.getCodeTableVersion())));
        String jobs = CodeTableManager.getInstance().getTable(app(), R.raw.job_category_datas);
        // The synced file replaces the raw resource outright: a new entry is present, and the
        // raw-only entry that the fallback test finds in R.raw is gone.
        assertTrue(jobs.contains("鸿蒙工程师") && jobs.contains("全部软件开发") && !jobs.contains("Java工程师"));
        // The no-all table has the same new entry but not the "全部" entry that the full table
        // carries.
        String noAll = CodeTableManager.getInstance().getTable(app(), R.raw.job_category_datas_no_all);
        assertTrue(noAll.contains("鸿蒙工程师") && !noAll.contains("全部软件开发"));
        // A third table, the company industries, is also served from the synced files.
        assertTrue(CodeTableManager.getInstance().getTable(app(), R.raw.company_search_industry).contains("人工智能"));
    }

    /** Before any sync a table is read from R.raw, and the read itself starts a forced sync. */
    @Test
    public void codeTableFallsBackToRawAndForcesSync() throws Exception {
        forget(CodeTableManager.class, "instance");
        app();
        // Deleting the synced file for this table makes the read fall back to R.raw, even if an
        // earlier test already ran a sync in this JVM.
        new File(AppPaths.rootDir + "/code_table/job_category_datas").delete();
        // The raw content comes back at once, and it still contains the raw-only entry.
        assertTrue(CodeTableManager.getInstance().getTable(app(), R.raw.job_category_datas).contains("Java工程师"));
        // No screen is launched here, so the sync that sets version "2" can only have been started
        // by the read above.
        assertTrue(idleUntil(() -> "2".equals(UserPrefs.getCodeTableVersion())));
        // The same call now returns the synced content, because the file exists again.
        assertTrue(CodeTableManager.getInstance().getTable(app(), R.raw.job_category_datas).contains("鸿蒙工程师"));
    }

    /** The resume cache keeps one row per user in tb_userinfo; a second save updates it. */
    @Test
    public void resumeCacheStoresPhotoAndResponsePerUser() throws Exception {
        // Both statics are cleared so that a new helper and a new database are opened against this
        // test's application.
        forget(DatabaseHelper.class, "helper");
        forget(DatabaseHelper.class, "database");
        app();
        // The token and the IM user id together select the user, and the entry is later read back
        // under that id.
        UserPrefs.setToken("seek-token-1");
        UserPrefs.setNeteaseIMUserId("p1001");
        ResumeCache cache = DataManager.getInstance().getResumeCache();
        // saveResume takes the photo_display URL out of the response, while save stores the whole
        // body, and both write the single row for p1001.
        cache.saveResume("{\"data\":{\"basic\":{\"photo_display\":\"http://img.example/a.png\"}}}");
        cache.save("{\"data\":{}}");
        // The id is passed with spaces around it and must still find the row saved for p1001.
        CacheEntry entry = cache.getEntry(" p1001 ");
        assertEquals("http://img.example/a.png", entry.getPhoto());
        // The content is the later save's body, yet the photo from saveResume is still there,
        // which shows the second write updated the row and did not replace it.
        assertEquals("{\"data\":{}}", entry.getContent());
        // A user with no row gives null, not an empty entry.
        assertNull(cache.getEntry("p1002"));
    }

    /** A newer vercode from check_version shows the (optional) update dialog with the server's text. */
    @Test
    public void versionCheckShowsUpdateDialogForNewerVersion() throws Exception {
        SystemSettingActivity settings = offerUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本2.1.0：修复若干问题", ((TextView) dialog.findViewById(R.id.tv_updateContent)).getText().toString());
        // The red dot on the check-update row is shown, and the row stays enabled, because an
        // optional update does not lock the settings screen.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_updateRedHot).getVisibility());
        assertTrue(settings.findViewById(R.id.rl_checkUpdate).isEnabled());
    }

    /** The optional update downloads in a notification; an APK not signed like the app is deleted, not installed. */
    @Test
    public void updateDownloadsAndRejectsForeignApk() throws Exception {
        offerUpdate();
        // Tapping the dialog's update button starts the download, and its progress is posted as a
        // notification with a custom content view.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_updateApp));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(idleUntil(() -> {
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            // contentView is a RemoteViews that stays null until the progress layout is posted, so
            // it is inflated into a throwaway FrameLayout to read its text.
            if (posted.isEmpty() || posted.get(0).contentView == null) return false;
            View shown = posted.get(0).contentView.apply(app(), new FrameLayout(app()));
            return "下载完成".equals(((TextView) shown.findViewById(R.id.tv_noticeText)).getText().toString());
        }));
        // The finished file is deleted rather than kept, because its signature does not match the
        // app's.
        assertTrue(idleUntil(() -> !new File(AppPaths.apkFile).exists()));
        // No installer activity is started for the rejected file.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A started download marks "updating" (2) in a static that a new process would not have. */
    @After
    public void forgetUpdateState() {
        // Runs after every test in this class, whether or not that test started a download.
        MainActivity.sUnreadTotal = 0;
    }

    /** Settings on an installed 2.0.0, its "check update" tapped, until the update dialog shows. */
    private static SystemSettingActivity offerUpdate() throws Exception {
        // Robolectric's package info for the app is mutable, and setting 2.0.0 / 20 makes the
        // installed build older than the 2.1.0 the server announces.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionName = "2.0.0";
        info.versionCode = 20;
        SystemSettingActivity settings = (SystemSettingActivity) MyCenterTest.fromMyTab(R.id.tv_systemSetting);
        click(settings, R.id.rl_checkUpdate);
        // Waiting on the type skips any other dialog shown earlier, and the settings screen is
        // returned still open.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog));
        return settings;
    }

    /** Getvcode succeeds, then the button counts down from 60 and stays disabled. */
    @Test
    public void verifyCodeStartsCountdown() {
        LoginActivity login = LoginTest.login();
        click(login, R.id.tv_loginType);
        click(login, R.id.tv_register);
        // follow starts the activity named by the register intent and returns it.
        RegisterActivity register = (RegisterActivity) follow(nextScreen());
        type(register, R.id.et_phoneNumber, "13800000009");
        click(register, R.id.tv_getVerificationCode);
        // The countdown only begins once getvcode has answered, and it starts at 60.
        assertTrue(idleUntil(() -> text(register, R.id.tv_getVerificationCode).equals("60秒后可重新获取")));
        // The button stays disabled for the whole countdown, so a second request cannot be sent
        // meanwhile.
        assertFalse(register.findViewById(R.id.tv_getVerificationCode).isEnabled());
    }

    /** A vendor token is uploaded with set_notification_token and kept once the server accepts it. */
    @Test
    public void pushTokenIsUploadedAndStored() {
        // The receiver's token callback is called directly, as the push SDK would call it, with
        // null as the third argument.
        new HwPushMessageReceiver().onToken(app(), "hw-token-77", null);
        // The preference file name is "basic_" plus the package name plus "_preferences", and
        // basic_push_token is written only after the server accepts the upload, so its appearance
        // proves the upload succeeded.
        String file = "basic_" + app().getPackageName() + "_preferences";
        assertTrue(idleUntil(() -> "hw-token-77".equals(app().getSharedPreferences(file, 0).getString("basic_push_token", null))));
    }

    /** LogService appends each queued line to the log file. */
    @Test
    public void logServiceWritesQueuedLines() {
        app();
        // Removing any earlier log makes the expected text exactly the two queued lines.
        new File(AppPaths.logFile).delete();
        // create() alone starts the service's consumer of MessageQueue.queue, with no start
        // command sent.
        Robolectric.buildService(LogService.class).create();
        MessageQueue.queue.add("first");
        MessageQueue.queue.add("second");
        // The file must read back as the two lines in queue order, joined by one newline.
        assertTrue(idleUntil(() -> "first\nsecond".equals(FileUtils.readTextFile(AppPaths.logFile))));
    }

    /** UpLoadLogService sends the log with set_error_log and empties the file once accepted. */
    @Test
    public void uploadLogServiceEmptiesLogAfterUpload() {
        app();
        FileUtils.writeTextFile(AppPaths.logFile, "crash at MainActivity");
        // Unlike LogService, this service does its work on a start command, here with flags 0 and
        // start id 1.
        Robolectric.buildService(UpLoadLogService.class).create().startCommand(0, 1);
        // The file is left in place but empty, so an empty string is expected, not a missing file.
        assertTrue(idleUntil(() -> "".equals(FileUtils.readTextFile(AppPaths.logFile))));
    }

    /** The home address comes from get_resume curAddress (map_x = longitude) and is then served from memory. */
    @Test
    public void homeAddressLoadsFromResumeAndIsCached() {
        app();
        UserPrefs.setToken("seek-token-1");
        // Clearing the saved address forces loadCurrentAddress to fetch get_resume instead of
        // answering from memory.
        HomeAddressCache.saveAddress(null);
        PoiInfo[] loaded = new PoiInfo[1];
        // The callback stores the POI only when ok is true, so a failed load leaves null and the
        // wait times out.
        HomeAddressCache.loadCurrentAddress(null, (ok, poi) -> loaded[0] = ok ? poi : null);
        assertTrue(idleUntil(() -> loaded[0] != null));
        assertEquals("东海花园", loaded[0].name);
        // The resume's map_x becomes the longitude 118.6, and the other coordinate becomes the
        // latitude 24.9.
        assertEquals(118.6, loaded[0].location.longitude, 1e-9);
        assertEquals(24.9, loaded[0].location.latitude, 1e-9);
        // The same object comes back from getAddress, so later reads are served from memory
        // without another request.
        assertSame(loaded[0], HomeAddressCache.getAddress());
    }

    /** With the location request: the job list locates once and keeps the fix; distances are measured from it. */
    @Test
    public void jobListLocatesAndMeasuresFromTheFix() {
        app();
        Activity search = SearchTest.searchFromHome();
        type(search, R.id.et_searchKey, "仓库");
        click(search, R.id.tv_search);
        Intent list = nextScreen();
        // The search leads to the job list, and the list is the screen that asks for location.
        assertEquals(JobListActivity.class.getName(), list.getComponent().getClassName());
        follow(list);
        // The fix is kept in JobUtils' cache under string keys, and the address text appearing
        // under "3" marks that location has finished.
        assertTrue(idleUntil(() -> "北京市东城区东长安街".equals(JobUtils.getCache("3"))));
        assertEquals("39.915119", JobUtils.getCache("1"));
        assertEquals("北京市", JobUtils.getCache("15"));
        // A point exactly one degree of latitude north of the fix (40.915119 against 39.915119, at
        // longitude 116.403963) is about 111 km away, shown in whole kilometres with a "km"
        // suffix.
        assertEquals("111km", LocationHelper.getInstance().getDistanceText("40.915119", "116.403963"));
    }

    /** A photo picked from the album goes to the crop screen with its path and the picking screen's name. */
    @Test
    public void albumPhotoGoesToCropScreen() throws Exception {
        FeedBackActivity feedback = FeedBackTest.feedback();
        // Tapping the first image slot opens the photo-source dialog.
        click(feedback, R.id.iv_imageOne);
        Dialog source = ShadowDialog.getLatestDialog();
        assertTrue(source instanceof PhotoSourceDialog);
        tap(source.findViewById(R.id.imgbook_btn));
        // The album button asks for a result with ACTION_GET_CONTENT, and that request is taken
        // from the shadow so it can be answered.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(app().getCacheDir(), "picked.jpg");
        photo.createNewFile();
        // receiveResult delivers RESULT_OK with the picked URI to the same request, which drives
        // the screen's onActivityResult.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(feedback).getNextStartedActivity();
        assertEquals(EditPicturesActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getPath(), crop.getStringExtra("selectedImagePath"));
        // The picking screen tells the crop screen where it came from by its simple class name.
        assertEquals("FeedBackActivity", crop.getStringExtra("comeFromThatActivity"));
    }

    /** The page's goJobDetailActivity call on the "androidShare" bridge opens that job's detail. */
    @Test
    public void webPageOpensJobDetailThroughBridge() throws Exception {
        Activity web = MyCenterTest.fromMyTab(R.id.tv_helpAndFeedBack);
        // The WebView's JavaScript interface registered as "androidShare" is the bridge, and
        // calling it from Java runs the same method the page's script calls.
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("androidShare");
        bridge.goJobDetailActivity("j1001", "c2001");
        // The detail screen is started through the application context, so it is read from the
        // application's shadow.
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        // Only the job flag is checked, and the second argument is not asserted.
        assertEquals("j1001", detail.getStringExtra("job_flag"));
    }

    /** A campus talk's calendar data becomes an event with a 120-minute reminder, then opened in the calendar app. */
    @Test
    public void campusTalkIsAddedToCalendar() {
        RoboCursor calendars = new RoboCursor();
        // A one-row cursor with _ID 7 is registered at the calendars URI, so the app's calendar
        // lookup finds calendar 7.
        calendars.setColumnNames(Collections.singletonList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{7}});
        shadowOf(app().getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), calendars);
        Activity talks = SchoolRecruitTest.section("校园宣讲会");
        // The talk list loads asynchronously, so it is awaited before its first row is tapped.
        assertTrue(idleUntil(() -> JobFairTest.rows(talks) > 0));
        Activity talk = JobFairTest.tapRow(talks, 0, CampusTalkDetailActivity.class);
        // The add-to-calendar label appears only after the talk's detail, with its calendar data,
        // has loaded.
        assertTrue(idleUntil(() -> "添加到日历".equals(text(talk, R.id.tv_addCalendarAction))));
        click(talk, R.id.rl_addCalendarAction);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
        // The last two inserts are the event and then its reminder, so the event is the second
        // from the end.
        ContentValues event = inserts.get(inserts.size() - 2).getContentValues();
        assertEquals("星程科技2025校园宣讲会", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("泉州师范学院报告厅", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(7, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // The reminder, which is the final insert, is set 120 minutes ahead.
        assertEquals(120, (int) inserts.get(inserts.size() - 1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
        Intent open = shadowOf(talk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The expected start is parsed with the app's own CommonUtils.parseTime, so the test
        // hard-codes no time zone.
        long begin = CommonUtils.parseTime("yyyy-MM-dd HH:mm:ss", "2030-10-16 14:00:00");
        assertEquals(begin, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // The end is the start plus two hours, 2 × 3600 × 1000 = 7,200,000 ms, carried as
        // EXTRA_EVENT_END_TIME on the VIEW intent; if the extra were missing, the default 0 would
        // fail the check.
        assertEquals(begin + 2 * 3600 * 1000L, open.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    /** Drops a singleton left by an earlier test, as a new process would not have it. */
    private static void forget(Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at fields declared on this exact class, not on its
        // superclasses.
        Field field = type.getDeclaredField(name);
        // The singleton fields are private, so access must be opened before they can be written.
        field.setAccessible(true);
        // The null receiver only works for static fields, and setting null makes the next
        // getInstance build a new object.
        field.set(null, null);
    }
}
