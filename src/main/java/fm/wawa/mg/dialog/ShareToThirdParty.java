/*
 * Shows a share sheet for a single track with four targets: a WeChat chat, WeChat moments, QQ and
 * Weibo. Every button runs its share action and then dismisses the dialog. The WeChat path builds
 * a music message on a background thread, QQ goes through QQShareActivity.launch, and Weibo starts
 * WBAuthActivity with the track, rType and an isImage flag of false. A touch outside the content,
 * or any touch the dialog itself receives, closes it.
 */
package fm.wawa.mg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import fm.wawa.mg.R;
import fm.wawa.mg.activity.QQShareActivity;
import fm.wawa.mg.activity.WBAuthActivity;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.IShareToThird;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.wxapi.WXEntryActivity;

public class ShareToThirdParty extends Dialog{
	private Context mContext;
	//微博授权认证回调成功后的信息
	private Oauth2AccessToken mAccessToken;
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	
	private Track shareData; 
	private String rType;
	
	/**
	 * The chat and moments buttons call the same method and differ only in the timeline flag.
	 * shareToQzone accepts shareData only because Track is an IShareToThird.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
				case R.id.share_to_wechat:
					shareToWechat(shareData,false);
					dismiss();
					break;
					
				case R.id.share_to_moment:
					shareToWechat(shareData,true);
					dismiss();
					break;
					
				case R.id.share_to_qq:
					shareToQzone(shareData);
					dismiss();
					break;
					
				case R.id.share_to_weibo:
					goShare();
					dismiss();
					break;
			}
		}
	};
	
	public interface OnShareListener {
		void OnShareToWechat();
		void OnShareToMoment();
		void OnShareToQzone();
	}
	
	/**
	 * The window is sized here, before onCreate, from the display metrics available when the
	 * dialog is constructed.
	 */
	public ShareToThirdParty(Context context, Track track, String rType) {
		super(context, R.style.ShareDialog);
		shareData = track;
		mContext = context;
		this.rType=rType;
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
	}
	
	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics(); 
       getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
       Rect rect = new Rect();
       View view = getWindow().getDecorView();
       view.getWindowVisibleDisplayFrame(rect);
       // The height is the screen height minus the top of the visible frame. For example, 1920
       // minus 72 gives 1848.
       lay.height = dm.heightPixels-rect.top;
       lay.width = dm.widthPixels;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_share_to_third_party);
		TextView btn_wechat = (TextView) findViewById(R.id.share_to_wechat);
		TextView btn_moment = (TextView) findViewById(R.id.share_to_moment);
		TextView btn_weibo = (TextView) findViewById(R.id.share_to_weibo);
		TextView btn_qq = (TextView) findViewById(R.id.share_to_qq);
		
		btn_wechat.setOnClickListener(clickListener);
		btn_moment.setOnClickListener(clickListener);
		btn_weibo.setOnClickListener(clickListener);
		btn_qq.setOnClickListener(clickListener);
		
		Window w = getWindow();//获取dialog的Window
		
		WindowManager.LayoutParams lp = w.getAttributes();//获得WindowManager.LayoutParams
		
		// Gravity BOTTOM together with FILL_PARENT width makes the sheet span the screen along its
		// lower edge, and onWindowAttributesChanged applies these attributes.
		lp.x = 0;
	    lp.y =-1000;
		
		lp.width =WindowManager.LayoutParams.FILL_PARENT;
		
		lp.gravity = Gravity.BOTTOM;//设定底部对齐
		
		this.onWindowAttributesChanged(lp);
		
		this.setCanceledOnTouchOutside(true);
		
	}
	
	/**
	 * A new API object is created and registered on every call. The request is sent from a worker
	 * thread, and any data that is not a Track sends a request with no message set.
	 */
	public void shareToWechat(final Object data,final boolean isTimeline) {
		final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// The cover comes over the network, so the request is built and sent off the main thread.
		new Thread() {
			@Override
			public void run() {
		
				// 初始化一个SendMessageToWX.Req对象
				SendMessageToWX.Req req = new SendMessageToWX.Req();
		
				if(data instanceof Track){
					Track track = (Track)data;
					// The track is stored in a static field of WXEntryActivity, which is shared
					// with that class.
					WXEntryActivity.data = track;
					WXMusicObject music = new WXMusicObject();
					music.musicUrl = "http://music-share.example/webview/yuyin_music.html?share=1&id=" + track.getId();
					music.musicDataUrl = track.getFilename();
			
					// 用WXMusicObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					 msg.mediaObject = music;
					msg.title = track.getName();
					msg.description = track.getAutor();
			
					// loadImageSync blocks until the image loads, which is why this code runs off
					// the main thread. When the load returns null, the launcher icon is used as
					// the thumbnail.
					Bitmap thumb = ImageLoader.getInstance().loadImageSync(track.getImage(), new ImageSize(50, 50)); 
					if(null == thumb){
						thumb = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher);
					}
					byte[] imgData = Util.bmpToByteArray(thumb, false);
					// thumbData is left unset when the conversion yields null or no bytes.
					if (imgData != null && imgData.length > 0) {
						msg.thumbData = imgData;
					}
			
					// The transaction is "music" followed by the current time in milliseconds, so
					// a time of 12345 gives "music12345".
					req.transaction = buildTransaction("music");
					req.message = msg;
					req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				}
				api.sendReq(req);
			}
		}.start();
		// The dialog closes right after the thread starts, without waiting for the request to be
		// sent.
		dismiss();
	}
	
	private void goShare() {
		Intent intent = new Intent(mContext, WBAuthActivity.class);
		intent.putExtra("data", shareData);
		intent.putExtra("rtype", rType);
		intent.putExtra("isImage", false);
		mContext.startActivity(intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach here. ACTION_DOWN dismisses the dialog,
		// and returning true consumes every event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			dismiss();
		}
		return true;
	}
	
	private String buildTransaction(final String type) {
        // A null type yields just the millisecond value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	private String getWeiboShareContent(Object data){
		// A Track gives a recommendation line with the artist, title and share link. An Album
		// gives its bracketed name, description and volume link. Any other value gives an empty
		// string.
		StringBuilder result = new StringBuilder();
		if(data instanceof Track){
			Track track = (Track) data;
			result.append("推荐").append(track.getAutor()).append("的歌曲").append(track.getName()).append("  ")
					.append("http://music-share.example/webview/yuyin_music.html?share=1&id=" + track.getId()).append(" 分享自@示例电台");
		}else if(data instanceof Album){
			Album album = (Album) data;
			result.append("["+album.getName()+"]").append(album.getDesc()).append("\n\n")
			.append("http://music-share.example/share/vol.html#"+album.getNum()).append(" 分享自@示例电台");
		}
		return result.toString();
	}
	
	
	public void shareToQzone(IShareToThird data){
		QQShareActivity.launch(mContext, data,rType);
	}
	
}
