/*
 * Holds the address of the registration agreement and privacy policy page.
 */
package com.jaltetix.wifi;

public class QXConstants {

	/**
	 * 注册协议和隐私政策
	 */
	public static final String PUBLIC_REGISTER_RULES = "http://static.app-host.example/app/wifihelper/agreement/privacy.html";

}
