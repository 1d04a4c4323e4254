/*
 * Maps an update error code to a Chinese message for the user by indexing a fixed table with the
 * enum constant's ordinal, falling back to a generic message.
 */
package com.zalvidor.shentu.model;

import com.zalvidor.shentu.constants.Constants;

public class STError {
	/**
	 * Slot i holds the text for the error code whose ordinal is i; slot 0 is empty and never
	 * returned, and 37 is the last index.
	 */
	private final String[] tips = {
			"",
			"加载客户端版本文件失败",
			"下载最新客户端失败",
			"游戏版本文件下载失败",
			"游戏内容下载失败",
			"游戏内容校验失败",
			"游戏内容校验失败",
			"游戏内容校验失败",
			"游戏内容校验失败",
			"资源解压失败",
			"下载链接不存在",
			"下载文件保存失败",
			"游戏列表下载失败",
			"区服列表更新失败",
			"区服列表更新失败",
			"区服列表更新失败",
			"基础资源配置文件下载失败",
			"基础资源版本文件下载失败",
			"基础资源下载失败",
			"基础资源校验失败",
			"基础资源校验失败",
			"基础资源校验失败",
			"基础资源校验失败",
			"区服资源版本文件下载失败",
			"区服资源下载失败",
			"区服资源校验失败",
			"区服资源校验失败",
			"区服资源校验失败",
			"区服资源校验失败",
			"解压基础美术资源出错",
			"解压基础资源出错",
			"当前网络不稳定, 请检查您的网络设置",
			"游戏版本文件下载失败",
			"游戏内容下载失败",
			"游戏内容校验失败",
			"游戏内容校验失败",
			"游戏内容校验失败",
			"游戏内容校验失败",
		};
	
	public STError() {
		super();
	}
	
	public String getTip(Constants.ErrorCode data){
		// Ordinal 0 and any ordinal above 37 get the generic text; ordinal 5, for example, returns
		// tips[5]. A null code throws NullPointerException.
		if(data.ordinal() > 0 && data.ordinal() <= 37){
			return tips[data.ordinal()];
		}
		return "更新出错";
	}

}
