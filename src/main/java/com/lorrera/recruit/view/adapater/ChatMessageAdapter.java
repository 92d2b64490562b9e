/*
 * Renders a chat conversation as a multi-type list, turning each MultiItem wrapping an IMMessage
 * into one of six registered row layouts. bindItem reads the item type and dispatches to a binder
 * for plain text, voice and image messages, interview invites, interview-result requests or resume
 * cards. Timestamps, resume details and detail screens come from the shared ChatPresenter, while
 * head URLs and the last-read time are pushed in through setters before rows bind. A header view
 * doubles as the pull-up history loader, and its state follows the up-fetch overrides and
 * showLoadFailed.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.message.MultiItem;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.utils.AuditionUtils;
import com.lorrera.recruit.utils.ColorClickableSpan;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.ChatCommonPhrasesActivity;
import com.lorrera.recruit.view.InterviewNoteDetailActivity;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;
import com.app.lorrera.widget.TextHighlighter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天消息的列表适配器
 */

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter {
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private UpFetchListener upFetchListener;
    private View loadMoreView;
    private Activity context;
    private ChatPresenter dataCache;
    /**
     * Messages at or before this time count as read even without a remote read receipt; while it
     * stays 0, only isRemoteRead marks a message read.
     */
    private long lastReadTime = 0;
    private String remoteHeadUrl = "";
    private String selfHeadUrl = "";

    /**
     * Half the text view's size in sp, recomputed on every text bind and passed to the
     * highlighter.
     */
    private int contentTextHalfSize = 0;
    private InterviewReplyListener replyListener;


    /**
     * Every item in the data list must be a MultiItem of IMMessage, or this cast fails when the
     * row binds.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItem<IMMessage>) item);
    }

    /**
     * Layouts are keyed by item type: 1 and 2 are plain left and right rows, 3 and 4 interview
     * rows, 5 the resume card and 6 a right row with the greeting-settings link. initLoadMoreView
     * must run here, because the up-fetch overrides use the header views without null checks.
     */
    public ChatMessageAdapter(Activity context, List<MultiItem<IMMessage>> data, ChatPresenter dataCache) {
        super(data);
        this.context = context;
        this.dataCache = dataCache;
        addItemType(1, R.layout.enp_chatting_item_left);
        addItemType(2, R.layout.enp_chatting_item_right);
        addItemType(3, R.layout.enp_chatting_item_interview_right);
        addItemType(4, R.layout.enp_chatting_item_interview_left);
        addItemType(5, R.layout.enp_chatting_item_resume);
        addItemType(6, R.layout.enp_chatting_item_right_auto_chat);


        initLoadMoreView();
    }

    public void setHeadUrls(String remoteHeadUrl, String selfHeadUrl) {
        this.remoteHeadUrl = remoteHeadUrl;
        this.selfHeadUrl = selfHeadUrl;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * AuditionUtils builds the MultiItem, so it decides the item type and therefore which layout
     * and binder the message gets.
     */
    public void addMessage(IMMessage chatMessage) {
        addData(AuditionUtils.getInstance().createItem(chatMessage));
    }


    public void addMessageAt(int position, IMMessage chatMessage) {
        addData(position, AuditionUtils.getInstance().createItem(chatMessage));
    }

    /**
     * The position indexes the data list, not the adapter, so an out-of-range value throws.
     */
    public IMMessage getMessage(int position) {

        return (IMMessage) ((MultiItem) getData().get(position)).getValue();
    }


    public int getMessageCount() {
        return getData().size();
    }



    /**
     * Types 1, 2 and any unregistered type fall to the default plain binder; only type 6 asks for
     * the greeting-settings link.
     */
    protected void bindItem(BaseViewHolder helper, MultiItem<IMMessage> item) {

        final IMMessage message;
        switch (item.getItemType()) {
            case 3:
                bindInterviewInvite(helper, item);
                break;
            case 4:
                bindResumeRequest(helper, item);
                break;
            case 5:
                message = item.getValue();
                bindResumeCard(helper, message);
                break;
            case 6:
                message = item.getValue();
                bindChatMessage(helper, message, true);
                break;
            default:
                message = item.getValue();
                bindChatMessage(helper, message, false);
                break;
        }
    }


    /***
     * 基础消息：文字，语音，图片
     */
    private void bindChatMessage(BaseViewHolder helper, IMMessage message, boolean isSetValue) {
        MsgStatusEnum status = message.getStatus();
        final MsgTypeEnum type = message.getMsgType();

        boolean isOut = message.getDirect() == MsgDirectionEnum.Out;


        // Example: with lastReadTime 1000, an outgoing message stamped 900 shows as read even
        // though isRemoteRead is false.
        boolean isRead = (message.isRemoteRead() || message.getTime() <= lastReadTime);

        //按消息类型和方向设置气泡
        updateBubbleVisibility(helper, type, isOut);
        //更新发送状态
        updateStatusViews(helper, status, isRead, isOut, message.isInBlackList());

        // A time label appears only for messages whose uuid the presenter has mapped to text, so
        // the presenter decides where timestamps go. Both branches set visibility explicitly
        // because recycled holders keep the previous row's state.
        String messageTime = dataCache.getMessageTimes().get(message.getUuid());
        if (TextUtils.isEmpty(messageTime)) {
            helper.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_time, messageTime);
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }

        //设置头像
        RoundedImageView roundedImageView = helper.getView(R.id.iv_head);
        // Outgoing rows show the user's own head and incoming rows the remote head, each with its
        // own placeholder while loading or when the URL is empty.
        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(context)
                .load(isOut ? selfHeadUrl : remoteHeadUrl)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()));
        ((RequestBuilder) requestBuilder.placeholder(isOut ? R.mipmap.enp_chat_hr_default : R.mipmap.enp_head_male_icon))
                .into(roundedImageView);

        if (type == MsgTypeEnum.text) {
            final TextView contentTextView = helper.getView(R.id.tv_content);
            // Example: a text size equal to 32sp gives 16.
            contentTextHalfSize = CommonUtils.pxToSp(contentTextView.getTextSize()) / 2;

            contentTextView.setText(TextHighlighter.getInstance().highlight(context, message.getContent(), contentTextHalfSize));
        } else if (type == MsgTypeEnum.audio) {
            bindAudioMessage(helper, message, isOut);
        } else if (type == MsgTypeEnum.image) {
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            bindImageMessage(helper, isOut, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());
        }

        // The null check lets layouts without a failure icon bind through this same path.
        final View iv_sendFail = helper.getView(R.id.iv_sendFail);
        if (iv_sendFail != null) {
            // Without a network the tap only shows a toast and the icon stays. Otherwise the
            // spinner is shown at once, and resendMessage's callback later rebinds the row with
            // the real status.
            iv_sendFail.setOnClickListener(v -> {
                if (!CommonUtils.isNetworkAvailable()) {
                    ToastUtils.showToast("网络不给力，请稍后重试");
                    return;
                }

                resendMessage(message);
                iv_sendFail.setVisibility(View.GONE);
                helper.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
            });
        }

        // True only for type 6 rows, which link to the common phrases screen.
        if (isSetValue) {
            helper.setText(R.id.tv_autoChatSetting, CommonUtils.fromHtml("以上是打招呼的内容，<font color=#426fe6>打招呼设置>></font>"));
            helper.getView(R.id.tv_autoChatSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.startActivity(context, ChatCommonPhrasesActivity.class);
                }
            });
        }

    }


    /***
     * 面试邀请消息
     */
    private void bindInterviewInvite(BaseViewHolder helper, MultiItem<IMMessage> multiItem) {
        IMMessage message = multiItem.getValue();

        helper.setText(R.id.tv_content, "已向求职者发送面试邀请");

        MsgStatusEnum status = message.getStatus();
        boolean isOut = message.getDirect() == MsgDirectionEnum.Out;
        // Same read rule as bindChatMessage.
        boolean isRead = message.isRemoteRead() || message.getTime() <= lastReadTime;

        //更新发送状态
        updateStatusViews(helper, status, isRead, isOut, message.isInBlackList());

        // The item's extra doubles as the invite id handed to the detail screen below.
        int status_invite = AuditionUtils.getInstance().getInviteStatus(multiItem.getExtra());

        //设置头像
        RoundedImageView roundedImageView = helper.getView(R.id.iv_head);
        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(context)
                .load(isOut ? selfHeadUrl : remoteHeadUrl)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()));
        ((RequestBuilder) requestBuilder.placeholder(isOut ? R.mipmap.enp_chat_hr_default : R.mipmap.enp_head_male_icon)).into(roundedImageView);

        // Statuses of 4 and above are shown the same as status 2, so a 4 reads as accepted.
        if (status_invite >= 4)
            status_invite = 2;
        // Both branches end with the same detail link; only 2 and 3 prefix it with the candidate's
        // answer, e.g. 3 gives "求职者已拒绝，查看详情>>".
        if (status_invite == 2 || status_invite == 3) {
            //被接受或拒绝
            TextView extraTextView = helper.getView(R.id.tv_extraMessage);
            extraTextView.setVisibility(View.VISIBLE);
            String status_i = status_invite == 2 ? "已接受" : "已拒绝";
            ColorClickableSpan.applyClickableSpan(extraTextView, "求职者" + status_i + "，", "查看详情>>", "",
                    s -> CommonUtils.startActivity(context, InterviewNoteDetailActivity.class, "invite_id", multiItem.getExtra()));
        } else {
            TextView extraTextView = helper.getView(R.id.tv_extraMessage);
            extraTextView.setVisibility(View.VISIBLE);
            ColorClickableSpan.applyClickableSpan(extraTextView, "", "查看详情>>", "",
                    s -> CommonUtils.startActivity(context, InterviewNoteDetailActivity.class, "invite_id", multiItem.getExtra()));
        }
    }

    /***
     * 求职者询问面试结果的消息
     */
    private void bindResumeRequest(BaseViewHolder helper, MultiItem<IMMessage> multiItem) {
        final IMMessage message = multiItem.getValue();
        helper.setText(R.id.tv_content, "您好，我之前参加了贵公司的面试，可否给到面试结果？");
        // Status 5 or 6 means a result was already given, 5 passed and 6 not passed; any other
        // value shows the agree and reject buttons.
        int status = AuditionUtils.getInstance().getInviteStatus(multiItem.getExtra());

        if (status == 5 || status == 6) {
            helper.setGone(R.id.ll_bottomButton, false);
            helper.setGone(R.id.view_bottomLineHorizontal, false);
            helper.setGone(R.id.tv_extraMessage, true);
            TextView resume_state = helper.getView(R.id.tv_extraMessage);
            String status_e = status == 5 ? "已通过" : "未通过";
            resume_state.setText(status_e);
        } else {
            //拒绝
            helper.getView(R.id.tv_reject).setOnClickListener(v -> {
                if (replyListener != null) {
                    replyListener.onInterviewReply(false, multiItem);
                }
                notifyItemChanged(helper.getAdapterPosition());
            });
            //同意
            helper.getView(R.id.tv_agree).setOnClickListener(v -> {
                if (replyListener != null) {
                    replyListener.onInterviewReply(true, multiItem);
                }
                notifyItemChanged(helper.getAdapterPosition());
            });
            helper.setGone(R.id.ll_bottomButton, true);
            helper.setGone(R.id.view_bottomLineHorizontal, true);
            helper.setGone(R.id.tv_extraMessage, false);
        }
    }


    /***
     * 简历卡片消息
     */
    private void bindResumeCard(BaseViewHolder helper, IMMessage message) {

        // Same presenter-driven timestamp rule as the plain rows.
        String messageTime = dataCache.getMessageTimes().get(message.getUuid());
        if (TextUtils.isEmpty(messageTime)) {
            helper.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_time, messageTime);
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }

        ImageView imageView = helper.getView(R.id.iv_chatHeader);
        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(context)
                .load(remoteHeadUrl)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()));
        ((RequestBuilder) requestBuilder.placeholder(R.mipmap.enp_head_male_icon)).into(imageView);

        //设置头像
        ImageLoader.getInstance().loadImageCached(context, remoteHeadUrl, helper.getView(R.id.iv_chatHeader), R.mipmap.enp_chat_user_default, false);
        helper.setText(R.id.tv_content, message.getContent());

        // Details are cached per message uuid. While no entry exists the info block stays hidden
        // and the presenter is asked to load it, so each rebind of this row retries the load until
        // the map is filled.
        final JSONObject resumeDetail = dataCache.getChatDetails().get(message.getUuid());
        if (resumeDetail == null) {
            helper.setGone(R.id.rl_resumeInfo, false);
            dataCache.loadChatDetail(message.getUuid(), this);
        } else {
            bindResumeInfo(helper, resumeDetail);
        }
    }

    /**
     * Public so a holder can be filled once details are available. Missing keys read as empty
     * strings through optString, so absent fields leave blanks rather than throwing.
     */
    public void bindResumeInfo(BaseViewHolder helper, final JSONObject resumeDetail) {
        helper.setGone(R.id.rl_resumeInfo, true);

        //设置简历详情
        helper.setText(R.id.tv_resumePeopleName, resumeDetail.optString("user_name"));

        String status = resumeDetail.optString("accession_time");
        // The state label is only shown or hidden here; its text comes from the layout.
        helper.setGone(R.id.tv_state, !TextUtils.isEmpty(status));

        String age = resumeDetail.optString("age");
        String degree = resumeDetail.optString("degree");
        String workYears = resumeDetail.optString("work_year");
        String stature = resumeDetail.optString("stature");
        String avoirdupois = resumeDetail.optString("avoirdupois");

        // Work years lead and each later non-empty field is joined with " · ". Example: "3年",
        // empty degree, "25岁" gives "3年 · 25岁"; with empty work years and degree "本科" there is no
        // leading separator.
        StringBuilder baseText = new StringBuilder();
        baseText.append(workYears);
        if (!TextUtils.isEmpty(degree)) baseText.append((baseText.length() > 0 ? " · " : "") + degree);
        if (!TextUtils.isEmpty(age)) baseText.append((baseText.length() > 0 ? " · " : "") + age);
        if (!TextUtils.isEmpty(stature)) baseText.append((baseText.length() > 0 ? " · " : "") + stature);
        if (!TextUtils.isEmpty(avoirdupois)) baseText.append((baseText.length() > 0 ? " · " : "") + avoirdupois);

        helper.setText(R.id.tv_userBaseInfo, baseText);

        //设置头像
        RoundedImageView roundedImageView = helper.getView(R.id.iv_resumeHeader);
        RequestBuilder requestBuilder2 = com.bumptech.glide.Glide.with(context)
                .load(resumeDetail.optString("photo"))
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()));
        ((RequestBuilder) requestBuilder2.placeholder(R.mipmap.enp_head_male_icon)).into(roundedImageView);

        //设置工作经历
        LinearLayout addPositionInfo = helper.getView(R.id.ll_addPositionInfo);
        // Recycled holders keep earlier children, so without clearing, entries from other resumes
        // would pile up.
        addPositionInfo.removeAllViews();
        JSONArray addPositionArray = resumeDetail.optJSONArray("resume_works");
        if (addPositionArray != null && addPositionArray.length() > 0) {
            addPositionInfo.setVisibility(View.VISIBLE);

            for (int i = 0; i < addPositionArray.length(); i++) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                TextView tv_position = view.findViewById(R.id.tv_position);
                TextView tv_workYears = view.findViewById(R.id.tv_workYears);

                JSONObject positionObj = addPositionArray.optJSONObject(i);
                String station = positionObj.optString("station");
                String company_name = positionObj.optString("company_name");
                // An empty station drops the separator, e.g. station "" and company "A" gives just
                // "A".
                tv_position.setText(MessageFormat.format("{0}{1}{2}", station, TextUtils.isEmpty(station) ? "" : " · ", company_name));
                tv_workYears.setText(addPositionArray.optJSONObject(i).optString("work_time"));
                addPositionInfo.addView(view);
            }
        } else {
            addPositionInfo.setVisibility(View.GONE);
        }

        //设置教育经历
        LinearLayout addCompanyInfo = helper.getView(R.id.ll_addCompanyInfo);
        addCompanyInfo.removeAllViews();
        // Education reuses the work-entry layout: school goes where the station went and date_text
        // where the work time went.
        JSONArray addCompanyArray = resumeDetail.optJSONArray("resume_edus");
        if (addCompanyArray != null && addCompanyArray.length() > 0) {
            addCompanyInfo.setVisibility(View.VISIBLE);

            for (int i = 0; i < addCompanyArray.length(); i++) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                TextView tv_position = view.findViewById(R.id.tv_position);
                TextView tv_workYears = view.findViewById(R.id.tv_workYears);

                JSONObject companyInfo = addCompanyArray.optJSONObject(i);
                String station = companyInfo.optString("school");
                String company_name = companyInfo.optString("major_desc");
                tv_position.setText(MessageFormat.format("{0}{1}{2}", station, TextUtils.isEmpty(station) ? "" : " · ", company_name));
                tv_workYears.setText(companyInfo.optString("date_text"));
                addCompanyInfo.addView(view);
            }
        } else {
            addCompanyInfo.setVisibility(View.GONE);
        }

        String positionName = resumeDetail.optString("chat_job_station");
        String salary = resumeDetail.optString("chat_job_salary");
        // Example: salary "8k" and station "Sales" give "沟通职位：Sales (8k)"; an empty salary leaves
        // a trailing space.
        salary = TextUtils.isEmpty(salary) ? "" : "(" + salary + ")";
        helper.setText(R.id.tv_chatPosition, "沟通职位：" + positionName + " " + salary);

        // Tapping the card passes the resume and application ids to the presenter.
        helper.getView(R.id.rl_resumeInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String resumeId = resumeDetail.optString("resume_id");
                String applyId = resumeDetail.optString("apply_id");
                dataCache.openResumeDetailById(resumeId, applyId);
            }
        });
    }


    private void bindAudioMessage(BaseViewHolder helper, IMMessage message, boolean isOut) {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        long duration = attachment.getDuration();
        // Milliseconds are rounded up to whole seconds: 2500 gives 3, 3000 gives 3.
        long second = duration % 1000 == 0 ? duration / 1000 : duration / 1000 + 1;
        // The label caps at 60, so a 75000 ms clip reads 60.
        helper.setText(R.id.tv_content, String.valueOf(second > 60 ? 60 : second));

        /**
         * 语音播放路径（本地优先）
         */
        String localPath = attachment.getPath();
        String url = attachment.getUrl();
        // A non-empty local path wins, so a clip the sender just recorded plays from disk before
        // any URL is used.
        String audioPath = TextUtils.isEmpty(localPath) ? url : localPath;

        helper.getView(R.id.ll_chatBackground).setOnClickListener(v -> {
            // The last argument is 1 for outgoing and 2 for incoming clips.
            VoicePlayerRecorder.getInstance().play(context, audioPath, (ImageView) helper.getView(R.id.iv_voicePlayAnimation), isOut ? 1 : 2);
        });
    }


    /**
     * Outgoing images show the local file and use the original URL, or the local file if that is
     * empty, for the large view. Incoming images show the thumbnail and keep the original URL for
     * the large view.
     */
    private void bindImageMessage(BaseViewHolder helper, boolean isOut, String localPath, String thumbUr, String origUrl) {
        if (isOut) {
            if (TextUtils.isEmpty(origUrl)) {
                origUrl = localPath;
            }
        } else {
            localPath = thumbUr;
        }
        ImageView imageView = helper.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(localPath)) {
            // The path is stored on the view as its tag before the cached load starts.
            imageView.setTag(localPath);

            ImageLoader.getInstance().loadImageCached(context, localPath, imageView, R.mipmap.enp_morenzhaopian, true);
        } else {
            // With no path at all, the default picture is set directly so a recycled view does not
            // keep another message's image.
            helper.setImageResource(R.id.iv_image, R.mipmap.enp_morenzhaopian);
        }

        final String imageUrl = localPath;
        final String bigUrl = origUrl;
        // The viewer receives both the shown path and the large-image source.
        imageView.setOnClickListener(v -> {
            LookAtTheBigPictureActivity.launchSingle(context, imageUrl, bigUrl);
        });
    }


    private void resendMessage(final IMMessage message) {
        // The second argument marks this as a resend. Each callback branch sets the status on the
        // same message object and refreshes the whole list, which rebinds spinner, failure icon
        // and read label.
        NIMClient.getService(MsgService.class).sendMessage(message, true)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        message.setStatus(MsgStatusEnum.success);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        message.setStatus(MsgStatusEnum.fail);
                        notifyDataSetChanged();
                    }
                });
    }

    private void updateBubbleVisibility(BaseViewHolder helper, MsgTypeEnum type, boolean isOut) {
        // Image messages drop the bubble and show the image view; the voice animation shows only
        // for audio.
        helper.getView(R.id.ll_chatBackground).setVisibility(type == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        helper.getView(R.id.iv_image).setVisibility(type == MsgTypeEnum.image ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_voicePlayAnimation).setVisibility(type == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);

        // The bubble background follows direction and is set only while the bubble is visible.
        if (helper.getView(R.id.ll_chatBackground).getVisibility() == View.VISIBLE) {
            if (isOut) {
                helper.setBackgroundRes(R.id.ll_chatBackground, R.drawable.enp_chat_right_bgm);
            } else {
                helper.setBackgroundRes(R.id.ll_chatBackground, R.drawable.enp_chat_left_bgm);
            }
        }
    }

    private void updateStatusViews(BaseViewHolder helper, MsgStatusEnum status, boolean isRead, boolean isOut, boolean isInBlackList) {
        // Incoming rows are left untouched here, so their status views keep whatever the layout
        // declares.
        if (isOut) {
            helper.getView(R.id.pb_sending).setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
            // Being in the blacklist shows the failure icon even when the send status is success.
            helper.getView(R.id.iv_sendFail).setVisibility((status == MsgStatusEnum.fail || isInBlackList) ? View.VISIBLE : View.GONE);
            if (status == MsgStatusEnum.success && !isInBlackList) {
                // Read or unread is shown only for successful sends outside the blacklist.
                helper.setText(R.id.tv_isRead, isRead ? "已读" : "未读");
                helper.getView(R.id.tv_isRead).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_isRead).setVisibility(View.GONE);
            }
        }
    }


    /**
     * 上拉加载历史消息的loadingView
     */
    private void initLoadMoreView() {
        // The header is inflated once and the same instance is added or removed by
        // setUpFetchEnable.
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.enp_layout_upfetch_load_progress, null);
        loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.ll_upFetchLoad);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_loadText);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_loadProgress);

        // Tapping the header fires the stored listener directly, giving a manual retry after a
        // failed load.
        loadMoreLayout.setOnClickListener(view -> {
            if (upFetchListener != null) {
                upFetchListener.onUpFetch();
            }
        });
    }


    /**
     * Kept here too because the header's click handler needs the listener.
     */
    @Override
    public void setUpFetchListener(UpFetchListener listener) {
        super.setUpFetchListener(listener);
        this.upFetchListener = listener;
    }


    /**
     * Enabling and disabling add or remove the shared header view.
     */
    @Override
    public void setUpFetchEnable(boolean upFetchable) {
        super.setUpFetchEnable(upFetchable);

        if (upFetchable) {
            addHeaderView(loadMoreView);
        } else {
            removeHeaderView(loadMoreView);
        }
    }


    @Override
    public void setUpFetching(boolean upFetching) {
        super.setUpFetching(upFetching);

        // Each fetch resets the progress bar and loading text, undoing what showLoadFailed set.
        loadMoreLayout.setVisibility(upFetching ? View.VISIBLE : View.GONE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText("加载中...");
    }

    /**
     * The header stays visible with the failure text until the next setUpFetching or a tap that
     * triggers another fetch.
     */
    public void showLoadFailed() {
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText("加载失败");

    }

    public void setReplyListener(InterviewReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Called with true for agree and false for reject, before the row rebinds.
     */
    public interface InterviewReplyListener {
        void onInterviewReply(boolean isAgree, MultiItem<IMMessage> messageItem);
    }

}
