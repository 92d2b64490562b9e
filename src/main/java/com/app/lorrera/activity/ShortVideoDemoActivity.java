/*
 * Shows up to six example short videos from the "video_examples" endpoint and plays the one the
 * user taps. bindExamples loads each entry's "img" into the fixed thumbnail at the same index and
 * appends its "url" to videoUrls, so tile n plays videoUrls[n] through playVideo. The record
 * button is shown only while the stored first-entry flag is false, and every visit sets the flag,
 * so the button appears once. Pressing it returns to ShortVideoActivity and closes this screen.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoDemoActivity extends BaseActivity {
    private Button recordButton;

    private LinearLayout contentLayout;
    /**
     * URLs in response order; each position matches the tile index handled in onClick.
     */
    private List<String> videoUrls = new ArrayList<>();
    private ImageView firstThumb, secondThumb, thirdThumb, fourthThumb, fifthThumb, sixthThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_demo);
        initViews();
        loadExamples();
    }

    private void initViews() {
        initTitleBar();
        setTitle("案例展示");
        initLoadingViews();
        initLoadingFailViews();

        firstThumb = (ImageView) findView(R.id.iv_firstVideoDemo);
        secondThumb = (ImageView) findView(R.id.iv_secondVideoDemo);
        thirdThumb = (ImageView) findView(R.id.iv_thirdVideoDemo);
        fourthThumb = (ImageView) findView(R.id.iv_fourthVideoDemo);
        fifthThumb = (ImageView) findView(R.id.iv_fiveVideoDemo);
        sixthThumb = (ImageView) findView(R.id.iv_sixVideoDemo);
        contentLayout = (LinearLayout) findView(R.id.ll_haveData);

        this.findView(R.id.rl_firstVideoDemo).setOnClickListener(this);
        this.findView(R.id.rl_secondVideoDemo).setOnClickListener(this);
        this.findView(R.id.rl_thirdVideoDemo).setOnClickListener(this);
        this.findView(R.id.rl_fourthVideoDemo).setOnClickListener(this);
        this.findView(R.id.rl_fiveVideoDemo).setOnClickListener(this);
        this.findView(R.id.rl_sixVideoDemo).setOnClickListener(this);


        recordButton = (Button) findView(R.id.btn_recordVideo);
        recordButton.setOnClickListener(this);

        // The flag is read before it is set to true, so the first visit sees false and shows the
        // button, and every later visit hides it.
        boolean flag = UserPrefs.getFirstEnterShotVideoFlag();
        recordButton.setVisibility(flag ? View.GONE : View.VISIBLE);
        UserPrefs.setFirstEnterShotVideoFlag(true);
    }

    private void loadExamples() {
        // State 1 shows the loading view and, through the override below, hides contentLayout.
        showLoadingState(1, "加载中...");
        NetWorkRequest.request(this, "video_examples", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        ShortVideoDemoActivity.this.showLoadingStateOnly(2);
                        bindExamples(object.optJSONArray("data"));
                    } else {
                        // On an unsuccessful response the server's msg is shown in the failure
                        // state, and onLoadingFailClick retries from there.
                        showLoadingState(3, object.optString("msg"));
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }


    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // The six tiles are visible only in state 2; the loading and failure states hide them.
        contentLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_recordVideo:
                Intent intent = new Intent(this, ShortVideoActivity.class);
                // REORDER_TO_FRONT brings an existing ShortVideoActivity in the task forward
                // instead of creating another, and finishing this screen leaves it on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                this.finish();
                break;

            case R.id.rl_firstVideoDemo:
                playVideo(0);
                break;

            case R.id.rl_secondVideoDemo:
                playVideo(1);
                break;

            case R.id.rl_thirdVideoDemo:
                playVideo(2);
                break;

            case R.id.rl_fourthVideoDemo:
                playVideo(3);
                break;

            case R.id.rl_fiveVideoDemo:
                playVideo(4);
                break;

            case R.id.rl_sixVideoDemo:
                playVideo(5);
                break;

            default:
                break;
        }
    }


    private void playVideo(int index) {
        // Tiles beyond the number of returned entries do nothing: with four entries, taps on the
        // fifth and sixth tiles are ignored.
        if (index < videoUrls.size()) {
            CommonUtils.startActivity(this, PLVideoTextureActivity.class, "videoUrl", videoUrls.get(index));
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        loadExamples();
    }

    private void bindExamples(JSONArray array) {
        // Cleared so that binding again replaces the URL list instead of extending it.
        videoUrls.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String url = object.optString("url");
            String img = object.optString("img");
            // Only indexes 0 to 5 have a thumbnail view; a seventh entry gets no image, and
            // although its url is still appended, no tile can reach it.
            switch (i) {
                case 0:
                    ImageLoader.getInstance().loadImage(this, img, firstThumb, R.mipmap.vdio_img);
                    break;
                case 1:
                    ImageLoader.getInstance().loadImage(this, img, secondThumb, R.mipmap.vdio_img);
                    break;
                case 2:
                    ImageLoader.getInstance().loadImage(this, img, thirdThumb, R.mipmap.vdio_img);
                    break;
                case 3:
                    ImageLoader.getInstance().loadImage(this, img, fourthThumb, R.mipmap.vdio_img);
                    break;
                case 4:
                    ImageLoader.getInstance().loadImage(this, img, fifthThumb, R.mipmap.vdio_img);
                    break;
                case 5:
                    ImageLoader.getInstance().loadImage(this, img, sixthThumb, R.mipmap.vdio_img);
                    break;
            }

            // Appended for every entry, so videoUrls stays aligned with the tile index even when
            // an image is empty.
            videoUrls.add(url);
        }
    }

}
