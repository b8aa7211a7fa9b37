// Stand-in for the WeChat SDK: a music link (page URL and audio URL) in a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
}
