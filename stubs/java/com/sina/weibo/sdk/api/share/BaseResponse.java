// Stand-in for the Weibo SDK: the Weibo client's answer (a WBConstants.ErrorCode and a message).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
