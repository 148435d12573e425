package com.herocraft.game.free.superfarmers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mgame.onesdk.notice.PopupCustomDialog;
import com.baidu.mgame.onesdk.permissions.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as its host does (run by name: mvn -q test -Dtest=Start): the stub server,
 * MainActivity with OneApplication, the permission prompt answered, the main looper run until the
 * start-up chain waits on its first popup; the app's log and the engine's messages are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Harness {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        launch();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, PERMISSIONS, new int[PERMISSIONS.length]);
        waitFor("the first startup popup", () -> ShadowDialog.getLatestDialog() instanceof PopupCustomDialog);
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== showing: " + ((TextView) root.getChildAt(0)).getText() + " / "
                + ((TextView) root.getChildAt(1)).getText());
        System.out.println("== the game engine was told: " + logs("Unity"));
    }
}
