/*
 * Robolectric tests that drive the whole program through MainActivity and the Harness server. They
 * cover init and its permission prompts, pay sync and payment answers, exit, login events, calls
 * by name, and callbacks from other threads. Each test starts the app and triggers channel events
 * through the channel SDK's dispatch or calls OneSDK directly. It then waits for the lines
 * MainActivity logs for onCallBack and onLifeCallBack, and for requests the server received.
 */
package com.baidu.mgame.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.permissions.PermissionUtils;
import com.herocraft.game.free.superfarmers.Harness;
import com.herocraft.game.free.superfarmers.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.uc.gamesdk.UCGameSdk;

@RunWith(RobolectricTestRunner.class)
public class OneSDKTest extends Harness {

    @Test
    public void initReportsSuccessRecordsLoginAndFetchesPopups() {
        start();
        // The SDK's host constant must point at the local server so the requests below reach it.
        assertEquals(server.url(), NConstants.SERVER_HOST);
        waitForLog("MainActivity", "onLifeCallBack 5");
        waitForRequest("/onesdk/history/save", "type=login");
        waitForRequest("/onesdk/popup/config", "appKey=demo_app_key");
        assertTrue(hasLog("Unity", "ResourceFetcher.LoginSuccessFromAndroid"));
    }

    @Test
    public void initWithABadGameIdFails() {
        // Config.gameId is static and shared by all tests, so the finally block puts back "100000"
        // even when the test fails.
        Config.gameId = "0";
        try {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            launch();
            waitForLog("MainActivity", "onCallBack 2 初始化失败");
        } finally {
            Config.gameId = "100000";
        }
    }

    @Test
    public void permissionsAreAskedAndADeniedMustPermissionLeadsToSettings() {
        launch();
        assertEquals(PermissionUtils.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // One result per requested permission, all denied.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, PERMISSIONS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the alert opens the app details settings page for a result instead of
        // finishing init.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(hasLog("MainActivity", "onCallBack 1"));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Returning from settings with the permissions now granted resumes init, which reports
        // code 1.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        waitForLog("MainActivity", "onCallBack 1 初始化成功");
    }

    @Test
    public void grantedPromptContinuesInit() {
        launch();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // PERMISSION_GRANTED is 0, so new int[3] is three grants.
        activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, PERMISSIONS, new int[3]);
        waitForLog("MainActivity", "onCallBack 1 初始化成功");
    }

    @Test
    public void payIsSyncedThenAnsweredUnpaid() {
        start();
        // 6f yuan becomes payfee=600 in the sync request; the channel's unpaid answer ends as code
        // 33 and a PayFailed message to Unity.
        MainActivity.Pay("gold_60", "", "role1", true, "cp-info");
        waitForLog("MainActivity", "onLifeCallBack 11");
        waitForRequest("/onesdk/order/sync", "payfee=600", "productcode=gold_60");
        waitForLog("MainActivity", "onCallBack 33 支付失败: msg = 未支付");
        assertTrue(hasLog("MainActivity", "shopping_sync"));
        assertTrue(hasLog("MainActivity", "Pay_channel_fail"));
        assertTrue(hasLog("Unity", "GUI.PayFailed(gold_60)"));
    }

    @Test
    public void refusedSyncUserExitAndPaidAnswer() throws Exception {
        start();
        Map<String, Object> data = new HashMap<>();
        data.put("productId", "gold_60");
        // Calling pay directly with no "money" entry makes the server refuse the sync with 1002,
        // reported as code 33 with code and message joined by "&".
        OneSDK.getInstance().pay(data);
        waitForLog("MainActivity", "onCallBack 33 1002&invalid payfee: null");
        assertTrue(hasLog("MainActivity", "Pay_onesdk_fail"));

        // Channel event 8 becomes cancel code 42 plus lifecycle code 12.
        UCGameSdk.defaultSdk().dispatch(8);
        waitForLog("MainActivity", "onCallBack 42 取消支付");
        waitForLog("MainActivity", "onLifeCallBack 12");

        // byChannel false selects the third id, so gold_300 at 30f is the current product for the
        // success that follows.
        MainActivity.Pay("", "gold_300", "role1", false, "cp-info");
        waitForLog("MainActivity", "onCallBack 33 支付失败");
        Bundle paid = new Bundle();
        paid.putString("response", "SUCCESS");
        // Event 7 with response SUCCESS completes the payment. The result log carries extendInfo
        // and an "OS" trade number, history records 30.00, Unity gets PaySuccess, and MUtils posts
        // price 30.0, the float's text.
        UCGameSdk.defaultSdk().dispatch(7, paid);
        waitForLog("MainActivity", "\"extendInfo\":\"cp-info\"");
        assertTrue(hasLog("MainActivity", "\"oneSDKTradeNo\":\"OS"));
        waitForRequest("/onesdk/history/save", "type=pay", "money=30.00");
        waitForLog("MainActivity", "onLifeCallBack 3 ");
        assertTrue(hasLog("Unity", "GUI.PaySuccess(gold_300)"));
        waitForRequest("/GamePayCallBack/lmxz/addPayInf", "price=30.0", "productName=gold_300");
    }

    @Test
    public void exitCancelledGoesOn() {
        start();
        OneSDK.getInstance().exitSDK();
        // Cancelling the exit prompt reports code 108, which the listener ignores, so the activity
        // keeps running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForLog("MainActivity", "onCallBack 108");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginEventsAndCallsByNameAndCallbacksFromOtherThreads() throws Exception {
        start();
        // Channel events 4 and 5 become login codes 11 and 12.
        UCGameSdk.defaultSdk().dispatch(4);
        waitForLog("MainActivity", "onCallBack 11 登录成功");
        UCGameSdk.defaultSdk().dispatch(5);
        waitForLog("MainActivity", "onCallBack 12 登录失败");

        OneSDK sdk = OneSDK.getInstance();
        assertTrue(sdk.isSupportFunction("exitSDK"));
        assertFalse(sdk.isSupportFunction("queryOrderDetail"));
        assertEquals("uc_single", sdk.callStringFunction("getSdkChannel"));
        assertFalse(sdk.getDeviceId().isEmpty());

        // A callback fired on another thread must still reach the listener and the "callBack" log.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OneSDK.getInstance().onCallBack(77, "from a thread");
            }
        });
        thread.start();
        thread.join();
        waitForLog("MainActivity", "onCallBack 77 from a thread");
        assertTrue(hasLog("callBack", "code:77;msg:from a thread"));
    }
}
