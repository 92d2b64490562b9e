/*
 * Static helpers shared by the screens. Activities can be opened from an Activity, Fragment, View
 * or bare Context, with an optional string map under PARAM_MAP, and getIntentParams reads that map
 * back. Navigation funnels through intent, go and start, which pick the right starter and request
 * code. Further helpers cover sizes, view tags, text spans, date formatting, video metadata, and
 * the app, device and login state kept in UserPrefs. Most helpers use the application context from
 * AppContext instead of a caller's context.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.activity.WeChatPublicServiceActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.callback.AppContext;
import com.lorrera.basic.device.DeviceUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 求职端通用工具: navigation with a parameter map, intent parameters, screen sizes, view tags,
 * dates, device/version/user ids and login-cache clearing.
 */
public class CommonUtils {

    /** Intent extra that carries the HashMap passed to the navigation methods. */
    public static final String PARAM_MAP = "param_map";

    /**
     * Lives for the whole process and is never reset, so the location prompt is offered at most
     * once per process.
     */
    private static boolean locationPromptShown = false;

    // ---------------------------------------------------------------- context

    /** The Activity behind an Activity, a support Fragment or a wrapped Context; else null. */
    public static Activity getActivity(Object obj) {
        // The order matters: an Activity is itself a ContextWrapper, so it must be tested before
        // the unwrapping branch. Unwrapping recurses through base contexts until it finds an
        // Activity, or reaches a context that is not a ContextWrapper and returns null.
        if (obj instanceof Activity) return (Activity) obj;
        if (obj instanceof Fragment) return ((Fragment) obj).getActivity();
        if (obj instanceof android.app.Fragment) return ((android.app.Fragment) obj).getActivity();
        if (obj instanceof View) return getActivity(((View) obj).getContext());
        if (obj instanceof ContextWrapper) return getActivity(((ContextWrapper) obj).getBaseContext());
        return null;
    }

    /**
     * Any Context, the application included, returns itself. A support Fragment gives its host
     * context, which is null when the fragment is detached. Everything else falls back to
     * getActivity.
     */
    public static Context getContext(Object obj) {
        if (obj instanceof Context) return (Context) obj;
        if (obj instanceof Fragment) return ((Fragment) obj).getContext();
        if (obj instanceof View) return ((View) obj).getContext();
        return getActivity(obj);
    }

    // ---------------------------------------------------------------- navigation

    /** Starts the intent from an Activity or Fragment; a negative requestCode means no result. */
    private static void start(Object from, Intent intent, int requestCode) {
        // Starting from the Fragment itself sends the result back to the fragment's
        // onActivityResult.
        if (from instanceof Fragment) {
            if (requestCode < 0) ((Fragment) from).startActivity(intent);
            else ((Fragment) from).startActivityForResult(intent, requestCode);
            return;
        }
        Activity activity = getActivity(from);
        if (activity != null) {
            if (requestCode < 0) activity.startActivity(intent);
            else activity.startActivityForResult(intent, requestCode);
        } else {
            // Without an Activity, a non-activity Context or the application context starts the
            // intent, which then needs FLAG_ACTIVITY_NEW_TASK; any request code is ignored on this
            // path.
            Context context = from instanceof Context ? (Context) from : AppContext.getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Intent intent(Object from, Class<?> cls) {
        Context context = getContext(from);
        // Falls back to the application context when the caller yields none, so the intent's
        // component is always set.
        return new Intent(context != null ? context : AppContext.getContext(), cls);
    }

    private static void go(Object from, Class<?> cls, Map<String, ?> map, int requestCode) {
        Intent intent = intent(from, cls);
        // The map is stored as a Serializable extra, which getIntentParams reads back as a
        // HashMap.
        if (map != null) intent.putExtra(PARAM_MAP, (Serializable) map);
        start(from, intent, requestCode);
    }

    private static void go(Object from, Class<?> cls, String key, String value, int requestCode) {
        Intent intent = intent(from, cls);
        intent.putExtra(key, value);
        start(from, intent, requestCode);
    }

    /**
     * The overloads without a request code pass -1, which start treats as not waiting for a
     * result.
     */
    public static void startActivity(Object from, Class<?> cls) {
        go(from, cls, null, -1);
    }

    public static void startActivity(Object from, Class<?> cls, HashMap<String, String> map) {
        go(from, cls, map, -1);
    }

    public static void startActivity(Object from, Class<?> cls, String key, String value) {
        go(from, cls, key, value, -1);
    }

    public static void startActivity(Object from, Class<?> cls, String key, String value, int requestCode) {
        go(from, cls, key, value, requestCode);
    }

    public static void startActivity(Object from, Class<?> cls, int requestCode) {
        go(from, cls, null, requestCode);
    }

    public static void startActivity(Object from, Class<?> cls, HashMap<String, String> map, int requestCode) {
        go(from, cls, map, requestCode);
    }

    /**
     * Starts an intent the caller has already built; unlike the other overloads it sets no
     * component, so the caller must set a component or an action.
     */
    public static void startActivity(Object from, Intent intent, int requestCode) {
        start(from, intent, requestCode);
    }

    // ---------------------------------------------------------------- web pages and outside apps

    /** Opens url in the in-app web page; showTop "0" hides its top bar. */
    public static void openWebPage(Object from, String url, String showTop) {
        Intent intent = intent(from, X5WebView.class);
        intent.putExtra("url", url);
        intent.putExtra("show_top", showTop);
        start(from, intent, -1);
    }

    /** An advert's link opens as any other page; advertId and advertType are not recorded. */
    public static void openWebPage(Object from, String url, String showTop, String advertId, String advertType) {
        openWebPage(from, url, showTop);
    }

    /** Opens url outside the app, in the browser. */
    public static void openUrl(String url, Activity activity) {
        // Goes through start, so a null activity falls back to the application context with a new
        // task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(activity, intent, -1);
    }

    /** The WeChat binding page: the public service's QR code (WeChatPublicServiceActivity, extra url). */
    public static void openWeChatBind(String url) {
        Intent intent = intent(AppContext.getContext(), WeChatPublicServiceActivity.class);
        intent.putExtra("url", url);
        start(AppContext.getContext(), intent, -1);
    }

    /** Video pages are plain web pages showing the video address. */
    public static String buildVideoPlayUrl(String videoUrl) {
        return videoUrl;
    }

    /** Adds the http scheme to an address that has none. */
    public static String convertUrl(String url) {
        // Empty or null input is returned unchanged; only the lower-case schemes are recognised.
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) return url;
        return "http://" + url;
    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer and needs no call permission; the number is placed
        // after tel: exactly as given.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether NameNotFoundException is
            // thrown matters.
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
    }

    public static void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppContext.getContext().getPackageName());
        // The activity is started from the application context, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /** Removes the chat-reminder notification posted under this tag. */
    public static void cancelRemindNotification(String tag) {
        NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag together with id 0 identifies the notification; a notification posted under the
        // same tag with another id stays.
        nm.cancel(tag, 0);
    }

    public static boolean hasParentActivity(Activity activity) {
        // An activity that is not the root of its task has another activity below it in that task.
        return !activity.isTaskRoot();
    }

    /** True only the first time it is asked in this process. */
    public static boolean canPromptLocationSetting() {
        if (locationPromptShown) return false;
        locationPromptShown = true;
        return true;
    }

    /** Pictures of a house are shown as a thumbnail strip, not as a pager of big images. */
    public static boolean isBigImageMode() {
        return false;
    }

    // ---------------------------------------------------------------- intent parameters and maps

    /** The map passed under PARAM_MAP, or an empty map. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentParams(Activity activity) {
        Serializable data = activity.getIntent().getSerializableExtra(PARAM_MAP);
        // Any other extra type, or no extra at all, gives a new empty map, so callers never get
        // null; the cast does not check the entry types.
        return data instanceof HashMap ? (HashMap<String, String>) data : new HashMap<String, String>();
    }

    /** The value as text; "" for a missing map, key or value. */
    public static String getMapValue(Map<String, ?> map, String key) {
        // Values that are not strings are turned into text with String.valueOf, so 3 gives "3".
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The item, or "" when the list is null or too short. */
    public static String getListItem(List<String> list, int index) {
        // A null element also gives "", so the result is never null.
        if (list == null || index < 0 || index >= list.size() || list.get(index) == null) return "";
        return list.get(index);
    }

    public static boolean listContains(List<String> list, String value) {
        return list != null && list.contains(value);
    }

    public static boolean hasContent(JSONObject object) {
        // An empty object {} counts as having no content.
        return object != null && object.length() > 0;
    }

    // ---------------------------------------------------------------- view tags

    /** The view's tag as text, "" when it has none. */
    public static String getViewTag(View view) {
        Object tag = view == null ? null : view.getTag();
        return tag == null ? "" : tag.toString();
    }

    public static String getViewTagById(View view, int key) {
        // Reads the keyed tag stored with setTag(key, value); the view must not be null.
        Object tag = view.getTag(key);
        return tag == null ? "" : tag.toString();
    }

    /** The position stored as the view's tag. */
    public static int getTagIndex(View view) {
        // The tag must be the text of an integer; otherwise parseInt throws NumberFormatException,
        // including for the "" that an untagged view gives.
        return Integer.parseInt(getViewTag(view));
    }

    // ---------------------------------------------------------------- sizes

    public static int dip2px(float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5, which gives 28 px.
        return (int) (dp * AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        // Uses the same rounding in the other direction: 28 px at density 2.75 is about 10.18,
        // plus 0.5, which truncates to 10 dp.
        return (int) (px / AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics gives the area available to the app, which can leave out system decorations
        // such as the navigation bar, unlike getRealMetrics below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /** Full screen size, navigation bar included. */
    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getRawScreenHeight(Activity activity) {
        return getScreenMetrics(activity).heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Looks up the system dimension by name; when it does not exist the id is 0 and the method
        // returns 0.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------- text

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Calls the older one-argument overload, which is why the deprecation warning is
        // suppressed.
        return Html.fromHtml(html);
    }

    /** The text from index start to the end in the given colour. */
    public static SpannableString colorText(String text, int color, int start) {
        SpannableString span = new SpannableString(text);
        // A start at or past the end colours nothing, and the text is returned without a span.
        if (start < text.length()) {
            span.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** A space, an icon sizeDp high, for appending after a text. */
    public static SpannableString createImageSpan(Context context, int resId, int sizeDp) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int height = dip2px(context, sizeDp);
        // Keeps the drawable's aspect ratio at the requested height: an icon 40 wide and 20 high
        // drawn 16 px high gets width 32. Without an intrinsic height the icon is drawn square.
        int width = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight() : height;
        drawable.setBounds(0, 0, width, height);
        SpannableString span = new SpannableString("  ");
        // The image replaces the second of the two spaces, which leaves a gap between the
        // preceding text and the icon.
        span.setSpan(new ImageSpan(drawable), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** "m2" after a number becomes "m²". */
    public static void formatSquareMeter(TextView textView) {
        // Replaces every "m2" in the whole text, wherever it appears.
        textView.setText(textView.getText().toString().replace("m2", "m²"));
    }

    public static boolean isValidEmail(String email) {
        // Uses the platform's EMAIL_ADDRESS pattern, which has to match the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isImageFile(String path) {
        // Compares the extension case-insensitively in the root locale, so ".JPG" also matches;
        // the path must not be null.
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    // ---------------------------------------------------------------- dates

    public static String formatDate(String pattern, long time) {
        // Creates a new SimpleDateFormat on every call, so no instance of that non-thread-safe
        // class is shared; the default locale and time zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A resume date such as "2015-09-01" cut to "2015-09" (the editors append "-01" again); "" stays "". */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date) || date.trim().isEmpty()) return "";
        String d = date.trim();
        // Keeps the first seven characters of the trimmed text, so a ten-character yyyy-MM-dd
        // value is reduced to its yyyy-MM part; shorter text comes back trimmed.
        return d.length() > 7 ? d.substring(0, 7) : d;
    }

    /** The year part of a date, "" for an empty date. */
    public static String formatYear(String date) {
        if (TextUtils.isEmpty(date) || date.trim().isEmpty()) return "";
        String d = date.trim();
        // Trims the same way but keeps four characters, the year of a value that starts with yyyy.
        return d.length() > 4 ? d.substring(0, 4) : d;
    }

    /** Today as "yyyy-MM". */
    public static String getCurrentDate() {
        return formatDate("yyyy-MM", System.currentTimeMillis());
    }

    /** Milliseconds of the time in that pattern, 0 when it does not parse. */
    public static long parseTime(String pattern, String time) {
        try {
            // Any parse failure, including null text, gives 0, so callers cannot tell a bad value
            // apart from the epoch.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares year and day of year in the default time zone, so two instants count as the
        // same day only on the local calendar.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Chat list time: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    public static String formatTime(long time) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) return formatDate("HH:mm", time);
        // Tests for yesterday by moving now back 24 hours and checking whether that falls on the
        // same local day.
        if (isSameDay(time, now - 24L * 3600 * 1000)) return "昨天";
        // Older than yesterday but in the same calendar year, the date leaves out the year; other
        // years show it.
        if (formatDate("yyyy", time).equals(formatDate("yyyy", now))) return formatDate("MM-dd", time);
        return formatDate("yyyy-MM-dd", time);
    }

    /** A local id for an entry not yet saved on the server. */
    public static String generateId() {
        // Produces 32 hex characters: a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- video

    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // If the file cannot be opened or read, or has no duration, the result is 0
            // milliseconds; the retriever is released in every case.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Thumbnail corner radius for the video, "-11" when the video cannot be read. */
    public static String getVideoCornerRadius(String path) {
        // Relies on getVideoDuration: only a positive duration counts as readable.
        return getVideoDuration(path) > 0 ? "0" : "-11";
    }

    // ---------------------------------------------------------------- app, device and user

    public static String getVersionName() {
        try {
            Context context = AppContext.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failure or a null version name both give "", so buildAppUrl then sends just "v" as
            // the version.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        try {
            Context context = AppContext.getContext();
            // Reads the int versionCode field, which is deprecated, hence the suppression.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** IMEI when readable, else ANDROID_ID. */
    public static String getDeviceId() {
        String imei = DeviceUtils.getImei();
        if (!TextUtils.isEmpty(imei)) return imei;
        String androidId = DeviceUtils.getAndroidId();
        // Never returns null: it returns "" when neither id is available.
        return androidId == null ? "" : androidId;
    }

    /** Root of the app's files on shared storage (the app's external files dir when mounted). */
    public static String getStoragePath() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(null);
        // The external files dir is null when shared storage is unavailable, and the internal
        // files dir is used instead.
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLoggedIn() {
        // Logged in means the token is not empty; clearUserData sets it to "" on logout.
        return !TextUtils.isEmpty(UserPrefs.getToken());
    }

    /** The logged-in account's id (its IM account id). */
    public static String getUserId() {
        // A null id becomes "", so getUserDataKey never contains "null".
        String id = UserPrefs.getNeteaseIMUserId();
        return id == null ? "" : id;
    }

    /** Preferences key of the logged-in user's data. */
    public static String getUserDataKey() {
        // With no user logged in, the key is "currentUserData_" alone, and every logged-out state
        // shares it.
        return "currentUserData_" + getUserId();
    }

    /** Forgets the logged-in user: token, IM account and resume state. */
    public static void clearUserData() {
        // Resetting the token makes isLoggedIn return false. Only these UserPrefs values are
        // reset; other stores, such as the resume cache, are not touched here.
        UserPrefs.setToken("");
        UserPrefs.setNeteaseIMUserId("");
        UserPrefs.setNeteaseIMUserSig("");
        UserPrefs.setResumeFlag(false);
        UserPrefs.setResumeUserName("");
        UserPrefs.setUserHead("");
    }
}
