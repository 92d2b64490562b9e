/*
 * Writes one event into the device calendar through the CalendarContract provider, adding a local
 * calendar first when the provider returns no calendar rows. parseEventAndRequest fills the shared
 * title, description, location and time fields from JSON and starts a permission request. addEvent
 * or onPermissionResult then calls insertEvent, which builds values via buildEventValues, which in
 * turn resolves the calendar id through getOrCreateCalendarId, queryCalendarId and insertCalendar.
 * Those fields must be set before any insert or hasEvent call. Each provider call except the query
 * in queryCalendarId first checks the calendar permission, and a successful insert also adds a
 * reminder and opens the new event in the calendar app.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.yanzhenjie.permission.Permission;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class CalendarHelper implements PermissionHelper.PermissionCallback {

    /**
     * 获得日程表的Uri
     **/
    private final String calendarsUri = "content://com.android.calendar/calendars";

    /**
     * 获得日程的Uri
     **/
    private final String eventsUri = "content://com.android.calendar/events";

    /**
     * 获得日程提醒的Uri
     **/
    private final String remindersUri = "content://com.android.calendar/reminders";
    /**
     * Used for the content resolver, permission checks and launching the event view.
     */
    private Activity activity;
    /**
     * Both times are epoch milliseconds written as DTSTART and DTEND; addEvent treats an endTime
     * of 0 as unset.
     */
    private long beginTime;
    private long endTime;
    private String title, description, location;
    private String accountName = "http://www.recruit.example/";

    public CalendarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inserts the event built from the current fields and shows a toast only when insertEvent
     * returns exactly -1.
     */
    public void addEvent() {
        // A missing end time makes a zero-length event: beginTime 1000 and endTime 0 give DTSTART
        // and DTEND both 1000.
        if (endTime == 0) {
            endTime = beginTime;
        }
        if (insertEvent() == -1) {
            ToastUtils.showToast("日程添加失败,请手动到日历中添加");
        }
    }

    @Override
    public void onPermissionResult(Object tag, List<String> permissions, boolean isAlwaysDenied) {
        // Nothing is inserted unless hasPermission accepts the activity found from the tag for Permission.CALENDAR.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(CommonUtils.getActivity(tag), Permission.CALENDAR)) {
            return;
        }
        // A first result of -1 leads to one retry, whose result is ignored.
        if (insertEvent() == -1) {
            insertEvent();
        }
    }

    /**
     * 向日程账户中插入一个日程账号，成功则返回日程账号ID，否则返回-1
     */
    private long insertCalendar() {
        // A check on Permission.CALENDAR gates every provider call in this class.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(activity, Permission.CALENDAR)) {
            return -1;
        }
        // The device's default zone is stored as the calendar's zone, while events are written
        // with a fixed zone in buildEventValues.
        TimeZone timeZone = TimeZone.getDefault();

        /*系统日历表参数*/
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "示例日历");
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "示例日历");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        // CalendarContract lets only a sync adapter create calendars, so the URI carries
        // CALLER_IS_SYNCADAPTER together with the same local account name and type as the values.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();

        //返回Uri
        Uri result = activity.getContentResolver().insert(calendarUri, value);

        //获取日历ID
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 检查是否已经添加了日程账户，如果没有添加先添加一个日程账户，然后于查询并返回该账户ID，如果失败则直接返回-1
     */
    public int getOrCreateCalendarId() {
        // A non-negative id is used directly; only a failed query leads to creating a calendar and
        // querying once more, so a second failure still yields -1.
        int calendarId = queryCalendarId();
        if (calendarId >= 0) {
            //获取账户ID成功直接返回
            return calendarId;
        } else {
            //没有添加日程账户，先执行添加账户操作
            if (insertCalendar() >= 0) {
                //再次查询
                return queryCalendarId();
            }
            return -1;
        }
    }

    /**
     * 从日程账户数据库中查询账户ID
     */
    private int queryCalendarId() {
        // Rows are sorted by access level ascending and the first row's _ID is taken, so when
        // several calendars exist the one with the lowest access level value wins.
        Cursor cursor = activity.getContentResolver().query(Uri.parse(calendarsUri), null, null, null
                , CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " ASC ");

        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }

        // Stays -1 when the cursor has no rows.
        int calendarId = -1;

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                calendarId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendarId;
    }

    /**
     * 向日程库中插入一个事件，并返回改事件的ID
     */
    private int insertEvent() {
        // Any exception inside is caught and turned into -11, apart from the -1 returned for a
        // denied permission or a failed insert.
        try {
            if (!com.yanzhenjie.permission.AndPermission.hasPermission(activity, Permission.CALENDAR)) {
                return -1;
            }
            ContentValues values = buildEventValues();

            //插入事件
            Uri result = activity.getContentResolver().insert(Uri.parse(eventsUri), values);
            if (result == null) {
                return -1;
            }

            /* 保存事件ID */
            long id = ContentUris.parseId(result);

            /*插入事件提醒*/
            ContentValues reminders = new ContentValues();
            // The reminder is tied to the new event's id and fires as an alert 120 minutes before
            // the event starts.
            reminders.put(CalendarContract.Reminders.EVENT_ID, id);
            reminders.put(CalendarContract.Reminders.MINUTES, 120);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            Uri reminderUri = activity.getContentResolver().insert(Uri.parse(remindersUri), reminders);
            // If the reminder insert fails, -1 is returned even though the event row has already
            // been written.
            if (reminderUri == null) {
                return -1;
            }

            // The long row id is narrowed to int for the return value.
            int resultId = (int) ContentUris.parseId(result);
            // Opens the new event in the calendar app with begin and end extras; any result
            // reaches the activity under the request code from ApiUrlBuilder.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(ContentUris.withAppendedId(Events.CONTENT_URI, ContentUris.parseId(result)))
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            activity.startActivityForResult(intent, ApiUrlBuilder.calendarSettingsRequestCode);
            return resultId;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return -11;
        }
    }

    /**
     * Scans every event row and returns true at the first one whose description and title both
     * equal the current fields; returns false without permission or when the query yields no
     * cursor.
     */
    public boolean hasEvent() {
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(activity, Permission.CALENDAR)) {
            return false;
        }
        boolean hasEvent = false;
        final Cursor cursor = activity.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String temp = cursor.getString(cursor.getColumnIndex(Events.DESCRIPTION));
                    if (description.equals(temp)) {
                        String title = cursor.getString(cursor.getColumnIndex(Events.TITLE));
                        if (this.title.equals(title)) {
                            hasEvent = true;
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return hasEvent;
    }

    /**
     * 构造ContentValues
     */
    private ContentValues buildEventValues() {
        // Built on each insert, so getOrCreateCalendarId may create a calendar as a side effect
        // here.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, getOrCreateCalendarId());
        values.put(CalendarContract.Events.DTSTART, beginTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.HAS_ALARM, 1);//是否有提醒闹钟
        // The event zone is fixed, independent of the device zone used for the calendar.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        return values;
    }

    /**
     * Fills the event fields from the keys title, start_time, end_time, remark and address,
     * parsing both times with the pattern yyyy-MM-dd HH:mm:ss; optString gives an empty string for
     * absent keys. The passed callback, not this object, is registered before the permission
     * request with code 2311, so the caller decides what runs on the result.
     */
    public void parseEventAndRequest(JSONObject object, PermissionHelper.PermissionCallback callback) {
        title = object.optString("title");
        beginTime = CommonUtils.parseTime("yyyy-MM-dd HH:mm:ss", object.optString("start_time"));
        endTime = CommonUtils.parseTime("yyyy-MM-dd HH:mm:ss", object.optString("end_time"));
        description = object.optString("remark");
        location = object.optString("address");
        PermissionHelper.getInstance().setCallback(callback);
        PermissionHelper.getInstance().requestPermission(activity, 2311);
    }

}
