/*
 * Dialog built from a layout resource. show inflates the layout, lets the caller's BindView wire
 * up the views with access to the dialog, and then displays it.
 */
package com.baidu.mgame.onesdk.certification;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 用布局显示的本地提示弹窗，控件由 BindView 绑定
 */
public class PromptCertDialog extends Dialog {

    /**
     * Private, so show is the only way to create one. The no-title feature is requested before any
     * content is set, as Android requires.
     */
    private PromptCertDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static PromptCertDialog show(Activity activity, int layoutId, BindView bindView) {
        PromptCertDialog dialog = new PromptCertDialog(activity);
        View rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog.setContentView(rootView);
        // Binding happens before show, so click handlers are in place when the dialog appears.
        bindView.onBind(dialog, rootView);
        dialog.show();
        return dialog;
    }

    public void doDismiss() {
        dismiss();
    }

    public interface BindView {
        void onBind(PromptCertDialog dialog, View rootView);
    }
}
