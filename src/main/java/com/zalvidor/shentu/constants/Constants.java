package com.zalvidor.shentu.constants;

/**
 * Being compile-time constants, the primitive and String values here are inlined into every class
 * that reads them, so changing one means rebuilding those classes too.
 */
public final class Constants {
	// 是否开启调试模式 调试模式可以打印重要日志信息，正常情况不能开启
	public static final boolean IS_DEBUG_MODE = false;
	public static final boolean IS_AUTO_UPDATE = true;
	// 引擎库名
	public static final String NATIVE_SO_NAME = "libcocos2dcpp.so";

	// 对话框枚举
	public static final int DIALOG_ALERT 		= 1;
	public static final int DIALOG_LOADING 		= 2;
	public static final int DIALOG_DOWNLOAD_RES = 3;
	public static final int DIALOG_DOWNLOAD_APP = 4;
	public static final int DIALOG_REPAIR 		= 5;
	
	/**
	 * Ordinals line up with the DIALOG_ ints above, NULL 0 and ALERT 1 through REPAIR 5; keep both
	 * in step when adding a dialog.
	 */
	public static enum DialogType{
		NULL,
		ALERT,
		LOADING,
		DOWNLOAD_RES,
		DOWNLOAD_APP,
		REPAIR
	}
	
	// 警告对话框 的按钮功能类型
	public static enum AlertDialogType {
		NULL,
		EXIT,
		DOWNLOAD_NEXT,
		RETRY_DOWNLOAD,
		OK_EXIT,
		CONTINUE
	}
	
	// 错误码
	public static enum ErrorCode {
		/**
		 * NULL comes first and keeps ordinal 0. A code added anywhere but the end shifts the
		 * ordinals of every code after it.
		 */
		NULL,
		// 客户端版本请求错误
		CLIENT_VERSION_DOWN,
		// app程序下载失败
		APP_DOWN,
		// native so 库版本文件下载失败
		SO_XML_DOWN,
		// native so 库下载失败
		SO_DOWN,
		// native so 库不存在
		SO_NOT_EXIST,
		// native so 库MD5校验失败
		SO_MD5,
		// native so 服务器同库列表文件和下载的大小不符合
		SO_SIZE_SERVER_NOT_EQUAL_LIST,
		// native so 客户端遍历文件夹计算的大小与下载的大小不符合
		SO_SIZE_SERVER_NOT_EQUAL_DOWN,
		// 文件解压错误
		UNZIP,
		// app 下载链接失效或错误
		LINK_NOT_EXIST,
		// 保存文件错误
		FILE_SAVE,
		// 代理列表
		AGENT_LIST_DOWN,
		// 官方服务器列表
		OEMSERVERLIST_DOWN,
		// 官方服务器列表为空
		OEMSERVERLIST_SIZE_ZERO,
		// 更新信息
		OEMSERVERLIST_UPDATEINFO,
		// 更新信息
		UPDATEINFO_DOWN,
		// 官方服务器核心资源目录
		OFFICIAL_LIST_DOWN,
		// 官方服务器资源下载失败
		OFFICIAL_DOWN,
		// 官方服务器资源下载的文件不存在
		OFFICIAL_NOT_EXIST,
		// 官方服务器资源MD5校验失败
		OFFICIAL_MD5,
		// 官方服务器资源数量不一致
		OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST,
		// 官方服务器资源下载失败
		OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN,
		// 官方服务器额外资源目录下载失败
		EXTRA_LIST_DOWN,
		// 官方服务器额外资源下载失败
		EXTRA_DOWN,
		// 官方服务器额外资源下载的文件不存在
		EXTRA_NOT_EXIST,
		// 官方服务器额外资源MD5校验失败
		EXTRA_MD5,
		// 官方服务器额外资源数量不一致
		EXTRA_SIZE_SERVER_NOT_EQUAL_LIST,
		// 官方服务器额外资源下载失败
		EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN,
		// 官方服务器下载资源解压失败
		UNZIP_DOWNRES,
		// 官方服务器从下载目录移动到核心资源目录
		UNZIP_RES,
		// 没有网络连接
		NO_NET,
		/**
		 * The TEST_ codes mirror the SO_ codes one for one.
		 */
		TEST_SO_XML_DOWN,
		TEST_SO_DOWN,
		TEST_SO_NOT_EXIST,
		TEST_SO_MD5,
		TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST,
		TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN
	};

	public enum LayoutType {
		NO,
		AGNET_LIST,
		MULTI_SERVER_LIST,
		SINGLE_SELECT_SERVER,
		SINGLE_SELECT_SERVER2,
		SINGLE_SELECT_SERVER3,
		SINGLE_SELECT_SERVER4,
		SINGLE_SELECT_SERVER5,
		SINGLE_SELECT_SERVER6,
	};
	
	// 更新步骤 STEP
	public static enum DownloadStep {
		//空步骤
		NULL,
		// 客户端版本更新
		CLIENT_VERSION,
		// APP 版本更新
		APP,
		// native so 库版本文件更新
		NATIVE_SO_VERSION,
		// native so 库更新
		NATIVE_SO,
		// 代理信息更新
		AGENT_LIST,
		/// 更新从官方服务器获取服务器列表
		OEMSERVERLIST,
		/// 更新服务器更新信息
		UPDATEINFO,
		//  官方资源列表
		OFFICIAL_CATALOG,
		//  额外资源列表
		EXTRA_CATALOG,
		//  官方资源文件
		OFFICIAL_FILES,
		//  额外资源文件
		EXTRA_FILES,
		
		// 测试服务器native so 库版本文件更新
		TEST_SO_VERSION,
		// 测试服务器native so 库更新
		TEST_SO,
		
		// 更新完成退出阶段
		FINISH
	}
}
