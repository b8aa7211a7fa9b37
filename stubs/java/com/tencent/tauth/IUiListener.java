// Stand-in for the QQ open SDK: how a QQ share answers the app.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
