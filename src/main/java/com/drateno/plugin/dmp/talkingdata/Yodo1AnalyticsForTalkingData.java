/*
 * Forwards analytics calls to the TalkingData game analytics SDK. Calls must come in order:
 * onCreateApplication stores the application context, then onCreate reads the app id and channel
 * code from the basic config and initializes the SDK with that context. result_init is set only
 * when both config values are non-empty. Every reporting method checks result_init and does
 * nothing until initialization has succeeded, so a missing config value disables all reporting
 * without an error. setAccount stores the account id that setPlayerLevel later reuses to look up
 * the same account.
 */
package com.drateno.plugin.dmp.talkingdata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.dmp.Yodo1DMPAccount;
import com.drateno.android.dmp.Yodo1DMPPay;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

import java.util.HashMap;

public class Yodo1AnalyticsForTalkingData extends AdapterAnalyzeBase {

    /**
     * Application context captured in onCreateApplication and used for SDK init; null until that
     * call.
     */
    private Context context;

    /**
     * Set by setAccount and reused by setPlayerLevel; null if no account has been set.
     */
    private String accountId;
    /**
     * Guards every SDK call; true only after onCreate has initialized the SDK.
     */
    private boolean result_init = false;

    private final String CONFIG_KEY_DMP_TDGA_APPID = "dmp_key_talkingdata_appid";
    private final String CONFIG_KEY_CHANNEL_CODE_DMP = "CHANNEL_CODE_DMP";


    @Override
    public String getSDKVesion() {
        return "4.0.27";
    }

    @Override
    public String getAnalyzeCode() {
        return "TalkingData";
    }

    @Override
    public void onCreate(Activity activity) {
        String appkey = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(CONFIG_KEY_DMP_TDGA_APPID);
        String channelId = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(CONFIG_KEY_CHANNEL_CODE_DMP);
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(channelId)) {
            // this.context comes from onCreateApplication, not from the activity argument, so
            // onCreateApplication must have run before this point.
            TalkingDataGA.init(this.context, appkey, channelId);
            result_init = true;
        }

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Session tracking happens only once init has succeeded; onResume and onPause are the only
        // lifecycle hooks that report anything.
        if (result_init) {
            TalkingDataGA.onResume(activity);
        }

    }

    @Override
    public void onPause(Activity activity) {
        if (result_init) {
            TalkingDataGA.onPause(activity);
        }

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onCreateApplication(Application application) {
        this.context = application.getApplicationContext();
    }

    /**
     * 统计通用事件
     * @param eventId 事件ID
     * @param eventValueMap 事件参数
     */
    @Override
    public void onEvent(Context context, String eventId, HashMap<String, Object> eventValueMap) {
        if (result_init) {
            // A null map is replaced by an empty one, so the SDK always receives a map.
            if (eventValueMap == null) eventValueMap = new HashMap<String, Object>();
            TalkingDataGA.onEvent(eventId,eventValueMap);
        }
    }

    /**
     * @brief 任务或副本的开始
     * @param missionId 任务ID
     */
    @Override
    public void missionBegin(String missionId) {
        if (result_init) {
            TDGAMission.onBegin(missionId);
        }
    }

    /**
     * @brief 任务或副本的完成
     * @param missionId 任务ID
     */
    @Override
    public void missionCompleted(String missionId) {
        if (result_init) {
            TDGAMission.onCompleted(missionId);
        }
    }

    /**
     * @brief 任务或副本的失败
     * @param missionId 任务ID
     * @param cause 失败原因
     */

    @Override
    public void missionFailed(String missionId, String cause) {
        if (result_init) {
            TDGAMission.onFailed(missionId, cause);
        }
    }

    /**
     * 统计账户信息
     * @param dmpAccount 账户信息
     */
    @Override
    public void setAccount(Yodo1DMPAccount dmpAccount) {
        if (result_init) {
            accountId = dmpAccount.getAccountId();
            // The account type is fixed at 0 here, so the switch below keeps ANONYMOUS; values 1
            // to 15 would select the matching SDK type.
            int accountType = 0;
            String accountName = dmpAccount.getAccountName();
            int level = dmpAccount.getLevel();
            int gender = dmpAccount.getGender().getValue();
            int age = dmpAccount.getAge();
            String gameServer = dmpAccount.getGameServer();

            // Looks up or registers the account by id in the SDK; the returned handle receives the
            // fields set below.
            TDGAAccount account = TDGAAccount.setAccount(accountId);
            TDGAAccount.AccountType _accountType = TDGAAccount.AccountType.ANONYMOUS;
            switch (accountType) {
                case 1:
                    _accountType = TDGAAccount.AccountType.REGISTERED;
                    break;
                case 2:
                    _accountType = TDGAAccount.AccountType.SINA_WEIBO;
                    break;
                case 3:
                    _accountType = TDGAAccount.AccountType.QQ;
                    break;
                case 4:
                    _accountType = TDGAAccount.AccountType.QQ_WEIBO;
                    break;
                case 5:
                    _accountType = TDGAAccount.AccountType.ND91;
                    break;
                case 6:
                    _accountType = TDGAAccount.AccountType.TYPE1;
                    break;
                case 7:
                    _accountType = TDGAAccount.AccountType.TYPE2;
                    break;
                case 8:
                    _accountType = TDGAAccount.AccountType.TYPE3;
                    break;
                case 9:
                    _accountType = TDGAAccount.AccountType.TYPE4;
                    break;
                case 10:
                    _accountType = TDGAAccount.AccountType.TYPE5;
                    break;
                case 11:
                    _accountType = TDGAAccount.AccountType.TYPE6;
                    break;
                case 12:
                    _accountType = TDGAAccount.AccountType.TYPE7;
                    break;
                case 13:
                    _accountType = TDGAAccount.AccountType.TYPE8;
                    break;
                case 14:
                    _accountType = TDGAAccount.AccountType.TYPE9;
                    break;
                case 15:
                    _accountType = TDGAAccount.AccountType.TYPE10;

                    break;
                default:
                    break;
            }
            account.setAccountType(_accountType);

            if (!TextUtils.isEmpty(accountName)) {
                account.setAccountName(accountName);
            }

            // -100 marks the level as unset, so it is left out; age below uses the same sentinel.
            if (level != -100) {
                account.setLevel(level);
            }

            TDGAAccount.Gender _gender = TDGAAccount.Gender.UNKNOW;
            // Gender codes 1 and 2 map to male and female; any other value, including 0, reports
            // unknown.
            switch (gender) {
                case 1:
                    _gender = TDGAAccount.Gender.MALE;
                    break;
                case 2:
                    _gender = TDGAAccount.Gender.FEMALE;
                    break;
                default:
                    break;
            }
            account.setGender(_gender);

            if (age != -100) {
                account.setAge(age);
            }

            if (!TextUtils.isEmpty(gameServer)) {
                account.setGameServer(gameServer);
            }
        }

    }

    /**
     * 升级统计
     * @param grade 用户游戏等级
     */
    @Override
    public void setPlayerLevel(int grade) {
        if (result_init) {
            // Reuses the id from the last setAccount call; if setAccount never ran, accountId is
            // still null here.
            TDGAAccount account = TDGAAccount.setAccount(accountId);
            account.setLevel(grade);
        }
    }

    /**
     * 充值请求统计
     * @param payinfo 支付信息
     */
    @Override
    public void onChargeRequest(Yodo1DMPPay payinfo) {
        if (result_init) {
            String orderID = payinfo.getOrderId();
            String iapId = payinfo.getProductName();//商品名称
            double currencyAmount = payinfo.getProductPrice();
            String currencyType = payinfo.getCurrencyType();
            double virtualCurrencyAmount = payinfo.getCoin();
            // Default payment label; codes 1, 2 and 4 replace it with their own labels, and any
            // other channel code keeps this default.
            String paymentType = "渠道";//支付渠道
            switch (payinfo.getPayChannel()) {
                case 1:
                    paymentType = "微信";
                    break;
                case 2:
                    paymentType = "支付宝";
                    break;
                case 4:
                    paymentType = "运营商";
                    break;
            }
            // Negative amounts are clamped to zero before reporting, e.g. a price of -1.0 is sent
            // as 0.0; zero and positive values pass unchanged.
            if (currencyAmount < 0) currencyAmount = 0;
            if (virtualCurrencyAmount < 0) virtualCurrencyAmount = 0;
            TDGAVirtualCurrency.onChargeRequest(orderID, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
        }
    }

    /**
     * 充值成功统计
     * @param payinfo 支付信息
     */
    @Override
    public void onChargeSuccess(Yodo1DMPPay payinfo) {
        YLog.e("payinfo订单信息 :" + payinfo.getOrderId());
        if (!result_init) {
            YLog.e("初始化失败");
            return;
        } else {
            YLog.e("初始化成功");
            String orderID = payinfo.getOrderId();
            // Only the order id is sent here; it is the same field that onChargeRequest reported
            // for the order.
            TDGAVirtualCurrency.onChargeSuccess(orderID);
        }

    }

    /**
     * 虚拟币赠送统计
     * @param coin 虚拟币数量
     * @param source 来源
     * @param reason 获取原因
     */
    @Override
    public void onReward(double coin, int source, String reason) {
        if (result_init) {
            if (coin < 0) coin = 0;
            // source is not forwarded; only the clamped amount and the reason reach the SDK.
            TDGAVirtualCurrency.onReward(coin, reason);
        }
    }

    /**
     * 购买统计
     * @param item 道具名称
     * @param itemNum 道具数量
     * @param priceInVcoin 虚拟币价格
     */
    @Override
    public void onPurchanse(String item, int itemNum, double priceInVcoin) {
        if (result_init) {
            // Negative counts and prices are clamped to zero, e.g. an itemNum of -3 is sent as 0.
            if (itemNum < 0) itemNum = 0;
            if (priceInVcoin < 0) priceInVcoin = 0;
            TDGAItem.onPurchase(item, itemNum, priceInVcoin);
        }
    }

    /**
     * 道具消耗统计
     * @param item 道具名称
     * @param itemNum 道具数量
     */
    @Override
    public void onUse(String item, int itemNum, double priceInVcoin) {
        if (result_init) {
            if (itemNum < 0) itemNum = 0;
            // priceInVcoin is accepted but not forwarded; only the item and the clamped count are
            // sent.
            TDGAItem.onUse(item, itemNum);
        }
    }
}
