/*
 * Links the Unity game layer to the Android host. One shared instance forwards payment, ad, exit
 * and install requests to MainActivity, reports analytics through StatService and a form-encoded
 * log post, and redeems codes over HTTP. It also keeps a purchase ledger persisted in the
 * "orderData" preferences under keys order0, order1 and so on. AddPayOrder writes a pending entry,
 * and ReadOrderDatas reloads the ledger. CheckLouDan queries OneSDK for the last pending entry and
 * remembers its key; LouDanCallBack or LouDanCallBackFailed then settle that order through
 * RemoveOrderDatas. AddPayOrder, ReadOrderDatas, RemoveOrderDatas and CheckLouDan return early
 * when OneSDK lacks queryOrderDetail.
 */
package com.callato.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mgame.onesdk.OneSDK;
import com.giftsdk.sdk.HttpUtil;
import com.herocraft.game.free.superfarmers.DataUtils;
import com.herocraft.game.free.superfarmers.MainActivity;
import com.tencent.stat.StatGameUser;
import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MUtils
{
    /**
     * Set by SetUserID. It is used as the account in SetPlayer, as roleid in SendBiPostData and as
     * userId in sendToMyPayCallBack, and it stays "0" until set.
     */
    private String           m_userId                = "0";
    /**
     * Number of ledger slots. The next entry goes under "order" plus this value, and
     * ReadOrderDatas restores it from the "orderCount" preference.
     */
    private int              m_orderCount            = 0;
    /**
     * In-memory ledger. A value containing a comma ("orderId,itemId" + "a" + info) is still
     * pending. A value of the form orderId + "OK" marks the order as handled.
     */
    private HashMap<String,String>   m_orderItemData  = new HashMap<String,String>();
    /**
     * Key of the pending entry chosen by the last CheckLouDan, which both callbacks read. The
     * initial "0" matches no ledger key.
     */
    private String           m_curCheckOrderKey      = "0";

    /**
     * Lazily filled caches. GetDeviceId fills the device id (SetDeviceId can also set it), and
     * SendBiPostData fills the channel ids and phone model, each only while the field is still
     * empty.
     */
    private String           m_deviceId              = "";
    private String           m_channelId             = "";
    private String           m_subChannelId          = "";
    private String           m_ua                    = "";
    private String           m_playerLevel           = "1";

    private static MUtils m_utils   = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MUtils getInstance()
    {
        if (m_utils == null)
            m_utils = new MUtils();

        return m_utils;
    }

    /**
     * Both pay and payByThird call MainActivity.Pay; they differ only in the boolean passed, which
     * is true here and false in payByThird.
     */
    public void pay(String pId, String pId2, String roleId,String cpPayInfo) {
        MainActivity.Pay(pId, pId2, roleId,true,cpPayInfo);
    }

    public void SetUserID(String aUid)
    {
        m_userId = aUid;
    }

    public String GetUserId()
    {
        return m_userId;
    }

    public void payByThird(String pName, String pId, String anyText, String cpInfo) {
        MainActivity.Pay(pName, pId, anyText,false,cpInfo);
    }

    public void ShowCP(boolean aIsShow) {
    }

    public void ShowVideo(String aInf) {
        MainActivity.getActivity().ShowVideo(aInf);
    }

    public void moreGame() {
        Log.d("MUtils","moreGame");
    }

    public void exitGame()
    {

        Log.d("MUtils","msg exitGame");
        MainActivity.getActivity().quitMsg();
    }

    public void ShowNative(boolean aIsShow) {
    }

    /**
     * Only writes a log line. Indexes 0 to 14 select one of the 15 labels, and any other index
     * returns before the array is indexed.
     */
    public void PayEvent(int index) {

        String[] eventTexts = new String[]{"item0","item1","item2","item3","item4","item5","item6","item7","item8","item6","item7","item8","item9","item10","item11"};
        if (index < 0 || index > 14)
        return;
        Log.d(MainActivity.m_myTag,"Umeng event" + eventTexts[index]);
    }

    /**
     * Sends a custom StatService event with up to three properties. An event id containing "298"
     * first passes ext0 to createRole.
     */
    public void sendUmengEvent(String eventId, String attributes, String ext0, String ext1, String ext2)
    {
        if (eventId != null && eventId.contains("298")) {
            MainActivity.getActivity().createRole(ext0);
        }
        // The properties nest: ext1 is kept only when ext0 is non-empty, and ext2 only when ext1
        // is too. For example, ext0 "a", ext1 "" and ext2 "c" send only ext0. With an empty ext0
        // the properties stay null. ext0 must not be null.
        Properties prop = null;
        if (!ext0.equals(""))
        {
            prop = new Properties();
            prop.setProperty("ext0",ext0);
            if (!ext1.equals(""))
            {
                prop.setProperty("ext1",ext1);
                if (!ext2.equals("")) {
                    prop.setProperty("ext2",ext2);
                }
            }
        }
        StatService.trackCustomKVEvent(MainActivity.getActivity(), eventId, prop);
    }

    /**
     * Stores the level as text and reports the player to StatService. The account is the id from
     * the last SetUserID, or "0" before any call, and the world name is fixed.
     */
    public void SetPlayer(int level)
    {
        Log.d("MUtils", "level = "+level);
        m_playerLevel =  level + "";
        StatGameUser gameUser = new StatGameUser();
        gameUser.setWorldName("test");
        gameUser.setAccount(m_userId);
        gameUser.setLevel(level+"");
        StatService.reportGameUser(MainActivity.getActivity(),gameUser);
    }

        public String GetPlayerLevel()
    {
        return m_playerLevel;
    }

    /**
     * Redeems a code synchronously. It checks connectivity, sends a GET to the verification
     * service with the code URL-encoded, and on a usable reply passes the reply text to the given
     * Unity object and method. Every toast goes through runOnUiThread, so it reaches the UI thread
     * whichever thread called this method.
     */
    public void NewRequestExchangeCode(final String aUnityGameObjName, final String aUnityMethodName, String excode)
    {
        if (isNetworkConnected(MainActivity.getActivity()) == false)
        {
            MainActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity.getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                }});
            return;
        }

        // A null code passes the first test but fails the second. So both null and "" lead to the
        // enter-code toast, and no request is made.
        if (!"".equals(excode) && excode != null)
        {
            Log.d("MUtils","exCode is : " + excode);
            String requestUrl = "http://203.0.113.10:8080/Game/VerifyCodeService?verifycode="+Uri.encode(excode);
            String result = "";
            try
            {
                result = HttpUtil.get(requestUrl);
            }
            catch(Exception e)
            {
                Log.d("MUtils","Exception is : " + e.getStackTrace());
                result = "0";
            }

            Log.d("MUtils","result is : " + result);
            // Empty, null or "0" replies all count as a wrong code and return here without
            // messaging Unity.
            if ("".equals(result) || result == null || "0".equals(result))
            {
                MainActivity.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.getActivity(), "兑换码错误！", Toast.LENGTH_LONG).show();
                    }});
                return;
            }

            if (result == null)
                UnityPlayer.UnitySendMessage(aUnityGameObjName, aUnityMethodName, "0");
            else
            {
                UnityPlayer.UnitySendMessage(aUnityGameObjName, aUnityMethodName, result);
                MainActivity.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.getActivity(), "兑换成功", Toast.LENGTH_LONG).show();
                    }});
            }
        }
        else
        {
            MainActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity.getActivity(), "请输入兑换码", Toast.LENGTH_LONG).show();
                }});
        }
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise the active
     * network's isAvailable decides the result.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public void ShowBanner(boolean aIsShow)
    {
        MainActivity.getActivity().ShowBanner(aIsShow);
    }

    public void ScanFile(String aPath)
    {
        MainActivity.getActivity().ScanFiles(aPath);
    }

    /**
     * Returns 0 on every call, as do getOnLineState, getHykbState, showMoreGame and showAboutGame.
     */
    public int HadAdState()
    {
        return 0;
    }

    public void setLevelState(int aIndex, String aTempText)
    {

    }

    /**
     * Adds a pending entry under the next free key, then saves both the entry and the new count.
     * For example, with m_orderCount 2, order "A1", item "7" and info "x" become key "order2" with
     * value "A1,7ax", and the count becomes 3.
     */
    public void AddPayOrder(String aOrderId, String aItemId,String aItemInf)
    {
        if (!OneSDK.getInstance().isSupportFunction("queryOrderDetail")) {
            return;
        }
        Log.d("MUtils","AddPayOrder_++++");
        String itemData = aOrderId + "," + aItemId + "a" + aItemInf;
        String key = "order"+m_orderCount;
        Log.d("MUtils","order = " + aOrderId +"itemData = "+itemData);

        // An order counts as known if any stored value contains its id as a substring, including
        // handled "OK" entries. So an id that is already present is never stored twice.
        boolean hadOrder = false;
        for (String k :m_orderItemData.keySet())
        {
            if (m_orderItemData.get(k).contains(aOrderId))
            {
                hadOrder = true;
            }
        }

        if (!m_orderItemData.containsKey(key) && !hadOrder)
        {

            m_orderItemData.put(key,itemData);
            m_orderCount++;

            // commit writes synchronously, so the entry and the count are on disk before this
            // method returns.
            SharedPreferences localData =MainActivity.getActivity().getSharedPreferences("orderData", MainActivity.MODE_PRIVATE);
            SharedPreferences.Editor localEditor=localData.edit();
            localEditor.putString(key, itemData);
            localEditor.putInt("orderCount",m_orderCount);
            localEditor.commit();
        }
    }

    /**
     * Reloads the count and each slot into the map, overwriting entries under the same keys. A
     * missing slot is read as the text "null", which has no comma and so is never treated as
     * pending. With a count of 0 the loop reads nothing.
     */
    public void ReadOrderDatas()//读取拥有的订单数据
    {
        if (!OneSDK.getInstance().isSupportFunction("queryOrderDetail")) {
            return;
        }
        Log.d("MUtils","ReadOrderDatas------------");
        SharedPreferences localData =MainActivity.getActivity().getSharedPreferences("orderData", MainActivity.MODE_PRIVATE);

        m_orderCount = localData.getInt("orderCount",0);
        Log.d("MUtils","m_orderCount = "+m_orderCount);
        for (int i = 0;i != m_orderCount;i++)
        {
            String orderData = localData.getString("order"+i,"null");
            m_orderItemData.put("order"+i,orderData);
            Log.d("MUtils","orderKey = order"+i+" order data = "+ orderData );
        }
    }

    /**
     * Replaces every entry containing the id with id + "OK" in memory. Replacing the value of an
     * existing key is not a structural change to the HashMap, so the key-set loop continues
     * safely. Only the last matching key is written back to the preferences, and nothing is
     * written when no entry matches.
     */
    public void RemoveOrderDatas(String aOrderId)//将该订单标记为已处理
    {
        if (!OneSDK.getInstance().isSupportFunction("queryOrderDetail")) {
            return;
        }
        String removeKey = "";

        for (String key : m_orderItemData.keySet())
        {
            if (m_orderItemData.get(key).contains(aOrderId))
            {
                m_orderItemData.put(key,aOrderId + "OK");
                removeKey = key;
            }
        }

        if (removeKey != "")
        {
            Log.d("MUtils","remove orderId = "+aOrderId+"removeKey = "+removeKey);
            SharedPreferences localData =MainActivity.getActivity().getSharedPreferences("orderData", MainActivity.MODE_PRIVATE);
            SharedPreferences.Editor localEditor=localData.edit();
            localEditor.putString(removeKey,(aOrderId + "OK"));
            localEditor.commit();
        }
    }

    /**
     * Scans the slots in order and keeps the last pending one. With order0 "A1OK" and order1
     * "B2,5ax", it picks order1 and queries OneSDK with orderNumber "B2". Each slot below
     * m_orderCount must be present in the map, as AddPayOrder and ReadOrderDatas ensure. When
     * nothing is pending, no query is made and m_curCheckOrderKey keeps its earlier value.
     */
    public void CheckLouDan()
    {
        Log.d("MUtils","CheckLouDan");
        if (!OneSDK.getInstance().isSupportFunction("queryOrderDetail")) {
            return;
        }

        boolean hadLouDanData = false;
        for (int i = 0;i != m_orderCount; i++)
        {
            String curKey = "order" + i;
            String curItem = m_orderItemData.get(curKey);
            if (curItem.contains(","))
            {
                hadLouDanData = true;
                m_curCheckOrderKey = curKey;
            }
        }
        if (hadLouDanData)
        {
            String curOrders = m_orderItemData.get(m_curCheckOrderKey);
            // The text before the first comma is the order id.
            String [] curOrderInfs = curOrders.split(",");
            String curOrderId = curOrderInfs[0];
            Map<String, String> orderParams = new HashMap<String, String>();
            orderParams.put("orderNumber", curOrderId);
            OneSDK.getInstance().callStringFunction("queryOrderDetail",orderParams);

            Log.d("MUtils","CheckLouDan last order id = " + curOrderId );
        }
    }

    /**
     * Delivers the order picked by the last CheckLouDan. From "B2,5ax" it sends "5ax" to Unity and
     * then marks "B2" as handled. It reads the entry without a null check, so that key must still
     * hold a pending entry when this is called.
     */
    public void LouDanCallBack()
    {
        String curOrders = m_orderItemData.get(m_curCheckOrderKey);
        String[] arrOrItem = curOrders.split(",");
        String orderId = arrOrItem[0];
        Log.d("MUtils","orderId = "+orderId);
        String itemInf = arrOrItem[1];
        LouDanSuccess(orderId,itemInf);
        RemoveOrderDatas(orderId);
    }

    /**
     * Marks the chosen order as handled without delivering it, so CheckLouDan will not pick it
     * again. It does nothing when the key has no entry or the entry is already handled.
     */
    public void LouDanCallBackFailed()
    {
        String curOrders = m_orderItemData.get(m_curCheckOrderKey);
        if (curOrders != null)
        {
            if (curOrders.contains(","))
            {
                String[] arrOrItem = curOrders.split(",");
                String curOrderId = arrOrItem[0];
                Log.d("MUtils","LouDanCallBackFailed orderId = "+curOrderId);

                RemoveOrderDatas(curOrderId);
            }
        }

    }

    /**
     * Builds the toast on the calling thread rather than through runOnUiThread, then passes the
     * item text to the Unity GUI object.
     */
    public void LouDanSuccess(String aOrdieId, String aItemInf)
    {
        Log.d("MUtils","lou dan Success item Inf = " + aItemInf);
        Toast.makeText(MainActivity.getActivity(),"补单成功",Toast.LENGTH_SHORT).show();
        UnityPlayer.UnitySendMessage("GUI", "LouDanSuccess", aItemInf);
    }

    public void LoginSuccess()
    {
        Log.d("MUtils","LoginSuccess ");
        UnityPlayer.UnitySendMessage("ResourceFetcher", "LoginSuccessFromAndroid", "");
    }

    /**
     * Returns 1 when OneSDK supports the exitSDK function and 0 otherwise.
     */
    public int HadExit()
    {
        if (!OneSDK.getInstance().isSupportFunction("exitSDK")) {
            return 0;
        }
        return 1;
    }

    /**
     * A null id is stored as "", which makes the next GetDeviceId fetch the id from OneSDK.
     */
    public void SetDeviceId(String aDeviceId)
    {
        m_deviceId = aDeviceId == null?"" : aDeviceId;
    }

    /**
     * An empty id is replaced by the one from OneSDK and cached; a non-empty id is returned
     * unchanged.
     */
    public String GetDeviceId()
    {
        if ("".equals(m_deviceId))
            m_deviceId = OneSDK.getInstance().getDeviceId();
        return m_deviceId;
    }


    public void SaveData() {
        //通知CS端存储数据
        UnityPlayer.UnitySendMessage("GUI", "SaveDataFromAndroidQuit", "Save");
    }


    public int getOnLineState()
       {
            return 0;

    }

    public int getHykbState()
    {
            return 0;
    }

    public String getMusicState()
    {
            return "0";
    }

    public int showMoreGame()
       {
            return 0;
    
     }

	 public int showAboutGame()
       {
           return 0;
    } 

     public String getAboutInf()
     {
        return "ii";
    }

    /**
     * Builds one log record as JSON, Base64-encodes it and posts it on the calling thread as a
     * form body with the fields action and data. aRoleInf and aActionResult must be JSON object
     * text, because they are parsed and nested as objects. If either fails to parse, the exception
     * is logged and data is sent empty.
     */
    public void SendBiPostData(String aAction,String aActionName,String aActionResult,String aRoleInf)
    {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject json=new JSONObject();
            long nowTime = System.currentTimeMillis();
            Date date =new Date(nowTime);
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dt= sdf.format(date);        //操作时间
            String action =aAction;                     //日志类型
            String game ="lmxz";                                 //游戏缩写
            String ver =MainActivity.getActivity().GetAppVersionName();                                //游戏版本
            String server ="android";                            //期服服务器名
            String serverip ="";                           //服务器IP
            String sdkver ="8.0";  //sdk版本号
            String user_ip = ""; //用户IP
            String deviceId = GetDeviceId();                     //设备编号
            String uid = MainActivity.getActivity().getSdkUid();                         //OneSDK用户ID
            // Channel ids come from OneSDK on first use and are kept in the fields. An empty id is
            // reported as "default".
            if (m_channelId == "")
                m_channelId = OneSDK.getInstance().callStringFunction("getSdkChannel");
            String fchannel = m_channelId;                    //渠道
            if (m_subChannelId == "")
                m_subChannelId = OneSDK.getInstance().callStringFunction("getSubSdkChannel");
            String subChannel = m_subChannelId;
            if ("".equals(fchannel))
            {
                fchannel = "default";
            }
            if ("".equals(subChannel))
            {
                subChannel = "default";
            }
            // The record's channel field carries the sub-channel, while fchannel carries the main
            // channel.
            String channel = subChannel;
            String roleid =  m_userId;                         //角色编号
            String roleinfo = aRoleInf;                   //角色信息json串
            String platform = "android";                         //游戏平台
            String carrier ="";                          //运营商
            if (m_ua == "")
                m_ua = DeviceInfoModel.getInstance().getPhoneModel();
            String ua = m_ua;                               //用户设备信息
            String mac ="";                                 //无线设备MAC地址
            String mac_3G ="";                                 //3G设备MAC地址
            String net_status =DeviceInfoModel.getInstance().getNetMode(MainActivity.getActivity()); //网络状态
            String action_name = aActionName;                    //事件名称
            String action_result = aActionResult;              //事件参数
            String all;
            String canshu = "";
            try
            {
                JSONObject jsonobj = new JSONObject(roleinfo);
                JSONObject jsonobj2 = new JSONObject(action_result);
                json.put("dt", dt);
                json.put("action", action);
                json.put("game", game);
                json.put("ver", ver);
                json.put("server", server);
                json.put("serverip", serverip);
                json.put("sdkver", sdkver);
                json.put("user_ip", user_ip);
                json.put("deviceid", deviceId);
                json.put("uid", uid);
                json.put("fchannel", fchannel);
                json.put("channel", channel);
                json.put("roleid", roleid);
                json.put("role_info", jsonobj);
                json.put("platform", platform);
                json.put("carrier", carrier);
                json.put("ua", ua);
                json.put("mac_wifi", mac);
                json.put("mac_3g", mac_3G);
                json.put("net_status", net_status);
                json.put("action_name", action_name);
                json.put("action_result", jsonobj2);

                // Removes every backslash from the JSON text, including the escapes org.json
                // writes, before encoding.
                all=json.toString().replaceAll("[\\\\]", "");
                // Base64.DEFAULT inserts a line break every 76 characters. The regex removes those
                // breaks along with any other whitespace or '*'.
                canshu=Base64.encodeToString(all.getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]","");
            }
            catch(JSONException e)
            {
                Log.d("MUtils","jsonexception = " + e.toString());
            }
            params.put("action", action);
            params.put("data", canshu);

            String postUrl ="http://log.example/alonedudailog";

            // Base64 text can contain '+', '/' and '=', so the data is URL-encoded for the form
            // body. action is appended as given.
            String urlStr = new StringBuffer().append("action").append("=").append(action)
                    .append("&").append("data").append("=").append(Uri.encode(canshu)).toString();
            HttpUtil.post(postUrl, urlStr);
    }


    public void installApk(String apkPath)
    {
        MainActivity.getActivity().installApp(apkPath);
    }
    public String getVersionCode()
    {
        return ""+MainActivity.getActivity().GetAppVersionCode();
    }
    public String getTargetVersion()
    {
        return ""+MainActivity.getActivity().GetAppTargetVersion();
    }




    /**
     * Runs on a new thread: sends one GET and one POST with gameName set and logs both replies.
     */
    public void test()
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("MUtils","test =");
                StringBuffer urlParameters = new StringBuffer().append("gameName").append("=").append("lmxz");
                String result = HttpUtil.get("http://192.168.1.23:8080/GamePayCallBack/lmxz/get/1");
                Log.d("MUtils","gameName = " + "aa"+result);

                 result = HttpUtil.post("http://192.168.1.23:8080/GamePayCallBack/lmxz/test", urlParameters.toString());
                Log.d("MUtils","gameName = "+"aa" + result);



            }
        });

        thread.start();
    }


    public int getIsAdEndless() {
        return DataUtils.getInstance().isAdEndless();
    }

    /**
     * Posts a purchase record on a new thread, so the network call does not block the caller's
     * thread. Values are joined as name=value pairs separated by '&' without URL encoding. A price
     * of 6.0f, for example, is written as "6.0".
     */
    public void sendToMyPayCallBack(final MainActivity.PInf pInf, final String productId, final String orderId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String gameName = "lmxz";
                String channelName = DataUtils.getInstance().getSubChannelId();
                // The price comes from pInf. The user id is read when the thread runs, not when
                // this method is called.
                float price = pInf.price;
                String versionCode = ""+MainActivity.getActivity().GetAppVersionCode();
                String userId = GetUserId();

                StringBuffer urlParameters = new StringBuffer()
                        .append("gameName").append("=").append(gameName)//游戏名称 lmxz
                        .append("&")
                        .append("channelName").append("=").append(channelName) //渠道名称
                        .append("&")
                        .append("price").append("=").append(price) //支付金额
                        .append("&")
                        .append("orderId").append("=").append(orderId) //订单号
                        .append("&")
                        .append("productName").append("=").append(productId) //订单商品id
                        .append("&")
                        .append("versionCode").append("=").append(versionCode) //版本号
                        .append("&")
                        .append("userId").append("=").append(userId);

                String url = "http://203.0.113.11:8080/GamePayCallBack/lmxz/addPayInf";
                HttpUtil.post(url, urlParameters.toString());
            }
        });

        thread.start();

    }



}
