/*
 * Shows one image with pinch zoom. The small URL loads first; once it arrives, the large URL, if
 * there is one, loads once into the same ImageView while a progress bar shows. Tapping the photo
 * finishes the host activity, and onResume switches to full screen with a black status bar.
 */
package com.app.lorrera.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.app.lorrera.R;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtils;
import com.gyf.barlibrary.ImmersionBar;

public class LookAtTheBigPictureFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "smallImageUrl";
    private static final String ARG_PARAM2 = "bigImageUrl";

    private String smallImageUrl;
    private String bigImageUrl;
    /**
     * Set before the large request, so the large image's own callback takes the else branch. The
     * flag stays set for the fragment's lifetime.
     */
    private boolean bigImageLoaded = false;

    private View rootView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoAttacher;

    public static LookAtTheBigPictureFragment newInstance(String smallImageUrl, String bigImageUrl) {
        LookAtTheBigPictureFragment fragment = new LookAtTheBigPictureFragment();
        // URLs travel in the arguments Bundle so they survive fragment recreation; onCreate reads
        // them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, smallImageUrl);
        args.putString(ARG_PARAM2, bigImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smallImageUrl = getArguments().getString(ARG_PARAM1);
            bigImageUrl = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across onCreateView calls, but loadImage runs on
        // every call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_look_big_picture, container, false);
            imageView = rootView.findViewById(R.id.iv_image);
            progressBar = rootView.findViewById(R.id.progressBar);
        }
        loadImage(smallImageUrl);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each call loads one URL. The small image's callback chains a second call for the large
     * image, so at most two loads run per onCreateView.
     */
    private void loadImage(String imageUrl) {
        ImageLoader.getInstance().loadBitmap(getActivity(), imageUrl, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // A new PhotoViewAttacher is created for each bitmap, and the tap listener is
                    // attached to it again.
                    if (photoAttacher == null) {
                        photoAttacher = new PhotoViewAttacher(imageView);
                    } else {
                        photoAttacher = null;
                        photoAttacher = new PhotoViewAttacher(imageView);
                    }
                    photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    // Example: the small image arrives while bigUrl is non-empty, so the flag is
                    // set, the spinner shows and the large image loads. When it arrives, the flag
                    // is already true, so the spinner is hidden.
                    if (!TextUtils.isEmpty(bigImageUrl) && !bigImageLoaded) {
                        bigImageLoaded = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage(bigImageUrl);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A null bitmap hides the spinner and shows a failure toast; the ImageView
                    // keeps whatever it showed before.
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showToast("下载图片失败");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so full screen stays in force after returning to this page.
        ImmersionBar.with(this).fullScreen(true).statusBarColor(R.color.color_000000).init();
    }
}
