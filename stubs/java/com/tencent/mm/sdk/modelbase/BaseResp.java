// Stand-in for the WeChat SDK: WeChat's answer to a request, carried back in an intent extra.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_SENT_FAILED = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -3;
	}
}
