/*
 * Builds the SDK's dialogs: a notice web page with a close button, the real-name verification web
 * page, and a plain alert whose button reports back through a listener. Both web dialogs use one
 * helper that makes a JavaScript-enabled WebView and starts loading at once. The verification page
 * talks back through an object registered under JS_BRIDGE. When it calls transferAge, the dialog
 * closes on the UI thread and the age goes out as a JS_TRANSFER MessageEvent on the default
 * EventBus.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.notice.PopupUtil;

import org.greenrobot.eventbus.EventBus;

public class ViewUtils {
    /**
     * 实名认证网页调用的JS对象名：OneSDKJs.transferAge(age)
     */
    public static final String JS_BRIDGE = "OneSDKJs";

    private static WebView webView(Activity activity, String url) {
        // The view is made and loading starts before the caller puts it in a dialog. JavaScript
        // must be on for the page scripts and the bridge to work.
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return webView;
    }

    /**
     * 游戏前的H5弹窗，关闭后回调 onCancelShow
     */
    public static Dialog showH5WebViewDialog(Activity activity, String url, final PopupUtil.H5ShowCallBack callBack) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close);
        // Height 0 with weight 1 lets the WebView take all the height left under the close button.
        root.addView(webView(activity, url), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        // Every dismissal goes through this listener, whether from the close button or a cancel,
        // so onCancelShow runs once for each close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callBack.onCancelShow();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 防沉迷实名网页弹窗，参数拼在url上；isForce 为 "1" 时不能取消，网页提交年龄后关闭
     */
    public static Dialog showVerWebViewDialog(final Activity activity, String url, String isForce, String appKey, String uid,
                                              String channel, String subChannel, String sdkVer, String action,
                                              String hasAdult, String period, String identity) {
        // appendQueryParameter encodes each value, and an empty value still adds its name; for
        // example, an empty hasAdult yields "hasAdult=&".
        String fullUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("isForce", isForce)
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("subchannel", subChannel)
                .appendQueryParameter("sdkver", sdkVer)
                .appendQueryParameter("action", action)
                .appendQueryParameter("hasAdult", hasAdult)
                .appendQueryParameter("period", period)
                .appendQueryParameter("identity", identity)
                .build().toString();
        LogUtils.d("showVerWebViewDialog " + fullUrl);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The literal comes first, so a null isForce counts as not forced and the dialog stays
        // cancelable; only "1" blocks cancelling.
        dialog.setCancelable(!"1".equals(isForce));
        WebView webView = webView(activity, fullUrl);
        // The page calls transferAge on this object, and the method needs @JavascriptInterface to
        // be visible to scripts.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void transferAge(final String age) {
                // Bridge calls arrive on a WebView thread rather than the UI thread, so closing
                // the dialog and posting the event move to the UI thread, with the dialog closed
                // before the age is posted.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        MessageEvent event = new MessageEvent(MessageEvent.JS_TRANSFER);
                        event.setCustomMsg(age);
                        EventBus.getDefault().post(event);
                    }
                });
            }
        }, JS_BRIDGE);
        dialog.setContentView(webView);
        dialog.show();
        return dialog;
    }

    /**
     * 提示弹窗，按钮关闭后回调 onLoginFail(code, message)
     */
    public static AlertDialog showDialog(Activity activity, String title, String button, String text,
                                         final int code, final String message, final OneSdkFunListener listener) {
        // The dialog can't be cancelled, so the button is the only way out; its click closes the
        // dialog and passes the given code and message to onLoginFail.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLoginFail(code, message);
                    }
                }).show();
    }
}
