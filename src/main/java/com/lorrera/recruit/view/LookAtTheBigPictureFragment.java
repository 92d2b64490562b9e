/*
 * One pager page that shows a small image first and then swaps in the large one. newInstance
 * stores both URLs as arguments, and onCreate reads them back. onCreateView inflates the layout
 * once and starts the small-image load unless the large load is already under way. Each successful
 * load re-attaches a PhotoViewAttacher for zoom and tap-to-close, and the first success starts the
 * single large-image load when a large URL exists.
 */
package com.lorrera.recruit.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.lorrera.recruit.R;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;

public class LookAtTheBigPictureFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so a recreated page view reuses the same inflated layout and
     * whatever image it already holds.
     */
    private View rootView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher attacher;
    private String smallImageUrl;
    private String bigImageUrl;
    /**
     * Set just before the large load starts. After that, neither onCreateView nor a later callback
     * starts another load.
     */
    private boolean bigLoadStarted = false;

    public static LookAtTheBigPictureFragment newInstance(String smallImageUrl, String bigImageUrl) {
        LookAtTheBigPictureFragment fragment = new LookAtTheBigPictureFragment();
        Bundle args = new Bundle();
        args.putString("smallImageUrl", smallImageUrl);
        args.putString("bigImageUrl", bigImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            smallImageUrl = getArguments().getString("smallImageUrl");
            bigImageUrl = getArguments().getString("bigImageUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_show_big_image, container, false);
            imageView = (ImageView) rootView.findViewById(R.id.iv_image);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }

        if (!bigLoadStarted) {
            showErrorMessage(smallImageUrl);
        }

        return rootView;
    }

    // 先加载小图，成功后再加载大图
    private void showErrorMessage(String imageUrl) {
        // Called first with the small URL and at most once more with the large URL; the callback
        // decides what happens next.
        ImageLoader.getInstance().loadBitmap(getActivity(), imageUrl, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // A new attacher is built after every bitmap so zoom and tap apply to the
                    // image just set; the earlier reference is simply replaced.
                    if (attacher == null) {
                        attacher = new PhotoViewAttacher(imageView);
                    } else {
                        attacher = null;
                        attacher = new PhotoViewAttacher(imageView);
                    }
                    attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            // getActivity is null once the fragment is detached, so a tap finishes
                            // the host only while one exists.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });

                    // The small image's callback starts the large load with the progress bar
                    // visible. The large image's callback lands in the else branch and hides the
                    // bar. With no large URL the bar is hidden at once.
                    if (!TextUtils.isEmpty(bigImageUrl) && !bigLoadStarted) {
                        bigLoadStarted = true;
                        progressBar.setVisibility(View.VISIBLE);
                        showErrorMessage(bigImageUrl);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A failed load, small or large, hides the bar and shows a toast; after a
                    // failed large load the small image stays on screen.
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showToast("下载图片失败");
                }
            }
        });
    }
}
