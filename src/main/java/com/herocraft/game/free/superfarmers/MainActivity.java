/*
 * Launch activity that hosts the game. onCreate stores the activity in a static field, hands the
 * app key and one OneSDKListener to OneSDK, and starts init; the lifecycle overrides forward
 * permission results, activity results and destruction to OneSDK. Pay records the chosen product
 * and order in static fields, and the listener reads them back when a payment result code arrives,
 * to tell Unity and MUtils which product it concerns. Codes the listener does not list are only
 * logged.
 */
package com.herocraft.game.free.superfarmers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.callato.message.MUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏的启动Activity：把activity、appKey和回调交给OneSDK并初始化，转发权限结果、activity结果和销毁；
 * 引擎通过 MUtils 调用这里的支付、退出等方法，OneSDK的回调在这里转给游戏。
 */
public class MainActivity extends Activity {
    /**
     * Log tag for both callbacks; the tests look for callback lines under this tag.
     */
    public static String m_myTag = "MainActivity";
    private static final String APP_KEY = "demo_app_key";

    /**
     * Set in onCreate and read by getActivity, showToast and DataUtils; it is null until the first
     * onCreate.
     */
    private static MainActivity m_activity;

    /**
     * 商品表：商品id → 名称和价格（元）
     */
    private static final Map<String, PInf> PRODUCTS = new HashMap<>();

    static {
        // Prices are in yuan as floats; Pay multiplies by 100 and rounds, so 6f becomes 600 fen.
        PRODUCTS.put("gold_60", new PInf("60金币", 6f));
        PRODUCTS.put("gold_300", new PInf("300金币", 30f));
        PRODUCTS.put("vip_month", new PInf("月卡", 25f));
    }

    /**
     * 正在支付的商品和订单，支付结果回来时告诉游戏
     */
    private static String payProductId;
    /**
     * Each Pay call that finds its product overwrites all three fields, so a later result code
     * reports on the latest such call.
     */
    private static PInf payInf;
    private static String payOrderNo;

    /**
     * Name and yuan price of one product, fixed once built.
     */
    public static class PInf {
        public final String name;
        public final float price;

        PInf(String name, float price) {
            this.name = name;
            this.price = price;
        }
    }

    public static MainActivity getActivity() {
        return m_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first so getActivity and showToast work from here on.
        m_activity = this;
        // 游戏画面由引擎绘制，这里是占位
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(70, 140, 60));
        setContentView(gameView);

        Map<String, Object> data = new HashMap<>();
        data.put("appKey", APP_KEY);
        // The activity, data and listener go to OneSDK before init is called. The listener is
        // already set because instance field initializers run before onCreate.
        OneSDK.getInstance().onCreate(this, data, listener);
        OneSDK.getInstance().init();
    }

    private final OneSDKListener listener = new OneSDKListener() {
        @Override
        public void onCallBack(int code, String msg) {
            Log.d(m_myTag, "onCallBack " + code + " " + msg);
            // Codes 1 and 11 both reach the game as login success; 33, 42 and 1055 reach Unity as
            // a failure of the current product.
            switch (code) {
                case 1:
                case 11:
                    MUtils.getInstance().LoginSuccess();
                    break;
                case 31:
                    // Unity hears first, then MUtils gets the product info, id and order number.
                    UnityPlayer.UnitySendMessage("GUI", "PaySuccess", payProductId);
                    MUtils.getInstance().sendToMyPayCallBack(payInf, payProductId, payOrderNo);
                    break;
                case 33:
                case 42:
                case 1055:
                    UnityPlayer.UnitySendMessage("GUI", "PayFailed", payProductId);
                    break;
                case 91:
                    // Game data is saved before finish closes the activity.
                    MUtils.getInstance().SaveData();
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLifeCallBack(int code, Map<String, String> data) {
            Log.d(m_myTag, "onLifeCallBack " + code + " " + data);
        }
    };

    /**
     * @param byChannel true 时商品id为 channelProductId，否则为 thirdProductId
     */
    public static void Pay(String channelProductId, String thirdProductId, String roleId, boolean byChannel, String cpPayInfo) {
        // For example, Pay("", "gold_300", ..., false, ...) picks "gold_300". An id missing from
        // PRODUCTS shows a toast, and nothing is sent to OneSDK.
        final String productId = byChannel ? channelProductId : thirdProductId;
        PInf inf = PRODUCTS.get(productId);
        if (inf == null) {
            showToast("商品不存在：" + productId);
            return;
        }
        payProductId = productId;
        payInf = inf;
        // The order number is "SF" followed by the current epoch milliseconds.
        payOrderNo = "SF" + System.currentTimeMillis();
        Map<String, Object> data = new HashMap<>();
        // Math.round on a float gives an int, so "money" is a whole number of fen; for example,
        // 30f * 100 gives 3000.
        data.put("money", Math.round(inf.price * 100));
        data.put("productName", inf.name);
        data.put("productId", productId);
        data.put("extendInfo", cpPayInfo);
        data.put("orderNo", payOrderNo);
        data.put("serverId", roleId);
        OneSDK.getInstance().pay(data);
    }

    private static void showToast(final String text) {
        // runOnUiThread lets callers on other threads show a toast, and it runs at once when
        // already on the UI thread.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 本版本没有广告渠道
     */
    public void ShowVideo(String aInf) {
        showToast("暂无可观看的视频");
    }

    public void ShowBanner(boolean aIsShow) {
        Log.d(m_myTag, "ShowBanner " + aIsShow + ": no banner in this build");
    }

    public void quitMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // exitSDK is only called when OneSDK reports it as supported; otherwise nothing
                // happens.
                if (OneSDK.getInstance().isSupportFunction("exitSDK")) {
                    OneSDK.getInstance().exitSDK();
                }
            }
        });
    }

    public void createRole(String name) {
        OneSDK.getInstance().saveHistory("role", "null", "null", name);
    }

    public void ScanFiles(String path) {
        // Asks the media scanner to index the single file at path, with no MIME type and no
        // completion callback.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }

    public void installApp(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Starts the package installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public String GetAppVersionName() {
        try {
            // Both version getters fall back to "" or 0 when the package lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int GetAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public int GetAppTargetVersion() {
        return getApplicationInfo().targetSdkVersion;
    }

    /**
     * OneSDK识别玩家用的id
     */
    public String getSdkUid() {
        return OneSDK.getInstance().getDeviceId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // OneSDK needs these results, because its init only reports success after its permission
        // request is answered.
        OneSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OneSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // OneSDK is torn down before the activity's own onDestroy runs.
        OneSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
