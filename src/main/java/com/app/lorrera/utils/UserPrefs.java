/*
 * Stores the app's login data and one-off UI state as key/value pairs in the default
 * SharedPreferences file. Each setter opens an editor, puts one key and calls apply(), and each
 * getter reads that key with a fixed fallback. Login data arrives through saveLoginInfo and
 * saveUserInfo, which pass each field to its own single-key setter. The token and phone are also
 * copied into BasicPreferences, and the IM user id and signature live only there; their getters
 * move any value left under the old local keys across on first read. Every method is static and
 * the class keeps no fields of its own.
 */
package com.app.lorrera.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.callback.AppContext;
import com.lorrera.basic.util.BasicPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sharedPreferenceUtils
 */
public class UserPrefs {

	/**
	 * 保存token
	 */
	public static void setToken(String str) {
		// apply() updates the in-memory map at once and writes the file in the background, so a
		// getToken() straight after this call already sees the new value.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = settings.edit();
		editor.putString("tokens", str);
		editor.apply();
		// The same token is copied into BasicPreferences after the local write, but getToken reads
		// only the local "tokens" key, so the two copies match only when the token is changed
		// through this method.
		BasicPreferences.setJobSeekerToken(str);
	}

	public static String getToken() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Returns "" until a login stores a token; setCurrentUserData and getCurrentUserData treat
		// that empty value as logged out.
		return settings.getString("tokens", "");
	}

	/**
	 * 设置引导页已经展示过
	 */
	public static void setGuideFlag(boolean flag) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = settings.edit();
		editor.putBoolean("guideFlag", flag);
		editor.apply();
	}

	public static boolean getGuideFlag() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false, so a fresh install reads as not having seen the guide until
		// setGuideFlag(true) is stored.
		return settings.getBoolean("guideFlag", false);
	}

	/**
	 * 是否需要完善简历
	 */
	public static void setResumeFlag(boolean flag) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = settings.edit();
		editor.putBoolean("resumeFlag", flag);
		editor.apply();
	}

	public static boolean getResumeFlag() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false; saveLoginInfo overwrites it with the server's needResumeFlag on every
		// login.
		return settings.getBoolean("resumeFlag", false);
	}

	/**
	 * 保存用户名
	 */
	public static String getUsername() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		return settings.getString("username", "");
	}

	public static void setUsername(String str) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = settings.edit();
		editor.putString("username", str);
		editor.apply();
	}

	/**
	 * 统一保存登录信息
	 */
	public static void saveLoginInfo(String token, boolean needResumeFlag, boolean resumeSwitch, String phone,
									 String email, String neteaseIMUserId, String neteaseIMUserSig) {
		// Each call below opens and applies its own edit, so a login is written as eight separate
		// edits rather than one batch. The token and phone setters also copy their values into
		// BasicPreferences.
		setToken(token);
		setResumeFlag(needResumeFlag);
		setResumeSwitch(resumeSwitch);
		setPhone(phone);
		setEmail(email);
		setNeteaseIMUserId(neteaseIMUserId);
		setNeteaseIMUserSig(neteaseIMUserSig);
		// The same token is also kept under "LastLoginToken". Only setLastLoginToken writes that
		// key, so it keeps the login-time value even if setToken later stores another one.
		setLastLoginToken(token);
	}

	//保存用户信息
	public static void saveUserInfo(JSONObject info) {
		// A null object is ignored and leaves every stored field as it was. For a non-null object,
		// optString gives "" for any missing key, so absent fields overwrite stored values with
		// empty strings.
		if (info == null) return;
		UserPrefs.setResumeUserName(info.optString("user_name"));
		UserPrefs.setUserHead(info.optString("photo_display"));
		UserPrefs.setPersonalOrIntermediary(info.optString("recruit_type"));
		// The phone list is stored as its JSON text, e.g. ["a","b"]. It becomes "" when the key is
		// missing or not an array, so a reader of getZufangPhone has to parse the text back into a
		// list.
		JSONArray mobilePhones = info.optJSONArray("mobile_phones");
		UserPrefs.setZufangPhone(mobilePhones == null ? "" : mobilePhones.toString());
		UserPrefs.setRentalSourceStatus(info.optString("idcard_status"));
		UserPrefs.setCanUpdateAgent(info.optString("can_update_agent"));
		// The failure reason goes into a static field on RentalHouseActivity instead of
		// preferences, so it lasts only as long as the current process.
		RentalHouseActivity.rejectReason = info.optString("idcard_fail_reason");
		// Packs two values into one string with a comma between them: can_pub_num 5 and house_out
		// 2 give "5,2". With both keys missing, the stored value is just ",".
		UserPrefs.setReleaseCount(info.optString("can_pub_num") + "," + info.optString("house_out"));
	}

	public static String getCanUpdateAgent() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Falls back to "0" rather than "" when saveUserInfo has never stored a can_update_agent
		// value.
		return shared.getString("can_update_agent", "0");
	}

	public static void setCanUpdateAgent(String canUpdateAgent) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("can_update_agent", canUpdateAgent);
		editor.apply();
	}

	public static void setChange(boolean code) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = settings.edit();
		editor.putBoolean("change", code);
		editor.apply();

	}

	public static boolean getChange() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false until setChange(true) is stored.
		return settings.getBoolean("change", false);

	}

	public static String getPhone() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		return shared.getString("phone", "");
	}

	public static void setPhone(String phone) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("phone", phone);
		editor.apply();
		// The phone is copied into BasicPreferences after the local write, while getPhone reads
		// only the local "phone" key.
		BasicPreferences.setJobSeekerPhone(phone);
	}

	/**
	 * 保存是否显示房源
	 */
	public static void setShowHouseSource(String showHouseSource) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("showHouseSource", showHouseSource);
		editor.apply();
	}

	public static String getShowHouseSource() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Stored as a String, not a boolean, with "0" as the fallback when it was never set.
		return shared.getString("showHouseSource", "0");
	}

	public static String getEmail() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		return shared.getString("email", "");
	}

	public static void setEmail(String str) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("email", str);
		editor.apply();
	}

	//第一次点击快申
	public static void setFirstApply(boolean flag) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("first_apply", flag);
		editor.apply();
	}

	public static boolean getFirstApply() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to true, so the first-apply state holds until setFirstApply(false) is stored.
		return shared.getBoolean("first_apply", true);
	}

	public static void setFirstInBlueFlag(boolean flag) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("firstInBlueFlag", flag);
		editor.apply();
	}

	public static boolean getFirstInBlueFlag() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Also defaults to true: the first-entry state lasts until false is written.
		return shared.getBoolean("firstInBlueFlag", true);
	}

	//身份为中介的电话号码
	public static String getZufangPhone() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Holds the JSON array text written by saveUserInfo, or "" before any user info has been
		// saved.
		return shared.getString("zufang_phone", "");
	}

	public static void setZufangPhone(String phone) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("zufang_phone", phone);
		editor.apply();
	}

	//中介的个人中心状态
	public static String getPersonalOrIntermediary() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Filled from the "recruit_type" field in saveUserInfo; "" before that.
		return shared.getString("personalOrIntermediary", "");
	}

	public static void setPersonalOrIntermediary(String data) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("personalOrIntermediary", data);
		editor.apply();
	}

	//房源审核状态
	public static String getRentalSourceStatus() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Returns the "idcard_status" value saved by saveUserInfo, or "" if none has been saved.
		return shared.getString("RentalSourceStatus", "");
	}

	/**
	 * Private, so inside this class the review status is written only by saveUserInfo.
	 */
	private static void setRentalSourceStatus(String data) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("RentalSourceStatus", data);
		editor.apply();
	}

	//可发布总数和精品结束总数
	public static String getReleaseCount() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Returns the two counts joined by one comma as built in saveUserInfo, or "" before any
		// user info has been saved.
		return shared.getString("release_count", "");
	}

	public static void setReleaseCount(String data) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("release_count", data);
		editor.apply();
	}

	public static String getNeteaseIMUserId() {
		// BasicPreferences is checked first; the old local key is read only when it gives null or
		// "".
		String userId = BasicPreferences.getNeteaseIMUserId();
		if (TextUtils.isEmpty(userId)) {
			SharedPreferences shared = PreferenceManager
					.getDefaultSharedPreferences(AppContext.getContext());
			String storedUserId = shared.getString("neteaseIMUserId", "");
			// Migration: the old value is copied into BasicPreferences, then the local key is set
			// to "" rather than removed, so later reads find it empty and skip this branch.
			if (!TextUtils.isEmpty(storedUserId)) {//迁移旧的neteaseIMUserId并清除
				setNeteaseIMUserId(storedUserId);
				Editor editor = shared.edit();
				editor.putString("neteaseIMUserId", "");
				editor.apply();
				userId = storedUserId;
			}
		}
		// When both stores are empty, the BasicPreferences value is returned unchanged, so a null
		// from it passes straight through.
		return userId;
	}

	public static void setNeteaseIMUserId(String imUserId) {
		// Writes only to BasicPreferences; the local "neteaseIMUserId" key is read solely by the
		// migration in getNeteaseIMUserId.
		BasicPreferences.setNeteaseIMUserId(imUserId);
	}

	public static String getNeteaseIMUserSig() {
		String userSig = BasicPreferences.getNeteaseIMUserSig();
		// Same migration as getNeteaseIMUserId: BasicPreferences first, then the old local
		// "neteaseIMUserSig" key only if that is empty.
		if (TextUtils.isEmpty(userSig)) {
			SharedPreferences shared = PreferenceManager
					.getDefaultSharedPreferences(AppContext.getContext());
			String storedUserSig = shared.getString("neteaseIMUserSig", "");
			// Copies the old signature across and blanks the local key, so this branch runs at
			// most once for each stored value.
			if (!TextUtils.isEmpty(storedUserSig)) {//迁移旧的neteaseIMUserSig并清除
				setNeteaseIMUserSig(storedUserSig);
				Editor editor = shared.edit();
				editor.putString("neteaseIMUserSig", "");
				editor.apply();
				userSig = storedUserSig;
			}
		}
		return userSig;
	}

	public static void setNeteaseIMUserSig(String imUserSig) {
		// Writes only to BasicPreferences, never to the local key that the getter migrates from.
		BasicPreferences.setNeteaseIMUserSig(imUserSig);
	}

	public static boolean getFlag442Clear() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false until setFlag442Clear(true) is stored.
		return shared.getBoolean("flag_442_clear", false);
	}

	public static void setFlag442Clear(boolean data) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("flag_442_clear", data);
		editor.apply();
	}

	//用户名
	public static void setResumeUserName(String userName) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		// Filled from "user_name" by saveUserInfo, and kept apart from the "username" key used by
		// setUsername.
		editor.putString("resumeUserName", userName);
		editor.apply();
	}

	public static String getResumeUserName() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		return pref.getString("resumeUserName", "");
	}

	//用户头像
	public static String getUserHead() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Filled from "photo_display" by saveUserInfo; "" until then.
		return pref.getString("userHead", "");
	}

	public static void setUserHead(String userHead) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor edit = pref.edit();
		edit.putString("userHead", userHead);
		edit.apply();
	}

	//聊天的通知消息
	public static void setChatNotify(boolean enabled) {
		// Sets the live notifyEnabled field on the NimManager instance before persisting, so the
		// running session follows the switch at once, while the stored copy is what getChatNotify
		// returns.
		NimManager.getInstance().notifyEnabled = enabled;
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("chatNotify", enabled);
		editor.apply();
	}

	public static boolean getChatNotify() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to true: chat notifications count as on until they are turned off.
		return shared.getBoolean("chatNotify", true);
	}

	//最近一次选择的城市和城市code
	public static String getHistoryLocationCityName() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// City name and city code sit under two separate keys, and writing one leaves the other
		// untouched, so set both together to keep the pair matched.
		return shared.getString("historyLocationCityName", "");
	}

	public static void setHistoryLocationCityName(String cityName) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("historyLocationCityName", cityName);
		editor.apply();
	}

	public static String getHistoryLocationCityCode() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		return shared.getString("historyLocationCityCode", "");
	}

	public static void setHistoryLocationCityCode(String cityCode) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("historyLocationCityCode", cityCode);
		editor.apply();
	}

	//引导推荐数据
	public static String getGuideRecommendData() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Returns the recommendation data as a plain string, "" when none has been stored.
		return shared.getString("guideRecommendData", "");
	}

	public static void setGuideRecommendData(String data) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("guideRecommendData", data);
		editor.apply();
	}

	//代投简历开关
	public static boolean getResumeSubstituteDelivery() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false, so the switch reads as off until it is set.
		return shared.getBoolean("ResumeSubstituteDelivery", false);
	}

	public static void setResumeSubstituteDelivery(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("ResumeSubstituteDelivery", flag);
		editor.apply();
	}

	//录视频第一次进入
	public static void setFirstEnterShotVideoFlag(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("firstEnterShotVideoFlag", flag);
		editor.apply();
	}

	public static boolean getFirstEnterShotVideoFlag() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false, unlike the first-apply and first-in-blue flags, which default to
		// true.
		return shared.getBoolean("firstEnterShotVideoFlag", false);
	}

	//保存当前用户信息，仅在已登录时读写
	public static void setCurrentUserData(String currentUserData) {
		// Writes only when a non-empty token is stored. With no token the call does nothing and
		// the data is dropped, so the token must be saved first, e.g. by saveLoginInfo.
		if (!TextUtils.isEmpty(getToken())) {
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
			Editor editor = shared.edit();
			// The key is fetched from CommonUtils.getUserDataKey() on every call, so the getter
			// and setter meet on the same entry only while that method returns the same key.
			editor.putString(CommonUtils.getUserDataKey(), currentUserData);
			editor.apply();
		}
	}

	public static String getCurrentUserData() {
		if (!TextUtils.isEmpty(getToken())) {
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
			return shared.getString(CommonUtils.getUserDataKey(), "");
		}
		// Returns "" both when logged out and when nothing was stored under the key, so an empty
		// result does not tell the two cases apart.
		return "";
	}

	//简历开关
	public static void setResumeSwitch(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("resumeSwitch", flag);
		editor.apply();
	}

	public static boolean getResumeSwitch() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Written on each login by saveLoginInfo from its resumeSwitch argument; defaults to
		// false.
		return shared.getBoolean("resumeSwitch", false);
	}

	//求职中(求职状态不为"4")
	public static void setJobSeeking(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Chained editor form with the same effect as the other setters: one key put, then applied
		// in the background.
		shared.edit().putBoolean("jobSeeking", flag).apply();
	}

	//记录详情页投递没有保存简历时展示的弹窗
	public static void setJobDetailResumeNoFullPrompt(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("jobDetailResumeNoFullPrompt", flag);
		editor.apply();
	}

	public static boolean getJobDetailResumeNoFullPrompt() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false, so the prompt counts as not yet recorded until true is stored.
		return shared.getBoolean("jobDetailResumeNoFullPrompt", false);
	}

	//记录八卦规则的显示时间
	public static void setGossipRuleShowTime(long time) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		// Stored as a raw long in whatever unit the caller passes; the getter returns 0 when it
		// was never set.
		editor.putLong("GossipRuleShowTime", time);
		editor.apply();
	}

	public static long getGossipRuleShowTime() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		return shared.getLong("GossipRuleShowTime", 0);
	}

	//广告索引
	public static void setAdvertisementIndex(int index) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		// Stored as an int; getAdvertisementIndex returns 0 before the first write.
		editor.putInt("advertisementIndex", index);
		editor.apply();
	}

	public static int getAdvertisementIndex() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		return shared.getInt("advertisementIndex", 0);
	}

	/**
	 * 记录我的页面隐藏简历提示的时间
	 */
	public static long getMyCenterHideResumeTime() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// 0L when no hide time was recorded, so a check of elapsed time against the current time
		// treats it as long past.
		return shared.getLong("myCenterHideResumeTime", 0L);
	}

	public static void setMyCenterHideResumeTime(long time) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putLong("myCenterHideResumeTime", time);
		editor.apply();
	}

	/**
	 * 自动回复短语标记
	 */
	public static void setAutoPhrasesFlag(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("autoPhrasesFlag", flag);
		editor.apply();
	}

	public static boolean getAutoPhrasesFlag() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false until setAutoPhrasesFlag(true) is stored.
		return shared.getBoolean("autoPhrasesFlag", false);
	}

	/**
	 * 厂商推送token
	 */
	public static void setPushToken(String token) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		// Stored under "push_token", separate from the login token in "tokens"; this setter does
		// not touch BasicPreferences.
		editor.putString("push_token", token);
		editor.apply();
	}

	/**
	 * 推送返回的原始token
	 */
	public static void setPushOriginalToken(String token) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		// Kept under its own key, so the processed push token and the original one can be held
		// side by side.
		editor.putString("push_original_token", token);
		editor.apply();
	}

	/**
	 * 最后一次弹出系统通知权限窗口的时间
	 */
	public static long getShowNotificationTime() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// 0L when the permission prompt time was never recorded, so now minus this value is large
		// and reads as long ago.
		return shared.getLong("showNotificationTime", 0L);
	}

	public static void setShowNotificationTime(long time) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putLong("showNotificationTime", time);
		editor.apply();
	}

	/**
	 * 记录我的页面绑定微信提示弹层不再显示的时间
	 */
	public static long getMyCenterBindWeChatHintTime() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Returns 0L until a hide time is stored.
		return shared.getLong("myCenterBindWeChatHintTime", 0L);
	}

	public static void setMyCenterBindWeChatHintTime(long time) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putLong("myCenterBindWeChatHintTime", time);
		editor.apply();
	}

	/**
	 * 记录首页老用户没有简历时候弹层不再显示的时间
	 */
	public static void setHomePageOldUserNoResumeHintTime(long time) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putLong("homePageOldUserNoResumeHintTime", time);
		editor.apply();
	}

	public static long getHomePageOldUserNoResumeHintTime() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Returns 0L until a hide time is stored.
		return shared.getLong("homePageOldUserNoResumeHintTime", 0L);
	}

	/**
	 * 记录消息页通话权限申请弹窗的倒计时结束时间
	 */
	public static void setMessageCameraAndMicShowTime(long time) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putLong("messageCameraAndMicShowTime", time);
		editor.apply();
	}

	public static long getMessageCameraAndMicShowTime() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Falls back to -1L, unlike the 0L default of the other time getters, so a stored 0 can be
		// told apart from no value at all.
		return shared.getLong("messageCameraAndMicShowTime", -1L);
	}

	/**
	 * 记录同意隐私协议
	 */
	public static void setPrivacyPolicy(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("privacyPolicy", flag);
		editor.apply();
	}

	public static boolean getPrivacyPolicy() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false, so a fresh install reads as not having agreed until
		// setPrivacyPolicy(true) is stored.
		return shared.getBoolean("privacyPolicy", false);
	}

	public static int getSoftKeyboardHeight() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Returns 0 until a keyboard height has been stored.
		return shared.getInt("softKeyboardHeight", 0);
	}

	public static void setSoftKeyboardHeight(int softKeyboardHeight) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putInt("softKeyboardHeight", softKeyboardHeight);
		editor.apply();
	}

	/**
	 * 第一次安装之后打开APP
	 */
	public static boolean getInstallOpenedApp() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Defaults to false until setInstallOpenedApp(true) is written.
		return shared.getBoolean("InstallOpenedApp", false);
	}

	public static void setInstallOpenedApp(boolean flag) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putBoolean("InstallOpenedApp", flag);
		editor.apply();
	}

	/**
	 * 保存本次登录时得到token
	 */
	public static String getLastLoginToken() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Returns "" until saveLoginInfo or setLastLoginToken stores a value.
		return shared.getString("LastLoginToken", "");
	}

	public static void setLastLoginToken(String lastLoginToken) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("LastLoginToken", lastLoginToken);
		editor.apply();
	}


	/**
	 * 保存编码表版本号
	 */
	public static String getCodeTableVersion() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		// Stored as a String; "" means no version has been recorded yet.
		return shared.getString("CodeTableVersion", "");
	}

	public static void setCodeTableVersion(String codeTableVersion) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Editor editor = shared.edit();
		editor.putString("CodeTableVersion", codeTableVersion);
		editor.apply();
	}
}
