// Stand-in for the WeChat SDK: a picture in a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public Bitmap bitmap;

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
