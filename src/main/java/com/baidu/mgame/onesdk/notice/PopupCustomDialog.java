/*
 * Dialog whose content is built in code. setRootView returns a vertical layout holding a title,
 * body text, an optional tappable link and a confirm button, and the returned view is not set as
 * content here. Tapping confirm dismisses the dialog, then fires the DialogCallBack if one was
 * set.
 */
package com.baidu.mgame.onesdk.notice;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 隐私协议和公告弹窗：标题、正文、链接（有url时）和一个确认按钮
 */
public class PopupCustomDialog extends Dialog {
    /**
     * Read at tap time, so it may be set before or after setRootView.
     */
    private DialogCallBack dialogCallBack;

    public PopupCustomDialog(Context context) {
        super(context);
        // Done in the constructor because a window feature must be requested before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public View setRootView(int id, String title, String content, String url) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setId(id);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels. Example: at density 2.0 the padding is 32 px, and the cast
        // truncates any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(content);
        root.addView(contentView);

        // A null or empty url leaves the link row out.
        if (!TextUtils.isEmpty(url)) {
            TextView urlView = new TextView(context);
            urlView.setText(url);
            // Linkify marks web addresses, and LinkMovementMethod makes them respond to taps.
            Linkify.addLinks(urlView, Linkify.WEB_URLS);
            urlView.setMovementMethod(LinkMovementMethod.getInstance());
            root.addView(urlView);
        }

        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the callback can open the next dialog
                // without this one still showing.
                dismiss();
                if (dialogCallBack != null) {
                    dialogCallBack.onCallBack();
                }
            }
        });
        root.addView(confirm);
        return root;
    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    public interface DialogCallBack {
        void onCallBack();
    }
}
