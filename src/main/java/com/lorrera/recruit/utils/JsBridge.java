/*
 * Methods exposed to web pages through JavascriptInterface. Each one reaches the page through the
 * static X5WebViewActivity.instance and either stores values in its static fields, posts UI work,
 * or finishes it with a result. publishSuccess and posterEdited put the page's JSON strings
 * unparsed into Intent extras, so the opener reads them in its result handling.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;

/**
 * The native methods the recruiter's web pages call ("AndroidLocalInstance"). The pages call on the JavaBridge thread; UI work
 * moves to the main thread.
 */
public class JsBridge {

    /**
     * Back
     */
    @JavascriptInterface
    public void commonReturn() {
        // Finishes whatever activity the static instance field holds at that moment.
        X5WebViewActivity.instance.finish();
    }

    /**
     * Picks a picture to upload: uploadPath is the upload address, uploadKey the upload type ("1" goes to the picture server),
     * isPoster a poster picture
     */
    @JavascriptInterface
    public void uploadPictures(String uploadPath, String uploadKey, boolean isPoster) {
        // The three values go into static fields of X5WebViewActivity before the chooser is shown.
        X5WebViewActivity.uploadPath = uploadPath;
        X5WebViewActivity.uploadKey = uploadKey;
        X5WebViewActivity.isUploadPoster = isPoster;
        X5WebViewActivity activity = X5WebViewActivity.instance;
        activity.runOnUiThread(() -> PhotoPicker.getInstance().showPhotoChooser(activity));
    }

    /**
     * A job was published; shareArray holds the names of the jobs that can be shared (a JSON array)
     */
    @JavascriptInterface
    public void publishSuccess(String shareArray) {
        Intent intent = new Intent();
        // The result value "1" and the shareArray string are the extras handed back to the opener.
        intent.putExtra("result", "1");
        intent.putExtra("shareArray", shareArray);
        finishWithResult(intent);
    }

    /**
     * The poster was edited; posterArray holds the new poster pictures' addresses (a JSON array)
     */
    @JavascriptInterface
    public void posterEdited(String posterArray) {
        Intent intent = new Intent();
        intent.putExtra("posterArray", posterArray);
        finishWithResult(intent);
    }

    /**
     * The company account accountId was bound: it is kept as the login's account id, and the binding page closes with a
     * result, on which the page that opened it (home, my centre) reloads the company; the result code is the one its
     * opener gave (my centre: 1426), else RESULT_OK; when no page waits for a result (resume lists, who viewed me), the
     * login runs again to check the identity
     */
    @JavascriptInterface
    public void bindCompanySuccess(String accountId) {
        // The account id is saved before any navigation, so the login started below already sees
        // it.
        UserPrefs.setAccountId(accountId);
        X5WebViewActivity activity = X5WebViewActivity.instance;
        // Having no calling activity means no page waits for a result, so login is started
        // instead.
        if (activity.getCallingActivity() == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class)
                    .putExtra("BindCompanyAccount", BindCompanyAccountDialog.class.getSimpleName()));
        }
        activity.setResult(activity.getIntent().getIntExtra("resultCode", Activity.RESULT_OK));
        activity.finish();
    }

    /**
     * WeChat pay; url is the address that gives the payment parameters
     */
    @JavascriptInterface
    public void weixinPay(String url) {
        X5WebViewActivity activity = X5WebViewActivity.instance;
        activity.runOnUiThread(() -> activity.showErrorMessage(url));
    }

    /**
     * Shared by publishSuccess and posterEdited; the result code is always RESULT_OK, carrying the
     * caller's extras.
     */
    private void finishWithResult(Intent intent) {
        X5WebViewActivity activity = X5WebViewActivity.instance;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
