/*
 * Loads remote images into ImageViews in two ways. The display methods pass the URL to Glide with
 * a placeholder and an optional rounded-corner or circle transform. The load methods go through
 * loadImageInternal, which tries a memory cache, then a file in the image directory, then a Volley
 * request, and stores a network result in both caches. applyBitmap then sets the view and calls
 * the callback, optionally only while the view's tag still equals the URL. getInstance creates the
 * shared memory cache, so the loader must be obtained through it before loading.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.lorrera.callback.GlobalHolder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader manager (Glide and Volley)
 */
public class ImageLoader {

    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * A holder class whose INSTANCE is created on first access from getInstance.
     */
    private static class SingletonHolder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

    private ImageLoader() {
    }

    /**
     * Shared by all callers and keyed by getFileName of the URL, so the memory entry and the disk
     * file for a URL use the same name.
     */
    private static BitmapMemoryCache imageCache;

    public synchronized static ImageLoader getInstance() {
        // Created under the method's lock on the first call; loadImageInternal relies on
        // getInstance having run before it.
        if (imageCache == null) {
            imageCache = new BitmapMemoryCache();
        }
        return SingletonHolder.INSTANCE;
    }

    public void display(Context context, String url, ImageView target, int placeholder) {
        displayWithTransform(context, url, target, placeholder, null);
    }

    public void displayWithError(Context context, String url, ImageView target, int placeholderError, int corner) {
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(corner));
        displayWithTransform(context, url, target, placeholderError, options);
    }

    public void displayCircle(Context context, String url, ImageView target, int placeholderError) {
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        displayWithTransform(context, url, target, placeholderError, options);
    }

    /**
     * display img url
     */
    public void displayWithTransform(Context context, String url, ImageView target, int placeholderError, com.bumptech.glide.request.RequestOptions options) {
        // Glide rejects a destroyed Activity, so loads for a finishing or destroyed one are
        // dropped without touching the view.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        com.bumptech.glide.RequestBuilder<Drawable> d = (com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context)
                .load(normalizeUrl(url))
                .placeholder(placeholderError);
        if (options != null) {
            d = d.apply(options);
        }
        d.into(target);
    }

    /**
     * 加载图片
     */
    public void loadImage(final Activity activity,
                          String url,
                          final ImageView image,
                          final int placeHolderId) {
        loadImageInternal(activity, url, image, placeHolderId, null, false, true);
    }

    /**
     * 获取图片（不布置view）
     */
    public void loadBitmap(final Activity activity,
                           String url,
                           BitmapCallback loadedCallback) {
        loadImageInternal(activity, url, null, -1, loadedCallback, false, true);
    }

    /**
     * 加载图片并回调
     *
     * @param tagBinding 为true时，仅当ImageView的tag与url一致才设置图片
     */
    public void loadImageWithCallback(final Activity activity,
                                      String url,
                                      final ImageView image,
                                      BitmapCallback loadedCallback,
                                      boolean tagBinding) {
        loadImageInternal(activity, url, image, -1, loadedCallback, tagBinding, true);
    }

    public void loadImageWithCallbackFlags(final Activity activity,
                                           String url,
                                           final ImageView image,
                                           BitmapCallback loadedCallback,
                                           boolean tagBinding,
                                           boolean isLoadCache) {
        // The last flag reaches loadImageInternal as sample, which is passed to decodeSampled for
        // the disk read; it does not switch the memory cache on or off.
        loadImageInternal(activity, url, image, -1, loadedCallback, tagBinding, isLoadCache);
    }

    /**
     * 加载图片
     *
     * @param url             远程图片URL
     * @param image           填充图片的对象
     * @param placeHolderId   在获取图片失败后，默认显示的图片ID
     * @param addCurrentCache 为true时，仅当ImageView的tag与url一致才设置图片
     */
    public void loadImageCached(final Activity activity,
                                String url,
                                final ImageView image,
                                final int placeHolderId,
                                boolean addCurrentCache) {
        loadImageInternal(activity, url, image, placeHolderId, null, addCurrentCache, true);
    }

    /**
     * 获取图片：依次从内存缓存、本地文件、网络获取
     */
    public void loadImageInternal(final Activity activity,
                                  final String resumeLink,
                                  final ImageView image,
                                  final int placeHolderId,
                                  final BitmapCallback loadedCallback,
                                  final boolean addCurrentCache,
                                  final boolean sample) {
        try {
            if (activity == null || TextUtils.isEmpty(resumeLink)) {
                return;
            }
            final String url = normalizeUrl(resumeLink);
            Bitmap bitmap = null;
            String fileName = getFileName(url);
            String cacheName = fileName;
            // The temp photo path is never looked up in memory, so it is always decoded from disk
            // or fetched over the network; a decoded result is still stored in the cache.
            if (!url.equals(PhotoPicker.tempImagePath)) {
                bitmap = imageCache.getBitmap(cacheName);
            }
            // On a memory miss the file is decoded at the view's current size; a view with no
            // layout yet reports 0 × 0, the same as no view at all.
            if (null == bitmap) {
                //本地获取
                bitmap = ImageFileUtils.decodeSampled(activity, AppPaths.imageDir + "/" + fileName, image == null ? 0 : image.getWidth(), null == image ? 0 : image.getHeight(), sample);
                if (bitmap != null) {
                    imageCache.putBitmap(cacheName, bitmap);
                    applyBitmap(image, addCurrentCache, loadedCallback, url, bitmap, placeHolderId);
                    return;
                }
                // 网络获取
                int[] size = computeTargetSize(image, activity);
                fetchBitmapFromNetwork(url, image, placeHolderId, size, loadedCallback, addCurrentCache);
            } else {
                applyBitmap(image, addCurrentCache, loadedCallback, url, bitmap, placeHolderId);
            }
        } catch (Exception err) {
            // Any exception is swallowed here, so a failure at this point neither sets the
            // placeholder nor calls the callback.
            err.getLocalizedMessage();
        }
    }

    // ==================== 辅助方法 ====================

    private int[] computeTargetSize(ImageView image, Activity activity) {
        // Returns the largest decode size for the network request. This is 1.5 times the view's
        // measured size, so 200 × 100 becomes 300 × 150, or the full screen size when there is no
        // view or either side is 0.
        int[] result = {0, 0};
        if (activity == null) return result;

        int width = image == null ? 0 : image.getWidth();
        int height = image == null ? 0 : image.getHeight();
        DisplayMetrics displayMetrics = CommonUtils.getDisplayMetrics(activity);
        if (width == 0 || height == 0) {
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        } else {
            height = (int) (height * 1.5);
            width = (int) (width * 1.5);
        }
        result[0] = width;
        result[1] = height;
        return result;
    }

    private void fetchBitmapFromNetwork(final String url,
                                        final ImageView image,
                                        final int placeHolderId,
                                        int[] size,
                                        final BitmapCallback loadedCallback,
                                        final boolean addCurrentCache) {
        // On success the bitmap goes to memory and to a file named by getFileName, so the next
        // call finds it without the network. It is decoded as RGB_565, which uses two bytes per
        // pixel and has no alpha.
        com.android.volley.toolbox.ImageRequest imageRequest = new com.android.volley.toolbox.ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String resumeLink = getFileName(url);
                imageCache.putBitmap(resumeLink, response);
                ImageFileUtils.saveBitmap(response, AppPaths.imageDir + "/" + resumeLink);
                applyBitmap(image, addCurrentCache, loadedCallback, url, response, placeHolderId);
            }
        }, size[0], size[1], Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                applyBitmap(image, addCurrentCache, loadedCallback, url, null, placeHolderId);
            }
        });
        GlobalHolder.getImageQueue().add(imageRequest);
    }

    /**
     * A match needs a non-null view and a tag whose text equals the url; an empty url never
     * matches.
     */
    private boolean isTagMatch(ImageView iv, String url) {
        if (iv == null || TextUtils.isEmpty(url)) return false;
        if (iv.getTag() != null && iv.getTag().toString().equals(url)) {
            return true;
        }
        return false;
    }

    /**
     * Delivers a result. With addCurrentCache set, only a view whose tag still equals the url gets
     * the placeholder or the bitmap, and only then is the callback called. Without it, the
     * placeholder is set when its id is positive, and the callback always runs, with null on
     * failure.
     */
    private void applyBitmap(final ImageView image,
                             boolean addCurrentCache,
                             BitmapCallback loadedCallback,
                             String url,
                             Bitmap bitmap,
                             int placeHolderId) {
        if (bitmap == null) {
            if (addCurrentCache) {
                boolean tagMatch = isTagMatch(image, url);
                if (tagMatch) {
                    if (placeHolderId > 0) {
                        image.setImageResource(placeHolderId);
                    }
                    if (loadedCallback != null) {
                        loadedCallback.onLoaded(null);
                    }
                }
            } else {
                if (image != null && placeHolderId > 0) {
                    image.setImageResource(placeHolderId);
                }
                if (loadedCallback != null) {
                    loadedCallback.onLoaded(null);
                }
            }
        } else {
            // With tag binding, a success for a view now bound to another url leaves the view
            // untouched and sends no callback, so a recycled view keeps its current image.
            if (addCurrentCache) {
                boolean tagMatch = isTagMatch(image, url);
                if (tagMatch) {
                    image.setImageBitmap(bitmap);
                    if (loadedCallback != null) {
                        loadedCallback.onLoaded(bitmap);
                    }
                }
            } else {
                // Here the callback runs before the bitmap is set on the view.
                if (loadedCallback != null) {
                    loadedCallback.onLoaded(bitmap);
                }
                if (image != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        }
    }

    public static String getFileName(String resumeLink) {
        if (!TextUtils.isEmpty(resumeLink)) {
            int length = resumeLink.length();
            if (length < 15) return resumeLink;
            String fileName = resumeLink.substring(resumeLink.lastIndexOf("/") + 1, resumeLink.length());
            if (fileName.length() < 8) {
                // 文件名过短时，去掉前8个字符后整体作为文件名
                fileName = resumeLink.substring(8, length);
            }
            return fileName;
        }
        return "";
    }

    /**
     * 异步加载图片
     *
     * @param imageView       imageView
     * @param url             图片url
     * @param defaultImageRid 默认图片resId
     */
    public void bindImage(final Activity activity,
                          final ImageView imageView,
                          String url,
                          int defaultImageRid) {
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag makes any earlier load still in flight for this view fail the tag
            // check, so it cannot replace the default image.
            imageView.setTag("");
            imageView.setImageResource(defaultImageRid);
        } else {
            // The tag is set before loading so that the tag-bound check in applyBitmap accepts
            // this url.
            imageView.setTag(url);
            getInstance().loadImageCached(activity, url, imageView, defaultImageRid, true);
        }
    }

    /**
     * Returns the url unchanged. Both the display and load paths pass through it, so changing it
     * changes request urls and cache keys together.
     */
    private String normalizeUrl(String url) {
        return url;
    }

    /**
     * Receives the loaded bitmap, or null when the load failed.
     */
    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }
}
