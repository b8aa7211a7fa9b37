// Stand-in for the QQ open SDK: the bundle keys and share types of shareToQQ (the keys are the
// literals QQShareActivity puts).
package com.tencent.connect.share;

public class QQShare {
	public static final String SHARE_TO_QQ_REQ_TYPE = "req_type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
}
