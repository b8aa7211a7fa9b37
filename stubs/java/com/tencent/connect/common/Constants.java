// Stand-in for the QQ open SDK: the request and result codes the app checks.
package com.tencent.connect.common;

public class Constants {
	public static final int REQUEST_API = 10100;
	public static final int RESULT_LOGIN = 10101;
}
