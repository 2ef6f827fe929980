/*
 * Holds the app key, secret and user name for Tencent Weibo as constants in a nested class.
 */
package com.telvito.app_package;

public class R_App {
	public static class ad_account_info {
		// 腾讯微博开放平台申请应用后获得的参数
		public static final String TencentWeiboAppKey = "xxxxxxx";
		public static final String TencentWeiboAppSecret = "xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static final String TencentWeiboAppUserName = "xxxxxxx";
	}
}
