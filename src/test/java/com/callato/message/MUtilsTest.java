/*
 * Robolectric tests that call MUtils methods after MainActivity has started and check what
 * follows. The effects checked are toasts, alert dialogs, started intents, media scans, requests
 * logged by the stub server, and log lines under the tags MainActivity, StatService and Unity.
 * Unity lines carry messages in the form object.method(argument), such as GUI.PayFailed(gold_60)
 * or Shop.OnReward(gold:500). The tests cover the pay paths (unknown product, failed third-party
 * pay, pay limit, pay closed), exchange codes, stats events and exit, the BI log post, and the
 * device, version, file and ad helpers.
 */
package com.callato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;

import com.baidu.mgame.onesdk.OneSDK;
import com.herocraft.game.free.superfarmers.Harness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MUtilsTest extends Harness {
    /**
     * Taken when each test instance is built, before any activity exists.
     */
    private final MUtils utils = MUtils.getInstance();

    @Test
    public void payRefusesAnUnknownProductAndReportsAFailedOne() {
        start();
        // An unknown product id ends in a toast naming that id.
        utils.pay("no_such_item", "", "role1", "cp");
        idle();
        assertEquals("商品不存在：no_such_item", ShadowToast.getTextOfLatestToast());
        // This pay ends as a failure: the Unity log gets PayFailed for the product id, and an
        // order/sync request with payfee=600 reaches the server.
        utils.payByThird("60金币", "gold_60", "role1", "cp");
        waitForLog("Unity", "GUI.PayFailed(gold_60)");
        waitForRequest("order/sync", "payfee=600");
    }

    @Test
    public void payOverALimitOrWhilePayIsClosed() throws Exception {
        startWithoutPopups();
        // A single-payment limit of 2999 that gold_300 exceeds, as the expected paylimit page with
        // period=single shows.
        server.data.getJSONObject("pay_limit").put("single_fen", 2999);
        page(() -> utils.pay("gold_300", "", "role1", "cp"), "action=paylimit", "period=single");
        waitForLog("Unity", "GUI.PayFailed(gold_300)");

        // With pay closed, the same call shows an alert dialog instead of a web page.
        server.data.getJSONObject("pay_limit").put("closed", 1);
        // Reset so that an alert from earlier in the test cannot satisfy the wait.
        ShadowAlertDialog.reset();
        utils.pay("gold_60", "", "role1", "cp");
        waitFor("the pay-close dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂停付费", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog logs callback 1055 and PayFailed, but not the generic
        // Pay_onesdk_fail line.
        waitForLog("MainActivity", "onCallBack 1055 {");
        waitForLog("Unity", "GUI.PayFailed(gold_60)");
        assertFalse(hasLog("MainActivity", "Pay_onesdk_fail"));
    }

    @Test
    public void exchangeCodes() {
        start();
        utils.NewRequestExchangeCode("Shop", "OnReward", "FARM2024");
        // The reward line is already logged when the call returns, while the toast needs the
        // looper drained.
        assertTrue(hasLog("Unity", "Shop.OnReward(gold:500)"));
        idle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // A code that was already redeemed is refused with the same message as an unknown code.
        utils.NewRequestExchangeCode("Shop", "OnReward", "FARM2024");
        idle();
        assertEquals("兑换码错误！", ShadowToast.getTextOfLatestToast());
        // An empty code gets its own prompt.
        utils.NewRequestExchangeCode("Shop", "OnReward", "");
        idle();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        utils.NewRequestExchangeCode("Shop", "OnReward", "WRONG");
        idle();
        assertEquals("兑换码错误！", ShadowToast.getTextOfLatestToast());
        waitForRequest("/Game/VerifyCodeService");
        // Removing the active network makes the next redeem end in the network prompt.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        utils.NewRequestExchangeCode("Shop", "OnReward", "SEED100");
        idle();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsPlayerAndExit() {
        start();
        assertEquals(1, utils.HadExit());
        utils.sendUmengEvent("298_role", "", "Alice", "lv1", "");
        // The event id, the channel and a prefix are logged first, and the event fields follow on
        // later lines, such as ext1=lv1. The role event is also saved on the server with
        // extra=Alice.
        assertTrue(hasLog("StatService", "[YOUR_MTA_APP_KEY uc_single 10925748_1.7.0] 298_role {"));
        assertTrue(hasLog("StatService", "ext1=lv1"));
        waitForRequest("history/save", "type=role", "extra=Alice");
        utils.SetUserID("farmer");
        // SetPlayer logs the game user with the account from SetUserID and the level given here.
        utils.SetPlayer(7);
        assertTrue(hasLog("StatService", "gameUser world=test account=farmer level=7"));
        utils.PayEvent(3);
        assertTrue(hasLog("MainActivity", "Umeng eventitem3"));

        // Exiting shows an alert. Its positive button sends the save message to Unity and finishes
        // the activity.
        utils.exitGame();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLog("Unity", "GUI.SaveDataFromAndroidQuit(Save)");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void biLogAndTestPaths() throws Exception {
        start();
        utils.SetUserID("role42");
        utils.SendBiPostData("login", "enter", "{\"step\":1}", "{\"name\":\"Alice\"}");
        // The returned server log line has the request body after a prefix, so the JSON is cut out
        // from the first '{'.
        String line = waitForRequest("/alonedudailog");
        JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
        assertEquals("1.7.0", json.getString("ver"));
        assertEquals(OneSDK.getInstance().getDeviceId(), json.getString("uid"));
        assertEquals("uc_single", json.getString("fchannel"));
        assertEquals(Build.MODEL, json.getString("ua"));
        // This comes from the network that Robolectric emulates by default.
        assertEquals("mobile", json.getString("net_status"));
        assertEquals("role42", json.getString("roleid"));
        assertEquals("Alice", json.getJSONObject("role_info").getString("name"));

        // test() makes two requests: a get for id 1 and a test call carrying gameName=lmxz.
        utils.test();
        waitForRequest("/GamePayCallBack/lmxz/get/1");
        waitForRequest("/GamePayCallBack/lmxz/test", "gameName=lmxz");
    }

    @Test
    public void deviceVersionsFilesAndAds() {
        start();
        // A null id falls back to the OneSDK device id. A non-null id replaces it.
        utils.SetDeviceId(null);
        assertEquals(OneSDK.getInstance().getDeviceId(), utils.GetDeviceId());
        utils.SetDeviceId("dev-1");
        assertEquals("dev-1", utils.GetDeviceId());
        assertEquals("1", utils.getVersionCode());
        assertEquals("34", utils.getTargetVersion());
        assertEquals(1, utils.getIsAdEndless());

        // Installing starts an ACTION_VIEW intent with the APK MIME type whose data path is the
        // file path.
        utils.installApk("/sdcard/update.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/sdcard/update.apk", install.getData().getPath());

        utils.ScanFile("/sdcard/shot.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/shot.png"));

        // When no video is available, asking for one shows a toast.
        utils.ShowVideo("reward");
        idle();
        assertEquals("暂无可观看的视频", ShadowToast.getTextOfLatestToast());
        utils.ShowBanner(true);
        assertTrue(hasLog("MainActivity", "ShowBanner true"));
    }
}
