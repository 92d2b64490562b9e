/*
 * Binds chat rows for a list of IM messages, each wrapped as a multi-type item whose type picks
 * both a row layout and a bind method. The constructor maps type numbers to layouts. convert()
 * dispatches each row to one bind method, and most of them end in the shared avatar/time and
 * send-state helpers. Avatar URLs, rongId, jobCompany and lastReadTime are set by the activity and
 * read on every bind. Job cards are fetched from the server once per message and cached in the
 * message's local extension, so later binds read them locally. A header view inflated in the
 * constructor shows the loading state for older history and is added or removed as the adapter's
 * header when up-fetch is switched on or off.
 */
package com.app.lorrera.activity.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.ChatCommonPhrasesActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LookAtTheBigPictureActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.callback.MultiTypeItem;
import com.app.lorrera.model.ChatJobCompany;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ChatMessageHelper;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.TextHighlighter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天数据显示适配器，支持多种消息类型
 */

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<MultiTypeItem<IMMessage>, BaseViewHolder> {
    /**
     * Recomputed on every text bind from the bubble's text size and passed to the highlighter, so
     * it only ever holds the value for the row bound last.
     */
    private int bubbleTextSize = 0;
    /**
     * Time labels keyed by message UUID. The map is kept by reference, so entries the caller adds
     * later show up on the next bind. A missing or empty entry hides the label.
     */
    private Map<String, String> timeTextMap;
    /**
     * Outgoing messages sent at or before this time count as read even when the SDK's remote-read
     * flag is still false.
     */
    private long lastReadTime = 0;
    private String otherAvatarUrl = "";
    private String selfAvatarUrl = "";
    private View upFetchLayout;
    private LinearLayout upFetchContainer;
    private ProgressBar upFetchProgressBar;
    private TextView upFetchTextView;
    /**
     * Sent with the job card request and passed to the job detail screen.
     */
    private String rongId = "";
    /**
     * Starts as an empty object, so interview invite rows bound before setJobCompany still have an
     * object to read companyName from.
     */
    private ChatJobCompany jobCompany = new ChatJobCompany();
    private UpFetchListener upFetchListener;
    private ChatActivity chatActivity;
    private InterviewResultListener interviewListener;
    private HeadClickListener headClickListener;

    public ChatMessageAdapter(ChatActivity chatActivity, List<MultiTypeItem<IMMessage>> data, Map<String, String> timeTextMap) {
        super(data);
        this.chatActivity = chatActivity;
        this.timeTextMap = timeTextMap;

        // Types 1, 11 and 12 share the left bubble layout and fall through to default binding in
        // convert. Types 3 and 5 to 8 share the card dialog layout and are told apart only in
        // convert. Item types produced elsewhere must use these same numbers.
        addItemType(1, R.layout.chatting_item_left);
        addItemType(2, R.layout.chatting_item_right);
        addItemType(3, R.layout.chatting_item_card_dialog);
        addItemType(4, R.layout.chatting_item_interview_result);
        addItemType(5, R.layout.chatting_item_card_dialog);
        addItemType(6, R.layout.chatting_item_card_dialog);
        addItemType(7, R.layout.chatting_item_card_dialog);
        addItemType(8, R.layout.chatting_item_card_dialog);
        addItemType(9, R.layout.chatting_item_greet_right);
        addItemType(10, R.layout.chat_item_greet_left);
        addItemType(11, R.layout.chatting_item_left);
        addItemType(12, R.layout.chatting_item_left);

        // Inflated once so that setUpFetchEnable adds and removes the same view instance.
        initUpFetchView();
    }

    public void setAvatarUrls(String otherAvatarUrl, String selfAvatarUrl) {
        this.otherAvatarUrl = otherAvatarUrl;
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setRongId(String rongId) {
        this.rongId = rongId;
    }

    public void setJobCompany(ChatJobCompany jobCompany) {
        this.jobCompany = jobCompany;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * The helper wraps the message and assigns its item type, and the item is appended after the
     * last row.
     */
    public void addMessage(IMMessage message) {
        addData(ChatMessageHelper.getInstance().wrapMessage(message));
    }

    /**
     * position is an index into the data list, which does not count the up-fetch header.
     */
    public void insertMessage(int position, IMMessage message) {
        addData(position, ChatMessageHelper.getInstance().wrapMessage(message));
    }

    /**
     * Takes a data index, not an adapter position. When the header is shown, subtract
     * getHeaderLayoutCount() first, as loadJobCard does.
     */
    public IMMessage getMessage(int position) {
        return mData.get(position).getData();
    }

    public int getMessageCount() {
        return mData.size();
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        // Types 1, 2, 11 and 12, and any number not listed, take the plain bubble path, which
        // expects the views of the left/right bubble layouts.
        switch (item.getItemType()) {
            case 7:
                bindPhoneCall(holder, item);
                break;
            case 8:
                bindWechatCopy(holder, item);
                break;
            case 5:
            case 6:
                bindCompleteResume(holder, item);
                break;
            case 4:
                bindInterviewResult(holder, item);
                break;
            case 3:
                bindInterviewInvite(holder, item);
                break;
            case 9:
                bindGreetRight(holder, item);
                break;
            case 10:
                bindGreetLeft(holder, item);
                break;
            default:
                bindMessageContent(holder, item.getData());
        }
    }

    private void bindGreetRight(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        // Fills the job card first, then the send state, then turns the extra line into a link to
        // the common phrases screen.
        bindJobCard(holder, item);

        // 状态发送状态
        bindReadStatus(holder, item.getData());

        // 点击设置模板语
        LinkSpan.setTextWithLink((TextView) holder.getView(R.id.tv_extraMessage), "", "打招呼设置>>", "",
                view -> CommonUtils.startActivity(chatActivity, ChatCommonPhrasesActivity.class));
    }

    private void bindGreetLeft(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        IMMessage message = item.getData();

        // Reset first because holders are recycled, and a previous row may have left these views
        // visible.
        holder.setGone(R.id.tv_extraMessage, false);
        holder.setGone(R.id.tv_viewDetail, false);

        // 内容
        bindJobCard(holder, item);

        if (TextUtils.equals("1", (CharSequence) item.getExtra("todo"))) {
            holder.setGone(R.id.view_bottomLineHorizontal, true);

            TextView cancel = holder.getView(R.id.tv_reject);
            TextView accept = holder.getView(R.id.tv_agree);
            cancel.setText("不感兴趣");
            accept.setText("了解一下");
            accept.setTextColor(ContextCompat.getColor(chatActivity, R.color.base_color));

            // The stored choice drives the layout. "1" (not interested) hides the buttons and
            // shows a tip that links to the block dialog. "2" (interested) only hides the buttons.
            // Empty means no choice yet, so the buttons show. In the last two cases the tip stays
            // gone from the reset above.
            String clickStateInLoc = getLocalExtString(message, "key_left_greet_click");

            if (TextUtils.equals("1", clickStateInLoc)) {
                holder.setGone(R.id.ll_bottomButton, false);

                TextView tvTip = holder.getView(R.id.tv_extraMessage);
                tvTip.setVisibility(View.VISIBLE);
                LinkSpan.setTextWithLink(tvTip, "已设置不感兴趣，若您不愿意收到类似企业的职位意向，请", "屏蔽企业", "",
                        view -> chatActivity.showBlockDialog(item));
            } else if (TextUtils.equals("2", clickStateInLoc)) {
                holder.setGone(R.id.ll_bottomButton, false);
            } else {
                holder.setGone(R.id.ll_bottomButton, true);
            }

            // The choice is stored only after the activity reports success. The row is then
            // rebound so the branch above shows the tip.
            cancel.setOnClickListener(view -> chatActivity.setNotInterested(true, result -> {
                if (result) {
                    putLocalExtString(message, "key_left_greet_click", "1");
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }));

            // Unlike reject, this stores "2" at once and sends the canned reply without waiting
            // for any result, then rebinds so the buttons disappear.
            accept.setOnClickListener(view -> {
                putLocalExtString(message, "key_left_greet_click", "2");
                chatActivity.sendText("您好，看了职位介绍比较感兴趣，希望进一步沟通");
                notifyItemChanged(holder.getAdapterPosition());
            });
        } else {
            holder.setGone(R.id.ll_bottomButton, false);
            holder.setGone(R.id.view_bottomLineHorizontal, false);
        }
    }

    private void bindJobCard(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        // Hidden first so a recycled holder never shows the previous message's card while this one
        // loads.
        holder.setGone(R.id.ll_jobDetailCard, false);
        holder.setText(R.id.tv_content, item.getData().getContent());

        bindAvatarAndTime(holder, item.getData());

        // A cached card is used first. If its JSON fails to parse, the code falls through and
        // fetches again from the remote extension's job id.
        String cardJsonInLoc = getLocalExtString(item.getData(), "key_card_job_info");
        if (!TextUtils.isEmpty(cardJsonInLoc)) {
            try {
                bindJobCardInfo(holder, new JSONObject(cardJsonInLoc), item.getData());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> extension = item.getData().getRemoteExtension();
        if (extension != null) {
            // Expects cardInfo to be a map whose job_id is a string. Without a job id, no request
            // is made and the card stays hidden.
            Map cardInfo = (Map) extension.get("cardInfo");
            if (cardInfo != null) {
                String jobId = (String) cardInfo.get("job_id");
                if (!TextUtils.isEmpty(jobId)) {
                    loadJobCard(holder, jobId, item.getData());
                }
            }
        }
    }

    private void loadJobCard(BaseViewHolder holder, String jobId, IMMessage message) {
        // Both ids go to the server. rongId is whatever was last set through setRongId, and it is
        // "" if that was never called.
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId);
        params.put("rong_id", rongId);

        // On success, the row is bound if the holder still shows this message, and the data object
        // is cached under key_card_job_info, so later binds read it locally. On any other
        // response, the card stays hidden.
        NetWorkRequest.request(chatActivity, "get_rong_block_v1", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // Adapter positions count header rows, so the header count is subtracted to
                    // index mData. For example, with the up-fetch header shown, adapter position 5
                    // maps to data index 4. A detached holder gives -1 and fails the range check.
                    // The identity check skips binding if the holder was recycled for another
                    // message while the request was in flight.
                    int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                    if (position >= 0 && position < mData.size() && mData.get(position).getData() == message) {
                        bindJobCardInfo(holder, dataObj, message);
                    }
                    // Cached even when the row was not bound, so the next bind of this message
                    // takes the local path in bindJobCard.
                    putLocalExtString(message, "key_card_job_info", dataObj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes the card visible and fills each section that is present. Missing sections leave their
     * views with whatever text the holder had before.
     */
    private void bindJobCardInfo(BaseViewHolder holder, JSONObject dataObj, IMMessage message) {
        holder.setGone(R.id.ll_jobDetailCard, true);

        JSONObject job_info = dataObj.optJSONObject("job_info");

        // jobInfo
        if (job_info != null) {
            holder.setText(R.id.tv_jobName, job_info.optString("station"));
            holder.setText(R.id.tv_jobSalary, job_info.optString("salary_text"));
            holder.setText(R.id.tv_address, job_info.optString("area_name"));

            String degree = job_info.optString("degree");
            // optString returns "" for a missing key, so absent degree, work year or content hide
            // their own views instead of showing blank space.
            holder.setGone(R.id.tv_edu, !TextUtils.isEmpty(degree));
            holder.setText(R.id.tv_edu, degree);

            String workYear = job_info.optString("work_year");
            holder.setGone(R.id.tv_workYears, !TextUtils.isEmpty(workYear));
            holder.setText(R.id.tv_workYears, workYear);

            String jobDetail = job_info.optString("content");
            holder.setGone(R.id.tv_jobDetail, !TextUtils.isEmpty(jobDetail));
            holder.setText(R.id.tv_jobDetail, jobDetail);

            AutoLineFeedWidget alfw = holder.getView(R.id.alfw_jobDetailLabel);
            alfw.setSpacing(10, 10);
            // Cleared first because recycled holders keep earlier chips.
            alfw.removeAllViews();
            //添加标签
            JSONArray jobLabel = job_info.optJSONArray("tag_names");
            if (null != jobLabel && jobLabel.length() > 0) {
                // At most three chips are added. For example, five tag names give three chips, and
                // an empty or missing array leaves none, so the container is hidden below.
                for (int k = 0; k < jobLabel.length() && k < 3; k++) {//最多3个标签
                    View view = LayoutInflater.from(chatActivity).inflate(R.layout.item_search_company_label, alfw, false);
                    TextView tv_companyLabel = view.findViewById(R.id.tv_companyLabel);
                    tv_companyLabel.setText(jobLabel.optString(k));
                    alfw.addView(view);
                }
            }
            //判断标签是否有添加,没有添加则隐藏此布局
            alfw.setVisibility(alfw.getChildCount() > 0 ? View.VISIBLE : View.GONE);

            ((ConstraintLayout) holder.getView(R.id.ll_jobDetailCard)).setOnClickListener(v -> {
                // job_flag identifies the job for the detail screen. The number is passed through
                // as given.
                JobDetailSlideActivity.startChatJob(chatActivity, job_info.optString("job_flag"), rongId, 262);
            });
        }

        // companyInfo
        JSONObject company_info = dataObj.optJSONObject("company_info");
        if (company_info != null) {
            holder.setText(R.id.tv_jobInfo, company_info.optString("company_info_text"));
        }

        // hrInfo
        JSONObject hr_info = dataObj.optJSONObject("hr_info");
        if (hr_info != null) {
            holder.setText(R.id.tv_hrName, hr_info.optString("user_name"));
            // Loaded as a circle, with the default user image used as the placeholder.
            ImageLoader.getInstance().displayCircle(chatActivity, hr_info.optString("head_photo"),
                    holder.getView(R.id.iv_hrPortrait), R.mipmap.chat_user_default);
        }

        // 沟通时间
        JSONObject chat_info = dataObj.optJSONObject("chat_info");
        if (chat_info != null) {
            holder.setText(R.id.tv_communicateTime, chat_info.optString("first_send_time"));
        }
    }

    /**
     * Handles both resume prompts with a single "go complete" button. The completeResumeTip extra
     * is split on commas into items shown as links between a fixed prefix and suffix. For example,
     * "a,b" gives two link items.
     */
    private void bindCompleteResume(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        // Reject, view-detail and the divider between the buttons are hidden, leaving only the
        // accept button.
        holder.setGone(R.id.tv_viewDetail, false);
        holder.setGone(R.id.tv_reject, false);
        holder.setGone(R.id.view_bottomLineVertical, false);

        final TextView accept = holder.getView(R.id.tv_agree);
        accept.setText("去完善");

        TextView tv_content = holder.getView(R.id.tv_content);
        String message = item.getData().getContent();
        Map<String, Object> extras = item.getExtras();

        // Type 5 reads as a notice that the listed items are incomplete, and type 6 as a request
        // to fill them in.
        if (item.getItemType() == 5) {
            LinkSpan.setTextWithLinks(tv_content, "您的", Arrays.asList(TextUtils.split(String.valueOf(extras.get("completeResumeTip")), ",")),
                    "不完善，请您补全下~", null);
        } else if (item.getItemType() == 6) {
            LinkSpan.setTextWithLinks(tv_content, "我需要您完善下", Arrays.asList(TextUtils.split(String.valueOf(extras.get("completeResumeTip")), ",")),
                    "信息，您是否方便？", null);
        } else {
            tv_content.setText(message);
        }

        accept.setOnClickListener(view -> CommonUtils.startActivity(chatActivity, ResumeEditActivity.class));

        // 头像，时间
        bindAvatarAndTime(holder, item.getData());
    }

    /**
     * Shows a WeChat account message with one button that copies the accountWeixin extra to the
     * clipboard.
     */
    private void bindWechatCopy(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        holder.setGone(R.id.tv_viewDetail, false);
        holder.setGone(R.id.tv_reject, false);
        holder.setGone(R.id.view_bottomLineVertical, false);

        final TextView accept = holder.getView(R.id.tv_agree);
        accept.setText("复制");

        IMMessage message = item.getData();
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(message.getContent());
        tv_content.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.chat_wechat_icon, 0, 0, 0);

        Map extras = item.getExtras();

        accept.setOnClickListener(view -> {
            CommonUtils.copyToClipboard(String.valueOf(extras.get("accountWeixin")));
            ToastUtils.showToast("复制成功");
        });

        // 头像，时间
        bindAvatarAndTime(holder, item.getData());
    }

    /**
     * Unlike the WeChat row, the reject button is shown and reused as a second "copy" action,
     * tinted to the base color. Both buttons use the accountPhone extra.
     */
    private void bindPhoneCall(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        holder.setGone(R.id.tv_viewDetail, false);
        holder.setGone(R.id.tv_reject, true);
        holder.setGone(R.id.view_bottomLineVertical, true);

        final TextView accept = holder.getView(R.id.tv_agree);
        accept.setText("拨打");
        final TextView copy = holder.getView(R.id.tv_reject);
        copy.setText("复制");
        copy.setTextColor(ContextCompat.getColor(chatActivity, R.color.base_color));

        IMMessage message = item.getData();
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(message.getContent());
        tv_content.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.chat_phone_icon, 0, 0, 0);

        // Read once at bind time and captured by both click handlers.
        final String phoneNumber = String.valueOf(item.getExtras().get("accountPhone"));

        copy.setOnClickListener(view -> {
            CommonUtils.copyToClipboard(phoneNumber);
            ToastUtils.showToast("复制成功");
        });

        accept.setOnClickListener(view -> CommonUtils.callPhone(chatActivity, phoneNumber));

        // 头像，时间
        bindAvatarAndTime(holder, item.getData());
    }

    /**
     * Binds bubble visibility and background first, then send state and avatar, then the content
     * for the message type. Message types other than text, audio and image get no content here.
     */
    private void bindMessageContent(BaseViewHolder holder, IMMessage message) {
        MsgTypeEnum msgType = message.getMsgType();
        boolean isOut = message.getDirect() == MsgDirectionEnum.Out;
        bindBubbleBackground(holder, msgType, isOut);
        bindReadStatus(holder, message);
        bindAvatarAndTime(holder, message);

        if (msgType == MsgTypeEnum.text) {
            TextView textView = holder.getView(R.id.tv_content);
            // The view's pixel text size is converted to dp and halved before being handed to the
            // highlighter.
            bubbleTextSize = CommonUtils.pxToDp(textView.getTextSize()) / 2;
            textView.setText(TextHighlighter.getInstance().highlight(chatActivity, message.getContent(), bubbleTextSize));
        } else if (msgType == MsgTypeEnum.audio) {
            bindAudio(holder, message, isOut);
        } else if (msgType == MsgTypeEnum.image) {
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            bindImage(holder, isOut, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());
        }

        // Null-checked because not every layout that reaches this method has a send-fail icon.
        final View sendFailImg = holder.getView(R.id.iv_sendFail);
        if (sendFailImg != null) {
            sendFailImg.setOnClickListener(v -> {
                // Nothing changes when offline. Otherwise the icon is swapped for the spinner
                // right away, and the resend callback later rebinds every row from the message's
                // new status.
                if (!CommonUtils.isNetworkAvailable()) {
                    ToastUtils.showToast("网络不给力，请稍后重试");
                    return;
                }
                resendMessage(message);
                sendFailImg.setVisibility(View.GONE);
                holder.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * The invite step comes from the item's tag through the helper. Step 5 shows "passed", step 6
     * shows "not passed", and any other step hides the extra line.
     */
    private void bindInterviewResult(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        IMMessage message = item.getData();
        holder.setText(R.id.tv_content, message.getContent());
        bindReadStatus(holder, message);
        int answerStep = ChatMessageHelper.getInstance().getInviteStep(item.getTag());
        if (answerStep == 5 || answerStep == 6) {
            holder.setGone(R.id.tv_extraMessage, true);
            TextView tv_extraMessage = holder.getView(R.id.tv_extraMessage);
            tv_extraMessage.setText(answerStep == 5 ? "已通过" : "未通过");
        } else {
            holder.setGone(R.id.tv_extraMessage, false);
        }
        bindAvatarAndTime(holder, message);
    }

    /**
     * Renders an interview invitation from jobCompany.companyName. It shows either
     * accept/reject/detail buttons or a one-line result with a detail link, depending on the
     * invite step read from the item's tag.
     */
    private void bindInterviewInvite(BaseViewHolder holder, MultiTypeItem<IMMessage> item) {
        IMMessage message = item.getData();
        holder.setText(R.id.tv_content, jobCompany.companyName + "向您发出面试邀请");
        int answerStep = ChatMessageHelper.getInstance().getInviteStep(item.getTag());
        // Every step from 4 up is shown as agreed. For example, step 5 becomes 2 and renders
        // "已同意，".
        if (answerStep >= 4) {
            answerStep = 2;
        }
        // Steps 2 and 3 are answered, so the buttons are hidden and the result line links to the
        // invite detail. Steps below 2 fall to the else branch and show the buttons.
        if (answerStep == 2 || answerStep == 3) {
            holder.setGone(R.id.ll_bottomButton, false);
            holder.setGone(R.id.tv_viewDetail, false);
            holder.setGone(R.id.view_bottomLineHorizontal, false);
            holder.setGone(R.id.tv_extraMessage, true);
            LinkSpan.setTextWithLink((TextView) holder.getView(R.id.tv_extraMessage), (answerStep == 2 ? "已同意" : "已拒绝") + "，", "查看详情>>", "",
                    view -> CommonUtils.startActivity(chatActivity, InterviewNoteDetailActivity.class, "invite_id", item.getTag(), 17));
        } else {
            // 不接受，接受
            holder.getView(R.id.tv_reject).setOnClickListener(view -> {
                if (interviewListener != null) {
                    interviewListener.onInterviewResult(false, item);
                }
                // The row rebinds right after the listener returns, so what it shows depends on
                // the invite step read from the tag at that moment.
                notifyItemChanged(holder.getAdapterPosition());
            });
            holder.getView(R.id.tv_agree).setOnClickListener(view -> {
                if (interviewListener != null) {
                    interviewListener.onInterviewResult(true, item);
                }
                notifyItemChanged(holder.getAdapterPosition());
            });
            // 查看详情
            holder.getView(R.id.tv_viewDetail).setOnClickListener(view ->
                    CommonUtils.startActivity(chatActivity, InterviewNoteDetailActivity.class, "invite_id", item.getTag()));
            // The visibility set here reverses what an answered row may have left on a recycled
            // holder.
            holder.setGone(R.id.ll_bottomButton, true);
            holder.setGone(R.id.tv_viewDetail, true);
            holder.setGone(R.id.view_bottomLineHorizontal, true);
            holder.setGone(R.id.tv_extraMessage, false);
        }
        bindAvatarAndTime(holder, message);
    }

    /**
     * Shows the clip length in whole seconds and plays it on tap.
     */
    private void bindAudio(BaseViewHolder holder, IMMessage message, boolean isOut) {
        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        long audioLength = audioAttachment.getDuration();
        // Milliseconds are rounded up to whole seconds. For example, 1000 gives 1, 1001 gives 2,
        // and 61500 gives 62, which the cap below shows as 60.
        if (audioLength % 1000 == 0) {
            audioLength = audioLength / 1000;
        } else {
            audioLength = audioLength / 1000 + 1;
        }
        holder.setText(R.id.tv_content, String.valueOf(audioLength > 60 ? 60 : audioLength));
        // Prefers the local file and falls back to the remote URL. The last argument tells the
        // player the direction, 1 for outgoing and 2 for incoming.
        String audioPath = TextUtils.isEmpty(audioAttachment.getPath()) ? audioAttachment.getUrl() : audioAttachment.getPath();
        holder.getView(R.id.ll_chatBackground).setOnClickListener(view -> VoicePlayerRecorder.getInstance()
                .play(chatActivity, audioPath, holder.getView(R.id.iv_voicePlayAnimation), isOut ? 1 : 2));
    }

    /**
     * Outgoing images show their local file, and their full-size URL falls back to that file when
     * no remote URL exists yet. Incoming images show the thumbnail URL.
     */
    private void bindImage(BaseViewHolder holder, boolean isOut, String imgPath, String thumbUrl, String imgUrl) {
        if (isOut) {
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = imgPath;
            }
        } else {
            imgPath = thumbUrl;
        }
        ImageView imageView = holder.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(imgPath)) {
            imageView.setTag(imgPath);
            ImageLoader.getInstance().loadImageCached(chatActivity, imgPath, imageView,
                    R.mipmap.morenzhaopian, true);
        } else {
            // Without a path to load, the default photo is shown directly.
            holder.setImageResource(R.id.iv_image, R.mipmap.morenzhaopian);
        }
        // Copies are needed because the lambda can only capture effectively final variables, and
        // both parameters may have been reassigned above.
        String finalImgPath = imgPath;
        String finalImgUrl = imgUrl;
        imageView.setOnClickListener(v -> LookAtTheBigPictureActivity.start(chatActivity, finalImgPath, finalImgUrl));
    }

    private void resendMessage(final IMMessage message) {
        // Sends the same message object again with the resend flag. Each outcome writes the status
        // onto that object and refreshes every row, so bindReadStatus picks up the result.
        NIMClient.getService(MsgService.class).sendMessage(message, true)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        message.setStatus(MsgStatusEnum.success);
                        // 更新消息数据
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

    /**
     * Image messages hide the bubble and show the image view instead, and only audio shows the
     * play animation. The left or right background is applied only while the bubble is visible.
     */
    private void bindBubbleBackground(BaseViewHolder holder, MsgTypeEnum msgType, boolean isOut) {
        holder.getView(R.id.ll_chatBackground).setVisibility(msgType == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_image).setVisibility(msgType == MsgTypeEnum.image ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_voicePlayAnimation).setVisibility(msgType == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);
        if (holder.getView(R.id.ll_chatBackground).getVisibility() == View.VISIBLE) {
            if (isOut) {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_right_bgm);
            } else {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_left_bgm);
            }
        }
    }

    /**
     * Changes only outgoing rows. A message counts as read if the SDK marks it remote-read or its
     * time is at or before lastReadTime. For example, with lastReadTime 1000, a message at 900
     * shows "已读".
     */
    private void bindReadStatus(BaseViewHolder holder, IMMessage message) {
        MsgStatusEnum status = message.getStatus();
        boolean inBlackList = message.isInBlackList();
        boolean isOut = (message.getDirect() == MsgDirectionEnum.Out);
        boolean isRead = message.isRemoteRead() || message.getTime() <= lastReadTime;
        if (isOut) {
            // 发送中
            holder.getView(R.id.pb_sending).setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
            // 发送失败或黑名单
            holder.getView(R.id.iv_sendFail).setVisibility(status == MsgStatusEnum.fail || inBlackList ? View.VISIBLE : View.GONE);
            // A blacklisted message shows the fail icon and no read label, even when its status is
            // success.
            if (status == MsgStatusEnum.success && !inBlackList) {
                holder.setText(R.id.tv_isRead, isRead ? "已读" : "未读");
                holder.getView(R.id.tv_isRead).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tv_isRead).setVisibility(View.GONE);
            }
        }
    }

    private void bindAvatarAndTime(BaseViewHolder holder, IMMessage message) {
        // Both views are null-checked because some row layouts lack them. The avatar is chosen by
        // message direction.
        ImageView imgHead = holder.getView(R.id.iv_head);
        if (imgHead != null) {
            ImageLoader.getInstance().loadImageCached(chatActivity, message.getDirect() == MsgDirectionEnum.Out ? selfAvatarUrl : otherAvatarUrl,
                    imgHead, R.mipmap.chat_user_default, false);
            imgHead.setOnClickListener(v -> {
                if (headClickListener != null) {
                    // The index is the adapter position, so it includes header rows.
                    headClickListener.onHeadClick(message.getDirect() == MsgDirectionEnum.Out, holder.getAdapterPosition());
                }
            });
        }
        TextView tvTime = holder.getView(R.id.tv_time);
        if (tvTime != null) {
            // Keyed by UUID, so only messages the caller gave a label to show a time.
            String timeText = timeTextMap.get(message.getUuid());
            if (TextUtils.isEmpty(timeText)) {
                tvTime.setVisibility(View.GONE);
            } else {
                tvTime.setText(timeText);
                tvTime.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initUpFetchView() {
        // Inflated without a parent. Tapping the container calls the up-fetch listener, which is
        // also how a failed load is retried.
        upFetchLayout = LayoutInflater.from(chatActivity).inflate(R.layout.layout_upfetch_load_progress, null);
        upFetchContainer = upFetchLayout.findViewById(R.id.ll_upFetchLoad);
        upFetchTextView = upFetchLayout.findViewById(R.id.tv_loadText);
        upFetchProgressBar = upFetchLayout.findViewById(R.id.pb_loadProgress);
        upFetchContainer.setOnClickListener(v -> {
            if (upFetchListener != null) {
                upFetchListener.onUpFetch();
            }
        });
    }

    /**
     * Returns "" when the message has no local extension or no such key. Non-string values are
     * converted with String.valueOf.
     */
    private String getLocalExtString(IMMessage message, String key) {
        Map<String, Object> localMap = message.getLocalExtension();
        Object o = localMap != null ? localMap.get(key) : null;
        return o == null ? "" : String.valueOf(o);
    }

    private void putLocalExtString(IMMessage message, String key, String value) {
        // Starts a new map when none exists. Other keys in an existing map are kept, and the map
        // is written back and persisted through the SDK so the value survives a reload of the
        // message.
        Map<String, Object> localMap = message.getLocalExtension();
        if (localMap == null) {
            localMap = new HashMap<>();
        }
        localMap.put(key, value);
        message.setLocalExtension(localMap);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * A separate copy is kept because the header's click handler calls the listener directly.
     */
    @Override
    public void setUpFetchListener(UpFetchListener upFetchListener) {
        super.setUpFetchListener(upFetchListener);
        this.upFetchListener = upFetchListener;
    }

    @Override
    public void setUpFetchEnable(boolean upFetchEnable) {
        super.setUpFetchEnable(upFetchEnable);

        if (upFetchEnable) {
            addHeaderView(upFetchLayout);
        } else {
            removeHeaderView(upFetchLayout);
        }
    }

    @Override
    public void setUpFetching(boolean upFetching) {
        super.setUpFetching(upFetching);
        upFetchContainer.setVisibility(upFetching ? View.VISIBLE : View.GONE);
        upFetchProgressBar.setVisibility(View.VISIBLE);
        upFetchTextView.setText("加载中...");
    }

    /**
     * Keeps the header visible with the spinner hidden, so tapping it can start another fetch.
     */
    public void showLoadFailed() {
        upFetchContainer.setVisibility(View.VISIBLE);
        upFetchProgressBar.setVisibility(View.GONE);
        upFetchTextView.setText("加载失败");
    }

    public void setInterviewResultListener(InterviewResultListener interviewListener) {
        this.interviewListener = interviewListener;
    }

    public void setHeadClickListener(HeadClickListener headClickListener) {
        this.headClickListener = headClickListener;
    }

    /**
     * isMySelf is true for outgoing messages. index is the adapter position, which includes header
     * rows.
     */
    public interface HeadClickListener {
        void onHeadClick(boolean isMySelf, int index);
    }

    /**
     * isAccept is true for the accept button and false for reject. The item is the invite row that
     * was tapped.
     */
    public interface InterviewResultListener {
        void onInterviewResult(boolean isAccept, MultiTypeItem<IMMessage> item);
    }

}
