// Stand-in for the QQ open SDK: the QQ share keys, plus the Qzone picture-and-text type.
package com.tencent.connect.share;

public class QzoneShare extends QQShare {
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 3;
}
