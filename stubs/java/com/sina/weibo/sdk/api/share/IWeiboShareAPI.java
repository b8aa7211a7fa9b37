// Stand-in for the Weibo SDK: hands the Weibo client's answer in an intent to a Response.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
