package com.jaltetix.wifi.model;

/**
 * 友盟的埋点都写在这里。
 *
 * 命名规则： 模块命名_动作_key
 *
 */
public class QXStatisticsConstants {
}
