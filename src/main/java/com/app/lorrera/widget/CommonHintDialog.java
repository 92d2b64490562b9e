/*
 * Builds a general prompt dialog with a title, a message, an OK button and an optional cancel and
 * close button. Every constructor funnels into the six-argument one, which stores the texts and
 * the single-button flag. onCreate finds the views, sizes the window to the screen width minus
 * 64dp, centered, and then fills the texts. Empty texts are replaced by the defaults "确定", "取消"
 * and "提示". Each button tells the optional HintDialogListener and dismisses. Setters called before
 * show are kept in fields for onCreate; called after show, they also update the live views.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * 通用提示弹框
 * */
public class CommonHintDialog extends BaseDialog implements View.OnClickListener
{
    private TextView titleView, okView, cancelView, messageView, closeView;
    private String messageText;

    /**
     * Read by initViews when the dialog is created; setCloseVisible covers changes made before or
     * after that point.
     */
    private boolean showClose = false;
    private String titleText = "提示";
    /**
     * Read in onWindowFocusChanged each time focus changes.
     */
    private boolean dismissOnFocusLost = false;//失去焦点时自动关闭

    private HintDialogListener listener;

    /**
     * When true, the cancel button is hidden and a non-empty singleOkText takes over the OK label.
     */
    private boolean singleButton = false;
    private String okText;
    private String cancelText;
    private String singleOkText;

    private Activity activity;

    /**
     * Callers who don't need a label pass "", which bindTexts treats as empty and replaces with a
     * default.
     */
    public CommonHintDialog(Activity context, String hintMessage, boolean singleBtn, String ok, String cancel, String singleOk){
        super(context, R.style.Alert_Dialog);
        this.messageText = hintMessage;
        this.singleButton = singleBtn;
        this.okText = ok;
        this.cancelText = cancel;
        this.singleOkText = singleOk;
    }

    public CommonHintDialog(Activity context, String hintMessage){
        this(context, hintMessage, false, "","","");
    }

    public CommonHintDialog(Activity context, String hintMessage, String ok, String cancel){
        this(context, hintMessage, false, ok, cancel,"");
    }

    public CommonHintDialog(Activity context, String hintMessage, boolean singleBtn){
        this(context, hintMessage, singleBtn, "","","");
        this.activity =context;
    }

    //只显示一个按钮
    public CommonHintDialog(Activity context, String hintMessage, String singleOk){
        this(context, hintMessage, true, "","",singleOk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_hint);
        initViews();
        // initViews must run first because both later steps use views or window state it sets up.
        // applyWindowLayout comes after applyWindowStyle, so its width and gravity are the last
        // ones written.
        applyWindowLayout();
        bindTexts();
    }

    private void initViews()
    {
        applyWindowStyle(0.7f);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.tv_hintMessageTitle);
        okView = (TextView) findViewById(R.id.tv_ok);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        messageView = (TextView) findViewById(R.id.tv_hintMessage);
        closeView = (TextView) findViewById(R.id.tv_close);

        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        cancelView.setVisibility(singleButton? View.GONE : View.VISIBLE);
        closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    private void applyWindowLayout()
    {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The dialog width is the full screen width less a 64dp margin, converted to pixels by
            // CommonUtils.dip2px.
            params.width = dm.widthPixels - CommonUtils.dip2px(64.0f);
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.chat_common_dialog_background);
            window.setAttributes(params);
        }
    }

    private void bindTexts(){
        // The single-button label wins only when it is set. For example, the singleOk constructor
        // with "知道了" shows that text. A two-button dialog built with ok "" falls back to "确定".
        okView.setText(singleButton && !TextUtils.isEmpty(singleOkText) ? singleOkText : TextUtils.isEmpty(okText) ? "确定" : okText);
        cancelView.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        messageView.setText(TextUtils.isEmpty(messageText) ? "" : messageText);
        cancelView.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        // The default title is "提示", so this replaces it only when setTitle stored a non-empty
        // value before show.
        titleView.setText(TextUtils.isEmpty(titleText) ? "提示" : titleText);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_ok:
                if(listener != null){
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    listener.onConfirm();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_singleOk:
                if(listener != null){
                    listener.onConfirm();
                }
                dismiss();
                break;
            default: break;
        }
    }

    /**
     * Works at any time. Before creation the value is only stored for initViews; afterwards the
     * view changes directly.
     */
    public void setCloseVisible(boolean showClose){
        this.showClose = showClose;
        if(closeView != null){
            closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments. Before show, bindTexts applies
     * the title and turns empty into "提示". After show it is set as is, so an empty string leaves
     * the title blank.
     */
    public void setTitle(String title){
        this.titleText = title;
        if(titleView != null){
            titleView.setText(title);
        }
    }

    public void setDismissOnFocusLost(boolean autoDismiss){
        this.dismissOnFocusLost = autoDismiss;
    }

    public void setListener(HintDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Closes the dialog when another window takes focus, but only if auto-close was enabled.
        // The isShowing check avoids dismissing a dialog that is no longer on screen.
        if(dismissOnFocusLost && !hasFocus){
            if (isShowing()) {
                dismiss();
            }
        }
    }

    public interface HintDialogListener {
        void onConfirm();
        void onCancel();
    }
}
