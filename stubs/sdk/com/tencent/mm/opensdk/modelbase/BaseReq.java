// Stand-in for the WeChat open SDK (not rebuilt): a request from WeChat.
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
}
