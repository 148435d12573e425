/*
 * Robolectric tests of the start-up popup chain, driven by the popup config on the stub server.
 * The chain runs as a privacy dialog, then a notice dialog, then a web page dialog, and a request
 * to addiction/certificationState goes out only once that page is closed. One test follows that
 * order. One checks which popups come back on a later PopupUtil.showPopup call and how PopUpUtil's
 * notice records decide what shows. One checks that a shortened, unparsable or absent config still
 * reaches the check.
 */
package com.baidu.mgame.onesdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mgame.onesdk.OneSDKPopupCallBack;
import com.baidu.mgame.onesdk.utils.PopUpUtil;
import com.giftsdk.sdk.HttpUtil;
import com.herocraft.game.free.superfarmers.Harness;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupUtilTest extends Harness {

    /**
     * Checks that the latest dialog is showing and that its first TextView reads the given title.
     * It then clicks its first Button, drains the main looper and requires the dialog to be gone.
     * The dialog is returned so a test can compare identities later.
     */
    private static Dialog clickThrough(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, find(dialog.findViewById(android.R.id.content), TextView.class).getText().toString());
        find(dialog.findViewById(android.R.id.content), Button.class).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private int checks() {
        // Counts how often the path occurs in the server log's text. The limit of -1 keeps
        // trailing empty pieces: a log "xA" split on "A" gives ["x", ""], which counts 1, where
        // the default limit would give ["x"] and count 0.
        return server.log.toString().split("addiction/certificationState", -1).length - 1;
    }

    @Test
    public void privacyThenNoticeThenH5ThenTheAddictionCheckOnce() {
        start();
        waitFor("privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof PopupCustomDialog);
        // The privacy dialog's link is the child at index 2 of the view with id 100001, and its
        // text is the full URL of the privacy page.
        TextView link = (TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(100001)).getChildAt(2);
        assertEquals(server.url() + "h5/privacy", link.getText().toString());
        Dialog privacy = clickThrough("隐私保护指引");
        clickThrough("开服公告");
        Dialog h5 = ShadowDialog.getLatestDialog();
        assertEquals(server.url() + "h5/before", url(h5));
        // No check is requested while the web page dialog is still open.
        assertEquals(0, checks());
        // The web page dialog's own button is found through its window's decor view, because it is
        // not under the content view that clickThrough searches.
        find(h5.getWindow().getDecorView(), Button.class).performClick();
        waitForRequest("addiction/certificationState");
        idle();
        assertEquals(1, checks());
        // The privacy dialog and the web page dialog are separate Dialog objects.
        assertTrue(privacy != h5);
    }

    @Test
    public void recordsDecideWhatShowsAgain() {
        start();
        waitFor("privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof PopupCustomDialog);
        clickThrough("隐私保护指引");
        clickThrough("开服公告");
        // Here the web page is dismissed directly instead of through its button, and the
        // verification page still follows.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("verification page", () -> url(ShadowDialog.getLatestDialog()).contains("h5/certification"));
        // Reset so that getLatestDialog reports only dialogs shown by the showPopup call below.
        ShadowDialog.reset();

        // privacy agreed and today's notice seen: only the every-start H5 page shows again
        OneSDKPopupCallBack none = () -> { };
        // The config is fetched over HTTP and passed in as text, with a callback that does
        // nothing.
        PopupUtil.showPopup(none, activity, HttpUtil.get(server.url() + "popup/config"));
        idle();
        assertEquals(server.url() + "h5/before", url(ShadowDialog.getLatestDialog()));

        // One day in milliseconds before now.
        long yesterday = System.currentTimeMillis() - 86400000L;
        // The asserts below fix how checkShowPopup reads a notice record pushed a day ago for 8
        // and 2. Changing PopUpUtil's rule must keep these five results.
        PopUpUtil.pushNoticePopup(activity, 8, yesterday, 2);
        assertTrue(PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE, 8, 2));
        assertFalse(PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE, 8, 3));
        assertTrue(PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE, 9, 3));
        assertFalse(PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE, 9, 4));
        assertFalse(PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE, -1, 1));
    }

    @Test
    public void shortOrBrokenConfigsSkipToTheAddictionCheck() throws Exception {
        // Turns off the first entry (is_open given as the string "0") and removes the third one,
        // so the chain opens on the notice dialog. The removal needs at least three entries in the
        // list.
        JSONArray list = server.data.getJSONObject("popups").getJSONArray("list");
        list.getJSONObject(0).put("is_open", "0");
        list.remove(2);
        start();
        waitFor("notice dialog", () -> ShadowDialog.getLatestDialog() instanceof PopupCustomDialog);
        clickThrough("开服公告");
        waitForRequest("addiction/certificationState");
        assertEquals(1, checks());

        final int[] calls = new int[1];
        // A config that is not JSON makes showPopup call the callback once, before this line
        // returns and without any looper idling.
        PopupUtil.showPopup(() -> calls[0]++, activity, "not json");
        assertEquals(1, calls[0]);

        // With the popups key gone, a fresh activity is launched on the old one's destroyed
        // controller. The new controller replaces the field, so stopServer tears down the new
        // activity.
        server.data.remove("popups");
        ShadowDialog.reset();
        controller.pause().stop().destroy();
        launch();
        // The second check must come without any PopupCustomDialog being shown.
        waitFor("a second check", () -> checks() == 2);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PopupCustomDialog);
    }
}
