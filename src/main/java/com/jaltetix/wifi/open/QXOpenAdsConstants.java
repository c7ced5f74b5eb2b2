/*
 * Holds the fixed ad code ids for the splash, interstitial, home feed and net-speed rewarded video
 * placements, plus the scene value sent as the rewarded video's extra data.
 */
package com.jaltetix.wifi.open;

public class QXOpenAdsConstants {

    /** 开屏 */

    public static final String KEY_LAUNCHER_SPLASH = "887509316";

    /** 插屏 */
    public static final String KEY_HOME_CHAPING = "946540620";

    /** 首页信息流 */
    public static final String KEY_HOME_TAB_FEEDS = "946491457";

    /**网速加速激励视频*/
    public static final String KEY_REWARDVIDEO_NETSPEED = "946367683";
    //激励广告场景值常量
    public static final String MEDIAEXTRA_REWARDVIDEO_NETSPEED = "net_speed";


}
