/*
 * Shows a full-width bottom sheet for one Track with three actions: queue it in the app's
 * DownloadManager, share it to a WeChat chat, or share it to Moments. The constructor sizes the
 * window from display metrics. onCreate inflates the layout, pins the window to the bottom and
 * wires the buttons. Both share buttons go through shareToWechat, with a flag that picks the
 * scene. shareToWechat registers with the WeChat API, then a worker thread loads a thumbnail,
 * builds a music message and sends it. Any touch-down that reaches the dialog closes it.
 */
package fm.wawa.mg.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.Util;

public class ShareToThirdParty extends Dialog {

	private Track shareData;
	private Context mContext;
	
	public interface OnShareListener {
		public void OnShareToWechat();
		public void OnShareToMoment();
		public void OnShareToQzone();
	}

	// 构造函数
	public ShareToThirdParty(Context context, Track data) {
		super(context, R.style.ShareDialog);
		shareData = data; 
		mContext = context;
		ViewGroup.LayoutParams lay = this.getWindow().getAttributes();
		setParams(lay);
	}

	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Height is the screen height less the top of the visible frame, so a 1920 px screen whose
		// frame starts at 72 px gives 1848; width is the full screen width.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_share_to_third_party);
		TextView btn_down = (TextView) findViewById(R.id.download);
		TextView btn_wechat = (TextView) findViewById(R.id.share_to_wechat);
		TextView btn_moment = (TextView) findViewById(R.id.share_to_moment);
		
		
		Window w = this.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		// Full width with bottom gravity anchors the sheet to the bottom edge, and lp.y is then an
		// offset from that edge.
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
		setCanceledOnTouchOutside(true);
		
		
		btn_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadManager downloadManager = MgApplication.getInstance().getDownloadManager();
				PlaylistEntry entry = new PlaylistEntry();
				entry.setTrack(shareData);
				// The entry gets an empty Album, since this dialog has only the Track.
				entry.setAlbum(new Album());
				downloadManager.download(entry);
				LogUtis.showTast(mContext, "已加入缓存队列");
			}
		});
		
		btn_moment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWechat(shareData, true);
				dismiss();
			}
		});
		
		btn_wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWechat(shareData, false);
				dismiss();
			}
		});
	}

	/**
	 * 分享到微信
	 */
	public void shareToWechat(final Object data, final boolean isShareToMoment) {
		// The same app id goes to createWXAPI and registerApp, and registration must happen before
		// sendReq is called.
		final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER", true);
		
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		// The cover comes over the network, so the request is built and sent off the main thread.
		new Thread() {
			@Override
			public void run() {
				SendMessageToWX.Req req = new SendMessageToWX.Req();
		
				if (data instanceof Track) {
					Track track = (Track)data;
					WXMusicObject music = new WXMusicObject();
					music.musicUrl = "http://music-share.example/yuyin/music.html#" + track.getId();
					music.musicDataUrl = track.getUrl();
			
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = music;
					msg.title = track.getName();
					msg.description = track.getAutor();
					// loadImageSync blocks until the cover is fetched and scaled toward 50x50, and
					// returns null on failure, in which case the launcher icon is used instead.
					Bitmap thumb =  ImageLoader.getInstance().loadImageSync(track.getImage(),  
							new ImageSize(50, 50));  
					if(thumb == null) {
						thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
					}
			
					byte[] imgData = Util.bmpToByteArray(thumb, false);
					// A null or empty byte array leaves thumbData unset rather than attaching an
					// empty thumbnail.
					if (imgData != null && imgData.length > 0) {
						msg.thumbData = imgData;
					}
			
					req.transaction = buildTransaction("music");
					req.message = msg;
					// WXSceneTimeline posts to Moments and WXSceneSession sends to a chat.
					req.scene = isShareToMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				}
				api.sendReq(req);
			}
		}.start();


		// Closes the dialog at once, while the request is still built and sent on the worker
		// thread.
		dismiss();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction(); 
		if (action == MotionEvent.ACTION_DOWN) { 
			dismiss();
		}
		// Returning true consumes every touch event, not only ACTION_DOWN.
		return true;
	}
	
	private String buildTransaction(final String type) {
		// Gives an id that differs per millisecond, such as "music" followed by the current
		// millisecond count; a null type gives the count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
