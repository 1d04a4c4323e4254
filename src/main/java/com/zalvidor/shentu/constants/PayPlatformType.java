/*
 * Maps each payment platform to a fixed integer code; equals(int) overloads rather than overrides
 * Object.equals, so ALIPAY.equals(2) is true.
 */
package com.zalvidor.shentu.constants;

public enum PayPlatformType {
	/// 微信 = 1,
	WECHAT(1),
	/// 支付宝 = 2,
	ALIPAY(2),
	/// 微信微付通 = 3
	WECHAT_MINI_WFT(3),
	/// 微信_微信支付  = 4,
	WECHAT_NOW_PAY_WAP(4),
	/// 微信小程序_微付通 = 5	
	WECHAT_MINI_PROGRAM(5);
	
	
	private int value = 0;
    
	private PayPlatformType(int value){
        this.value = value;
    }
	
	public int value(){
        return value;
    }
	
	public boolean equals(int v) {
		return value == v;
	}
}
