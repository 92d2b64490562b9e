/*
 * Keeps one process-wide SQLite database, "lorrera.db" at schema version 8, whose table statements
 * are read from the res/xml/sql resource. getWritableDb lazily builds the helper from AppContext
 * and caches the open database. SQLiteOpenHelper then calls onCreate on a new file, which parses
 * the XML and runs each create statement, or onUpgrade on an older version, which drops the listed
 * tables and rebuilds through onCreate. Parsed statements sit in static lists that are cleared at
 * the end of each onCreate.
 */
package com.app.lorrera.database;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.lorrera.R;
import com.app.lorrera.callback.AppContext;
import com.app.lorrera.callback.UpgradeSqlInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = "com.app.lorrera.a.b";

    private static DatabaseHelper helper;
    private static SQLiteDatabase database;
    /**
     * parseSqlXml fills this from scp_sql elements, and onCreate empties it when done, so it holds
     * statements only during one creation pass.
     */
    private static final List<String> scpSqlList = new ArrayList<>();

    /**
     * Holds each upgrade_sql_info element with its oldVersion and newVersion attributes (each
     * defaulting to 1) and the upgrade_sql statements nested in it.
     */
    private static final List<UpgradeSqlInfo> upgradeSqlInfoList = new ArrayList<>();



    /**
     * Synchronized so that concurrent first calls create exactly one helper and one database;
     * every later call returns the cached instance.
     */
    public static synchronized SQLiteDatabase getWritableDb(){
        Context context =AppContext.getContext() ;
        if(helper==null){
            helper=new DatabaseHelper(context);
        }
        if(database ==null){
            database=helper.getWritableDatabase();
        }
        return database;
    }

    public DatabaseHelper(Context context) {
        // Raising this version makes existing installs go through onUpgrade, which drops and
        // recreates the tables, so their stored rows are lost.
        super(context, "lorrera.db", null, 8);
    }

    /**
     * 读取 res/xml/sql 中的建表语句和升级语句
     */
    private void parseSqlXml(Context context) throws XmlPullParserException, IOException {
        XmlResourceParser parser = context.getResources().getXml(R.xml.sql);
        UpgradeSqlInfo sqlInfo = null;
        // Walks the parser one event at a time. nextText on scp_sql and upgrade_sql reads the
        // element's text and leaves the parser on its end tag, which the next() at the bottom then
        // moves past.
        while (parser.getEventType()!= XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType()== XmlPullParser.START_TAG){
                String name = parser.getName();
                if ("scp_sql".equals(name)) {
                    String text = parser.nextText();
                    scpSqlList.add(text);
                }else if("upgrade_sql_info".equals(name)){
                    int oldVersion=parser.getAttributeIntValue(null,"oldVersion",1);
                    int newVersion=parser.getAttributeIntValue(null,"newVersion",1);
                    sqlInfo=new UpgradeSqlInfo();
                    sqlInfo.setOldVersion(oldVersion);
                    sqlInfo.setNewVersion(newVersion);
                    upgradeSqlInfoList.add(sqlInfo);
                }else if("upgrade_sql".equals(name)){
                    String text = parser.nextText();
                    sqlInfo.getSqlList().add(text);
                }
            }else if(parser.getEventType()== XmlPullParser.END_TAG){
                if("upgrade_sql_info".equals(parser.getName())){
                    sqlInfo=null;
                }
            }
            parser.next();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Parse errors are swallowed, and any statements collected before the error still run
        // below.
        try {
            parseSqlXml(AppContext.getContext());
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        for(String sql:scpSqlList){
            db.execSQL(sql);
        }
        // The lists are static and parsing only appends, so clearing them stops a second onCreate
        // in the same process, such as one from onUpgrade, from running statements twice.
        scpSqlList.clear();
        upgradeSqlInfoList.clear();
    }

    @Override
    public  void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //删除所有旧表后重新建表
        dropOldTables(db);
        // Both version numbers are ignored: every upgrade drops the listed tables and re-parses
        // the XML to build them again.
        onCreate(db);

    }

    /**
     * Only the tables named here are dropped on upgrade; any other table is kept.
     */
    private void dropOldTables(SQLiteDatabase database) {
        database.execSQL("drop table if exists "+"tb_userinfo");
        database.execSQL("drop table if exists "+"tb_interactioninfo");
        database.execSQL("drop table if exists "+"tb_recomendjob");
        database.execSQL("drop table if exists "+"tb_attentioninfo");
        database.execSQL("drop table if exists "+"tb_subscribe");
        database.execSQL("drop table if exists "+"tb_nearwork");
        database.execSQL("drop table if exists "+"tb_cachedata");
        database.execSQL("drop table if exists "+"tb_personimage");
        database.execSQL("drop table if exists "+"tb_blue_nearwork");



    }
}
