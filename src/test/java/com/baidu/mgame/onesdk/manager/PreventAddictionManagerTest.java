/*
 * Robolectric tests of PreventAddictionManager against the Harness server. They cover how
 * verification state picks a page or a time limit, how a player's age and adult level are stored,
 * how remaining play time counts down and is saved, how online time is reported by a service and
 * on time broadcasts, and how pay errors are shown. Checks read the verification dialog's URL, the
 * server's request log, values in the "onesdk" preferences, and events recorded from
 * GameAddictionListener. Simulated time moves with the main looper and setLocalTime.
 */
package com.baidu.mgame.onesdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.certification.PromptCertDialog;
import com.baidu.mgame.onesdk.callbacks.GameAddictionListener;
import com.baidu.mgame.onesdk.service.CountdownService;
import com.baidu.mgame.onesdk.service.GameUpdateService;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdklib.R;
import com.giftsdk.sdk.HttpUtil;
import com.herocraft.game.free.superfarmers.Harness;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreventAddictionManagerTest extends Harness {
    /**
     * The list can be added to and read from different threads without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each event is kept as "code data", where the map's text gives the "{key=value}" form the
     * tests match.
     */
    private final GameAddictionListener recorder = (code, data) -> events.add(code + " " + data);
    private PreventAddictionManager manager;

    /** Starts the program with no startup popups and takes the manager it creates. */
    private PreventAddictionManager startManager() throws Exception {
        manager = startWithoutPopups();
        return manager;
    }

    @After
    public void resetManager() {
        // Unregisters the time receiver and clears the listener and stored uid so the next test
        // starts without them.
        manager.unRegisterTimeBc();
        manager.setGameListener(null);
        manager.setSPUid("");
    }

    private void waitForEvent(String... texts) {
        // Matches the text of the whole list, so the pieces may come from different events.
        waitFor("event " + String.join(" ", texts), () -> containsAll(String.valueOf(events), texts));
    }

    private static int age(String birthday) {
        // Whole years from birthday to today, so the expected age follows the real date instead of
        // being fixed.
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    private int savedTime() {
        // -1 means no remaining time has been saved for this channel yet.
        return SharedPreferencesHelperUtil.getInstance(activity).getIntValue("singleTime_uc_single", -1);
    }

    private static void advance(int seconds) {
        // Runs main-looper tasks due within the given simulated seconds, which drives the
        // countdowns and timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void goOffline() {
        // With no active network, the SDK's connectivity checks report offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void certificationStateDecidesHowThePlayerIsVerified() throws Exception {
        startManager();
        String uid = OneSDK.getInstance().getDeviceId();
        String url = url(ShadowDialog.getLatestDialog());
        // The startup dialog is forced and asks for authentication with empty hasAdult and period,
        // in the order ViewUtils appends them.
        assertTrue(url, url.contains("h5/certification?isForce=1&appKey=demo_app_key&uid=" + uid
                + "&channel=uc_single&subchannel=uc_single&sdkver=9.0.7&action=authenticate&hasAdult=&period=&identity=1"));

        manager.setGameListener(recorder);
        manager.certificationStateServers("demo_app_key");
        // The server's default answer forces verification and shows the countdown; turning
        // is_need_verify off flips both.
        waitForEvent("111 {", "isForce=true", "isShowCountdown=true");
        server.data.getJSONObject("verify").put("is_need_verify", 0);
        manager.certificationStateServers("demo_app_key");
        waitForEvent("isForce=false", "isShowCountdown=false");
    }

    @Test
    public void namedPlayersAreLimitedByTheServersAnswer() throws Exception {
        startManager();
        // Noon on both the server and the local clock; hour 23 later gives the interval limit
        // instead.
        server.hour = 12;
        setLocalTime(12, 0);
        manager.setSPUid("player_minor");
        manager.certificationStateServers("demo_app_key");
        waitForRequest("addiction/gameState", "uid=player_minor");
        // A minor's answer saves 5400 seconds, and one second later 180 are already gone, so play
        // time is taken in 180-second steps at the start of each step.
        waitFor("single-game limiting", () -> savedTime() == 5400);
        assertEquals(age("2012-06-01"), manager.getSPAge());
        advance(1);
        assertEquals(5400 - 180, savedTime());
        // With only 180 seconds left, the next step reaches 0 and opens the time-limit page with
        // an empty period.
        manager.setSPTime(180);
        page(() -> advance(180), "action=timelimit", "period=&");
        assertEquals(0, savedTime());

        server.hour = 23;
        page(() -> manager.certificationStateServers("demo_app_key"), "action=timelimit", "period=interval");
        server.hour = 12;
        manager.setSPUid("player_tired");
        page(() -> manager.certificationStateServers("demo_app_key"), "action=timelimit", "period=&");

        manager.setSPUid("player_adult");
        manager.certificationStateServers("demo_app_key");
        // An adult is cached as level 1, and no gameState request is made for that uid.
        waitFor("adult cached", () -> manager.getSPHasAdult() == 1);
        assertFalse(server.log.toString().contains("gameState uid=player_adult"));

        goOffline();
        manager.setSPUid("offline_player");
        // Offline, the authentication page opens with an empty uid.
        page(() -> manager.certificationStateServers("demo_app_key"), "action=authenticate", "uid=&");
    }

    @Test
    public void verifiedIsOpenAndCertificationLevels() throws Exception {
        startManager();
        server.hour = 12;
        setLocalTime(12, 0);
        manager.setSPUid("guest_one");
        // An unverified guest gets the authentication page and 3600 seconds, taken in the same
        // 180-second steps.
        page(() -> manager.getVerifiedIsOpen(manager.NO_VERIFIED), "action=authenticate");
        advance(1);
        assertEquals(3600 - 180, savedTime());

        // A birthday sixteen years and one day back gives age 16 and level 2, and the union id
        // becomes "U" plus the uid.
        String sixteen = LocalDate.now().minusYears(16).minusDays(1).toString();
        manager.getVerifiedIsOpen(sixteen);
        waitForRequest("addiction/getOnlineTime", "uid=guest_one");
        waitFor("level 2", () -> manager.mHasAdult == 2 && manager.getSPAge() == 16);
        assertEquals("Uguest_one", manager.mUnionid);
        // Advances 180 seconds per check until an onlineTime report for the guest shows up.
        waitFor("online time report", () -> {
            advance(180);
            return server.log.toString().contains("onlineTime uid=guest_one");
        });

        manager.getVerifiedIsOpen("1990-01-01");
        waitFor("adult", () -> manager.mHasAdult == 1);
        // The split length is the number of occurrences plus one; the same count before and after
        // 400 seconds shows an adult gets no more reports.
        int reports = server.log.toString().split("addiction/onlineTime").length;
        advance(400);
        idle();
        assertEquals(reports, server.log.toString().split("addiction/onlineTime").length);

        // getCertificationInfo with an empty argument and getGameUserPlayTime reach the same pages
        // as certificationStateServers.
        page(() -> manager.getCertificationInfo(""), "action=authenticate");
        server.hour = 23;
        page(() -> manager.getGameUserPlayTime(), "action=timelimit", "period=interval");
        server.hour = 12;
        manager.setSPUid("player_tired");
        page(() -> manager.getGameUserPlayTime(), "action=timelimit", "period=&");
    }

    @Test
    public void theVerificationPageHandsTheAgeBack() throws Exception {
        startManager();
        manager.setGameListener(recorder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The served page must call the bridge by the same name that ViewUtils registers.
        assertTrue(HttpUtil.get(url(dialog)).contains("OneSDKJs.transferAge("));
        Object bridge = shadowOf(webView(dialog)).getJavascriptInterface("OneSDKJs");
        Method transferAge = bridge.getClass().getMethod("transferAge", String.class);
        // The bridge is an anonymous class, which is not public, so reflection from this package
        // needs setAccessible to invoke it.
        transferAge.setAccessible(true);
        // Called on the main thread, runOnUiThread runs at once, so the dialog is already closed
        // on the next line.
        transferAge.invoke(bridge, "16");
        assertFalse(dialog.isShowing());
        waitForEvent("113 {status=true}");
        // Age 16 is stored as level 2 after event 113; age 30 below is stored as level 1.
        assertEquals(16, manager.getSPAge());
        assertEquals(2, manager.getSPHasAdult());
        waitForRequest("addiction/gameState", "uid=" + OneSDK.getInstance().getDeviceId());

        transferAge.invoke(bridge, "30");
        assertEquals(30, manager.getSPAge());
        assertEquals(1, manager.getSPHasAdult());
    }

    @Test
    public void onlineTimeIsReportedWhilePlaying() throws Exception {
        startManager();
        Application app = (Application) RuntimeEnvironment.getApplication();
        manager.setSPUid("player_tired");
        manager.startUpdateGameTime();
        // Robolectric only records started services, so the test builds the service from that
        // intent and runs it by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GameUpdateService.StateType.GAME_UPDATE, intent.getStringExtra("flags"));
        Robolectric.buildService(GameUpdateService.class, intent).create().startCommand(0, 1);
        advance(180);
        // After 180 seconds the service reports online time and then stops itself.
        waitForRequest("addiction/onlineTime", "uid=player_tired");
        waitFor("service stopped", () -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && stopped.getComponent().getClassName().equals(GameUpdateService.class.getName());
        });

        manager.unRegisterTimeBc();
        // At 21:59 a tick sends nothing, the tick at 22:00 sends exactly one request, and a second
        // tick at 22:00 sends none.
        manager.registerTimeBc(1);
        setLocalTime(21, 59);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        int reports = server.log.size();
        setLocalTime(22, 0);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor("22:00 report", () -> server.log.size() == reports + 1);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // Gives any background request time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(reports + 1, server.log.size());
    }

    @Test
    public void lastTimeAndTheCountdown() throws Exception {
        startManager();
        Application app = (Application) RuntimeEnvironment.getApplication();
        manager.setGameListener(recorder);
        manager.setSPUid("guest_two");
        // With no time left, getLastTime fetches 5400 seconds, reports event 112 and starts
        // CountdownService; a second call gives a new event without a new request.
        CountdownService.setGameLastTime(0);
        manager.getLastTime();
        waitForEvent("112 {lastTime=5400}");
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CountdownService.class.getName(), intent.getComponent().getClassName());
        int requests = server.log.size();
        manager.getLastTime();
        assertEquals(2, events.size());
        assertEquals(requests, server.log.size());

        CountdownService.setGameLastTime(2);
        // The countdown drops by one each second, from 2 to 1, and at 0 the service stops itself.
        Robolectric.buildService(CountdownService.class, intent).create().startCommand(0, 1);
        advance(1);
        assertEquals(1, CountdownService.getGameLastTime());
        advance(1);
        assertEquals(CountdownService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void payLimitsByErrorCode() throws Exception {
        startManager();
        manager.setSPUid("player_minor");
        manager.setSPAge(14);
        manager.setSPHasAdult(2);
        // 1056 opens a pay-limit page with the stored level and a month period; 1058 opens one
        // with an empty period and also reports code 33 as "code&message".
        page(() -> manager.syncOrderOnError(1056, "limit"), "action=paylimit", "hasAdult=2&", "period=month");
        page(() -> manager.syncOrderOnError(1058, "limit"), "action=paylimit", "period=&");
        waitForLog("MainActivity", "onCallBack 33 1058&limit");

        manager.syncOrderOnError(1059, "limit");
        // 1059 shows a local prompt that its confirm button closes.
        PromptCertDialog local = (PromptCertDialog) ShadowDialog.getLatestDialog();
        assertTrue(local.isShowing());
        local.findViewById(R.id.tv_confirm).performClick();
        assertFalse(local.isShowing());

        // Clears the latest dialog so the next checks see only what 1001 shows: nothing when
        // online, a local prompt when offline.
        ShadowDialog.reset();
        manager.syncOrderOnError(1001, "online");
        assertEquals(null, ShadowDialog.getLatestDialog());
        goOffline();
        manager.syncOrderOnError(1001, "offline");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptCertDialog);
        waitForLog("MainActivity", "onCallBack 33 1001&offline");

        // A message that is not JSON still leads to an alert for 1055.
        manager.syncOrderOnError(1055, "not json");
        assertEquals("支付限制", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Other codes only report code 33 as "code&message".
        manager.syncOrderOnError(4321, "other");
        waitForLog("MainActivity", "onCallBack 33 4321&other");
    }
}
