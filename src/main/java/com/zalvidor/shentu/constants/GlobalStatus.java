/*
 * Holds process-wide mutable state as public static fields with defaults, which other classes read
 * and assign directly; nothing here guards or orders those writes.
 */
package com.zalvidor.shentu.constants;

import com.zalvidor.shentu.model.Server;

public class GlobalStatus {
	// 全局服务器 ID
	public static int sServerID = 0;
	// 全局服务器名字
	public static String sServerName = "";
	public static String sGameID = "";
	// 全局资源目录
	public static String sResourceType = "resource2";	// 默认resource2
	// 是否可以下载
	public static boolean sAllowDownload = true;
	// 获取更新信息的url
	public static String sUpdateInfoURL = "";
	// 获取oem从平台列表的url
	public static String sOemURL = "";	
	// 是否进入游戏
	public static boolean sEnterGame = false;	
	// 微信appID
	public static String WechatAPPID = "YOUR_WECHAT_APP_ID";
	
	// 网络延时时间
	public static float sNetworkDalay = 0.0f;
	// 网络可达标志
	public static boolean sNetworkCanUse = false;
	// API的appID
	public static String sGroupAppID = "";
	// 是否加密服务器列表
	public static boolean isEncryptServerList = false;
	// 包名校验失败的错误信息
	public static String sCheckFailureErrorMessage = "";
	
	
	/// 是否微信小程序版本
	public static  boolean isWXMiniProgram = false;
	
	/**
	 * These four path fields start as null, not empty strings, until something assigns them, so
	 * readers cannot assume a value before setup.
	 */
	public static String sOfficialResourcePath;
	public static String sDownResourcePath;
	public static String sOfficialPath;
	public static String sExtraPath;
	
	/**
	 * Null until some caller assigns a chosen Server.
	 */
	public static Server selectServer = null;
}
