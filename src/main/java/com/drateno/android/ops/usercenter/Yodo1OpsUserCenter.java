/*
 * Sends actions to the SDK server as signed JSON POSTs. Each public method fills a data object and
 * passes it to request, which adds a timestamp and an MD5 sign and sends the body through
 * Yodo1HttpManage on a background thread. request then turns the answer into a Success or Failed
 * call to the Yodo1OpsCallback on the main thread. The channel code and app key come from
 * Yodo1Builder and Yodo1OPSBuilder, so the basic config must be loaded and initSDK called before
 * calls that read them.
 */
package com.drateno.android.ops.usercenter;

import com.drateno.android.ops.net.HttpListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.YLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's calls to the SDK's server: region list, update info and online config.
 */
public class Yodo1OpsUserCenter {
    private static final Yodo1OpsUserCenter instance = new Yodo1OpsUserCenter();

    public static Yodo1OpsUserCenter getInstance() {
        return instance;
    }

    /**
     * The app key comes from the caller here, not from Yodo1OPSBuilder.
     */
    public void getRegionList(String channelCode, String gameAppKey, String regionGroupCode, Yodo1OpsCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("channel_code", channelCode);
            data.put("game_appkey", gameAppKey);
            data.put("region_group", regionGroupCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("region_list", data, callback);
    }

    /**
     * Reads the channel code, the app key set by initSDK, and the game's version name.
     */
    public void userCenterGetGameUpdate(Yodo1OpsCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("channel_code", Yodo1Builder.getInstance().getChannelCode());
            data.put("game_appkey", Yodo1OPSBuilder.getInstance().getGameAppKey());
            data.put("version", Yodo1GameUtils.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("game_update", data, callback);
    }

    /**
     * Posts {data, sign} to the server, signed with md5(action + game_appkey + timestamp). The
     * server's answer comes back as Success where its error_code is "0"; its error, or the failed
     * connection, comes back as Failed.
     */
    public void request(String action, JSONObject data, final Yodo1OpsCallback callback) {
        JSONObject body = new JSONObject();
        try {
            long timestamp = System.currentTimeMillis();
            // Writes into the caller's data object. The timestamp goes into the body so the server
            // can rebuild the same sign.
            data.put("timestamp", timestamp);
            body.put("data", data);
            // An empty string is used if data has no game_appkey. For example, action "ad_config",
            // key "k" and timestamp 1000 sign md5("ad_configk1000").
            body.put("sign", MD5EncodeUtil.MD5Encode(action + data.optString("game_appkey") + timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<String> request = NoHttp.createStringRequest(Yodo1OPSBuilder.getInstance().getServerUrl(action), RequestMethod.POST);
        request.setDefineRequestBody(body.toString(), "application/json;charset=UTF-8");
        Yodo1HttpManage.getInstance().connect(0, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // A null body becomes "" here, which the JSON parse below rejects.
                String answer = Yodo1HttpManage.getInstance().getResponseObject(what, response).getResponseString();
                try {
                    JSONObject object = new JSONObject(answer);
                    // optString turns a numeric 0 into "0", so both 0 and "0" count as success. A
                    // missing error_code gives "" and fails.
                    if ("0".equals(object.optString("error_code"))) {
                        // On success, the whole answer goes back, not only its data.
                        // Yodo1OnlineConfigAgent.update reads its "config" object.
                        callback.onResult(Yodo1OpsCallback.ResultCode.Success, answer);
                    } else {
                        // The message may be "" when the answer has no error field.
                        callback.onResult(Yodo1OpsCallback.ResultCode.Failed, object.optString("error"));
                    }
                } catch (JSONException e) {
                    // Any answer that is not a JSON object lands here.
                    callback.onResult(Yodo1OpsCallback.ResultCode.Failed, "bad answer: " + answer);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                YLog.e("Yodo1OpsUserCenter, request failed: " + response);
                // The connection itself failed, or NoHttp did not mark the response as succeeded.
                callback.onResult(Yodo1OpsCallback.ResultCode.Failed, "server not reached: " + response);
            }
        }, true);
    }
}
