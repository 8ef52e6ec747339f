package com.drateno.advert.plugin.mintegral;

/**
 * The type Drateno ad config Mintegral.
 */
public class AdConfigmintegral {



    /**
     * 渠道
     */
    public static final String CHANNEL_CODE = "mintegral";

    /**
     * app id Key
     */
    public static final String KEY_MINTEGRAL_APP_ID = "ad_mintegral_appid";

    /**
     * app Key Key
     */
    public static final String KEY_MINTEGRAL_APP_KEY = "ad_mintegral_appkey";

    /**
     * 激励视频 Key
     */
    public static final String KEY_MINTEGRAL_RewardUnitId = "ad_mintegral_rewardUnitId";

    /**
     * 插屏视频 Key
     */
    public static final String KEY_MINTEGRAL_InterstitialUnitId = "ad_mintegral_interstitialUnitId";

    // 激励视频 id
    public static String RewardUnitId = "";

}
