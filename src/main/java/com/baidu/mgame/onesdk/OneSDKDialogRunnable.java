/*
 * Shows a cancellable alert on the SDK's current activity, with a single confirm button wired to
 * the given listener; as a Runnable it can be posted to the activity's UI thread.
 */
package com.baidu.mgame.onesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

class OneSDKDialogRunnable implements Runnable {
    final OneSDK sdk;
    final String message;
    final DialogInterface.OnClickListener listener;

    OneSDKDialogRunnable(OneSDK sdk, String message, DialogInterface.OnClickListener listener) {
        this.sdk = sdk;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(sdk.activity).setTitle("提示").setMessage(message)
                .setCancelable(true).setPositiveButton("确定", listener).show();
    }
}
