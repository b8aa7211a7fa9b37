/*
 * Builds a WeChat web-page message from an IShareToThird and sends it through the WeChat SDK from
 * a worker thread, after loading a small cover thumbnail.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.IShareToThird;
import fm.wawa.mg.wxapi.WXEntryActivity;

public class MyShareContentUtils {

	/**
	 * Shares the content as a web page to a WeChat chat, or to the moments when toTimeline.
	 * WXEntryActivity counts the share from WXEntryActivity.data when WeChat answers.
	 */
	public static void shareToWechat(final Context context, IShareToThird data, final boolean toTimeline) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		// The same app id creates the API and registers it before any request.
		api.registerApp("YOUR_WX_APP_ID");
		// Must be set before sendReq, since the reply may arrive as soon as the request is out.
		WXEntryActivity.data = data;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = data.url();
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = data.title();
		msg.description = data.getContent();
		final String cover = data.cover();
		// The cover comes over the network, so the request is finished and sent off the main thread.
		new Thread() {
			@Override
			public void run() {
				// Blocks until the cover loads at about 50x50, or gives null.
				Bitmap thumb = ImageLoader.getInstance().loadImageSync(cover, new ImageSize(50, 50));
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				}
				// thumbData holds the thumbnail as bytes, which is the form the SDK takes.
				msg.thumbData = Util.bmpToByteArray(thumb, false);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp makes the transaction string differ between sends.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		}.start();
	}
}
