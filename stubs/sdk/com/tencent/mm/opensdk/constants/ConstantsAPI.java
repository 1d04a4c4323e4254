// Stand-in for the WeChat open SDK (sign-in and share, not rebuilt): the command types WXEntryActivity handles.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
