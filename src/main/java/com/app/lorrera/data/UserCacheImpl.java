/*
 * Caches the signed-in user's raw resume response in a local database through UserDao, keyed by
 * the current user id. Saves run only when a login token exists and the response is non-empty.
 * They insert or update, depending on whether a row for that id already exists. setDao has to be
 * called before the other methods. Every method catches its own exceptions, so a failure ends the
 * call quietly and returns null or false where a value is expected.
 */
package com.app.lorrera.data;

import android.text.TextUtils;

import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.database.UserDao;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

import org.json.JSONObject;

public class UserCacheImpl implements ResumeCache{

    private UserDao dao;

    public void setDao(UserDao dao) {
        this.dao = dao;
    }

    @Override
    public void saveResume(String response) {
        String userId = CommonUtils.getUserId();
        if (TextUtils.isEmpty(UserPrefs.getToken()) || TextUtils.isEmpty(response)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("data");
            // The photo is read from data.basic.photo_display. If any of these keys is missing,
            // getJSONObject or getString throws and nothing is stored.
            JSONObject basic = data.getJSONObject("basic");
            String photo = basic.getString("photo_display");
            // An existing row gets both the photo and the raw response refreshed. A missing row is
            // created with the same two values.
            CacheEntry cacheEntry = dao.findById(userId);
            if (cacheEntry != null){
                cacheEntry.setPhoto(photo);
                cacheEntry.setRawData(response);
                dao.update(cacheEntry);
            }else {
                CacheEntry entry = new CacheEntry();
                entry.setId(userId);
                entry.setPhoto(photo);
                entry.setRawData(response);
                dao.insert(entry);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public CacheEntry getEntry(String userId) {
        CacheEntry entry = null;
        try {
            // An empty or null id skips the lookup and yields null. Other ids are trimmed before
            // the search.
            if (!TextUtils.isEmpty(userId)){
                entry= dao.findById(userId.trim());
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return entry;
    }

    @Override
    public void save(String response) {
        try {

            String userId = CommonUtils.getUserId();
            if (TextUtils.isEmpty(UserPrefs.getToken()) || TextUtils.isEmpty(response)){
                return;
            }
            CacheEntry cacheEntry = dao.findById(userId);
            if (cacheEntry != null){
                cacheEntry.setRawData(response);
                dao.update(cacheEntry);
            }else {
                CacheEntry entry = new CacheEntry();
                entry.setId(userId);
                entry.setRawData(response);
                dao.insert(entry);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public boolean update(CacheEntry entry) {
        try {
            // Returns the dao's result, or false if the dao throws.
            return dao.update(entry);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }
}
