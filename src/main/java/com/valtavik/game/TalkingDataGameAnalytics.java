/*
 * Translates JSON report strings into TalkingDataGA calls. Each report method parses params, reads
 * the keys it needs with the throwing getters, then calls the library and catches every exception,
 * so one missing or mistyped key drops that whole report. reportAccountLogin and
 * reportPurchaseEvent then pass on to TalkingDataAdTracking and AppFlayerWrapper, in that order.
 * initSDK reads TDGA_APP_ID and TDGA_CHANNEL_ID from manifest meta-data, and onResume and onPause
 * forward the activity's lifecycle.
 */
package com.valtavik.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalkingDataGameAnalytics {
    private static String TAG = "TalkingDataGameAnalytics";

	/*
	上报账号登陆
	 */
    public static void reportAccountLogin(final String params){
        try {
            JSONObject paramsObj = new JSONObject(params);

            Log.e(TAG, "====reportAccountLogin:====" + paramsObj.toString());
            //用户ID
            String accountID = paramsObj.getString("account_id");
            String accountName = paramsObj.getString("account_name");
            //登陆类型
            int login_type = paramsObj.getInt("login_type");
            //用户等级
            int account_level = paramsObj.getInt("level");
            //用户性别
            int sex = paramsObj.getInt("sex");
            //用户ID
            TDGAAccount maccount = TDGAAccount.setAccount(accountID);
            /*
            设置用户名
             */
            maccount.setAccountName(accountName);
            
            // login_type 0, 1 and any value outside 0 to 5 stay ANONYMOUS, while 2 to 5 pick a
            // specific type; 7, for example, is reported as ANONYMOUS.
            TDGAAccount.AccountType type = TDGAAccount.AccountType.ANONYMOUS;
            
            switch (login_type) {
	            case 0:{
	            	break;
	            }
	            case 1:{
	            	break;
	            }
	            case 2:{
	            	type = TDGAAccount.AccountType.SINA_WEIBO;
	            	break;
	            }
	            case 3:{
	            	type = TDGAAccount.AccountType.TYPE1;
	            	break;
	            }
	            case 4:{
	            	type = TDGAAccount.AccountType.REGISTERED;
	            	break;
	            }
	            case 5:{
	            	type = TDGAAccount.AccountType.QQ;
	            	break;
	            }
			}
            maccount.setAccountType(type);
            
            maccount.setLevel(account_level);
            
            // sex 0 is MALE, 1 is FEMALE, and anything else, such as 2, is UNKNOW.
            TDGAAccount.Gender gender = TDGAAccount.Gender.UNKNOW;
            switch (sex) {
	            case 0:{
	            	gender = TDGAAccount.Gender.MALE;
	            	break;
	            }
	            case 1:{
	            	gender = TDGAAccount.Gender.FEMALE;
	            	break;
	            }
			}            
            maccount.setGender(gender);//用户性别
            // Every login call reports both a registration and a login for the same id to the ad
            // tracker.
            TalkingDataAdTracking.onRegister(accountID);
            TalkingDataAdTracking.onLogin(accountID);
            
            AppFlayerWrapper.setAccountLogin(accountID);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /*
    上报关卡开始
     */
    public static void reportMissonStart(final String params) {
         try {
            JSONObject inputInfo = new JSONObject(params);
            //关卡ID
            String missonid = inputInfo.getString("misson_id");
               /*
               参数关卡开始
                */
            TDGAMission.onBegin(missonid);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    上报关卡完成
     */
    public static void reportMissonComplete(final String params) {
        try {
            JSONObject inputInfo = new JSONObject(params);
            //关卡ID
            String missonid = inputInfo.getString("misson_id");
               /*
               参数关卡完成
                */
            TDGAMission.onCompleted(missonid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
    上报关卡失败
     */
    public static void reportMissonFail(final String params) {
        try {
            JSONObject inputInfo = new JSONObject(params);
            //关卡ID
            String missonid = inputInfo.getString("misson_id");
            //失败原因
            String cause = inputInfo.getString("cause");
               /*
               参数关卡失败
                */
            TDGAMission.onFailed(missonid, cause);
        } catch (Exception e) {
            e.printStackTrace();
        }
           
    }
    
    /*
    上报购买物品
     */
    public static void reportPurchaseItem(final String params) {
        try {
            JSONObject inputInfo = new JSONObject(params);
            Log.e(TAG, "====reportPurchaseItem====" + inputInfo.toString());
            //物品ID
            String item_id = inputInfo.getString("item_id");
            //物品数量
            int num = inputInfo.getInt("num");
            //物品单价
            double price = inputInfo.getDouble("price");
               /*
               参数物品ID
               参数数量
               参数单价
                */
            TDGAItem.onPurchase(item_id, num, price);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    上报使用物品
     */
    public static void reportUseItem(final String params){
        try {
            JSONObject inputInfo = new JSONObject(params);
            Log.e(TAG, "====reportUseItem====" + inputInfo.toString());
            //物品ID
            String item_id = inputInfo.getString("item_id");
            //物品数量
            int num = inputInfo.getInt("num");
               /*
               参数物品ID
               参数数量
                */
            TDGAItem.onUse(item_id, num);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

/*
上报使用踢人卡
 */
    public static void reportUseKickCard(final String params){
        try {
            JSONObject inputInfo = new JSONObject(params);
            Log.e(TAG, "====reportUseKickCard====" + inputInfo.toString());
            //使用踢人卡，开始vip等级
            int vip_level_from = inputInfo.getInt("vip_level_from");
            //使用踢人卡，结束vip等级
            int vip_level_to = inputInfo.getInt("vip_level_to");
               /*
               参数vip_level_from
               参数vip_level_to
                */
            Map<String , Object> map = new HashMap<String ,Object>();
            map.put("vip_level_from",vip_level_from);
            map.put("vip_level_to",vip_level_to);
            TalkingDataGA.onEvent("use_kick_card",map);
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
	
/*
上报换庄
 */
    public static void reportChangeDealer(final String params){
        try {
            JSONObject inputInfo = new JSONObject(params);
            Log.e(TAG, "====reportChangeDealer====" + inputInfo.toString());
            //上庄id
            int dealerId = inputInfo.getInt("dealer_id");
            //上庄房间等级
            int roomLevel = inputInfo.getInt("room_level");
               /*
               参数dealerId
               参数roomLevel
                */
            Map<String , Object> map = new HashMap<String ,Object>();
            map.put("dealerId",dealerId);
            map.put("roomLevel",roomLevel);
            TalkingDataGA.onEvent("changeDealerEvent",map);
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
/*
猎狐行为
 */
    public static void reportBanTrack(final String params){
        try {
            JSONObject inputInfo = new JSONObject(params);
            Log.e(TAG, "====reportBanTrack====" + inputInfo.toString());
               /*
               参数行为
                */
            int type = inputInfo.getInt("followType");
            // followType is sent as ban_type in the ban_track_friend event.
            Map<String , Object> map = new HashMap<String ,Object>();
            map.put("ban_type",type);
            TalkingDataGA.onEvent("ban_track_friend", map);
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }	

    /*
	充值成功 统计付费金额
    */
    public static void reportPurchaseEvent(final String params) {

        try {
            JSONObject paramsObj = new JSONObject(params);
            Log.e(TAG, "====reportPurchaseEvent====" + paramsObj.toString());
            //道具ID
            String iapid = paramsObj.getString("item_name");
            //游戏厂商自定义订单的编号
            String purchaseid = paramsObj.getString("user_id")+paramsObj.getString("time");
            //用户ID
            String accountId = paramsObj.getString("account_id");
            //支付类型
            String paymentType = paramsObj.getString("payType");
            //订单金额
            double price = paramsObj.getDouble("price");
            //订单支付数量
            double amount = paramsObj.getInt("amount");
               /*
               参数订单号
               参数道具ID
               参数交易金额
               参数货币单位 固定USD
               参数购买数量
               参数支付类型
                */
            TDGAVirtualCurrency.onChargeRequest(purchaseid,iapid, price, "USD", amount,paymentType);
               /*
               参数游戏厂商自定义订单号
                */
            TDGAVirtualCurrency.onChargeSuccess(purchaseid);

            TalkingDataAdTracking.onPay(accountId, params, paymentType);
            
            AppFlayerWrapper.onPay((float)price);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ID comes from its own getApplicationInfo call. Any failure, such as absent meta-data,
     * leaves TalkingDataGA uninitialised and logs under the GameActivity tag.
     */
    public static void initSDK(final Context context){
        try {
            String talkingDataAppID = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TDGA_APP_ID");
            String talkingDataChannelID = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TDGA_CHANNEL_ID");

            Log.i(TAG, talkingDataAppID);
            Log.i(TAG, talkingDataChannelID);

            TalkingDataGA.init(context, talkingDataAppID, talkingDataChannelID);
        } catch (Exception e) {
            Log.e("GameActivity", "talkingData data get error !");
        }
    }
  
    /**
     * Passes the activity's resume and pause straight to TalkingDataGA.
     */
    public static void onResume(Activity activity){
    	TalkingDataGA.onResume(activity);
    }
    public static void onPause(Activity activity){
    	TalkingDataGA.onPause(activity);
    }
}
