/*
 * Shows a share card for a finished tip. It fills the title, musician line, amount and message
 * from the launch extras, decodes a background image off the main thread, then snapshots the card
 * view into a bitmap kept in memory and saved as a JPEG at a fixed path. saveMyBitmap shows the
 * confirm and cancel buttons. Confirm routes by tag to WeChat chat or timeline, QQ, or a Weibo
 * auth screen. A Tencent listener or an EventBus MessageNotify post can close the screen, while
 * Weibo responses only toast.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.RewardFinishBean;
import fm.wawa.mg.beam.SingleDocumentUploadBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.utils.FileUtils;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutImageSharedActivity extends FragmentActivity implements
		IWeiboHandler.Response {

	private String mTag = "";
	private Track mTrack = null;
	/**
	 * Snapshot of the card from getViewBitmap; shareToWechat both sends it and scales it, so the
	 * WeChat routes need the capture to have run first.
	 */
	private Bitmap thumb = null;
	/**
	 * PNG encoding of thumb, produced alongside it in getViewBitmap.
	 */
	private byte[] byteArray;
	/**
	 * Background image path from the "newFilePath" extra, not to be confused with the newFilePath
	 * field, which holds the saved snapshot.
	 */
	private String blurredFilePath;

	private TextView cutAndShareTitle;
	private TextView cancleShared;
	private TextView sureShared;
	private ImageView blurImageLayout;
	private TextView sharedFinishMoney;
	private TextView sharedMusicianName;
	private CircleImageView sharedMusicianImg;
	/**
	 * Path of the saved snapshot, empty until saveMyBitmap runs; the QQ routes send this local
	 * file.
	 */
	private String newFilePath = "";
	private String think;
	private SingleDocumentUploadBean uploadBean = null;
	private RelativeLayout cutLayout;
	private TextView rewardFinishText;

	private IWeiboShareAPI mWeiboShareAPI = null;
	private Oauth2AccessToken mAccessToken;
	private int money;

	/**
	 * Built by saveMyBitmap with the snapshot path, and reassigned with the background path in
	 * goShare.
	 */
	private RewardFinishBean shareData;
	private Tencent mTencent;
	private IUiListener mUiListener;
	private IUiListener mUiListener2;

	/**
	 * The context must be an Activity, because it is cast to apply the slide-in transition; the
	 * newFilePath argument is read back in onCreate as the background image path.
	 */
	public static void lanuch(Context context, Track track, String tag,
			int money, String think, String newFilePath) {
		Intent intent = new Intent(context, CutImageSharedActivity.class);
		intent.putExtra("mTrack", track);
		intent.putExtra("mTag", tag);
		intent.putExtra("money", money);
		intent.putExtra("newFilePath", newFilePath);
		intent.putExtra("think", think);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.slide_right_in, R.anim.fake);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_image_shared_layout);
		// Registration here is paired with the unregister in onDestroy.
		registereEvent();
		Intent intent = getIntent();
		mTrack = (Track) intent.getSerializableExtra("mTrack");
		blurredFilePath = intent.getStringExtra("newFilePath");
		mTag = intent.getStringExtra("mTag");
		money = intent.getIntExtra("money", 0);
		think = intent.getStringExtra("think");
		initView();
	}

	// 注册事件
	private void registereEvent() {
		// The named-method form of register delivers MessageNotify posts to onEvent below.
		EventBus.getDefault().register(this, "onEvent",
				MessageNotify.class);
	}

	/**
	 * Closes the screen when a WeChat share-finished notification is posted; every other value is
	 * ignored.
	 */
	public void onEvent(MessageNotify notify) {
		switch (notify) {
		//分享微信成功
		case SHARED_WX_FINISH:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		blurImageLayout = (ImageView) findViewById(R.id.blurImageLayout);
		cutAndShareTitle = (TextView) findViewById(R.id.cutAndShareTitle);
		cancleShared = (TextView) findViewById(R.id.cancleShare);
		sureShared = (TextView) findViewById(R.id.sureShare);
		sharedFinishMoney = (TextView) findViewById(R.id.sharedFinishMoney);
		sharedMusicianName = (TextView) findViewById(R.id.sharedMusicianName);
		sharedMusicianImg = (CircleImageView) findViewById(R.id.sharedMusicianImg);
		cutLayout = (RelativeLayout) findViewById(R.id.cutLayout);
		rewardFinishText = (TextView) findViewById(R.id.rewardFinishText);
		initData();
	}

	private void initData() {
		// An empty message leaves the layout's own text in place.
		if (!StringUtils.isEmpty(think)) {
			rewardFinishText.setText(think);
		}
		// An unrecognised tag leaves the title unchanged; the same tag later picks the share route
		// in goShared.
		if (!StringUtils.isEmpty(mTag)) {
			if (mTag.equals("qq")) {
				cutAndShareTitle.setText("分享到QQ");
			} else if (mTag.equals("wb")) {
				cutAndShareTitle.setText("分享到微博");
			} else if (mTag.equals("friend")) {
				cutAndShareTitle.setText("分享到朋友圈");
			} else if (mTag.equals("wx")) {
				cutAndShareTitle.setText("分享到微信");
			}else if (mTag.equals("qzone")) {
				cutAndShareTitle.setText("分享到QQ空间");
			}
		}

		if (mTrack != null) {
			sharedMusicianName.setText("我在余音打赏支持了\n音乐人"
					+ mTrack.getSonger());
		}
		// In yuan with the fen, so 1250 shows as ￥12.50.
		sharedFinishMoney.setText("￥" + String.format("%.2f", money / 100.0));

		cancleShared.setOnClickListener(new OnButtonClickListener());

		sureShared.setOnClickListener(new OnButtonClickListener());

		// Without a background path nothing is decoded, so saveMyBitmap is never reached, thumb
		// stays null and newFilePath stays empty.
		if (!StringUtils.isEmpty(blurredFilePath)) {
			new MyAscynTask().execute(blurredFilePath);
		}
	}

	/**
	 * Renders the view through its drawing cache with caching forced on and a transparent cache
	 * background, then restores both settings.
	 */
	public void getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		// A cache built with another background colour is discarded so that buildDrawingCache
		// redraws with the transparent one.
		if (color != Color.TRANSPARENT) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		// The cache bitmap is copied before destroyDrawingCache, because destroying the cache
		// releases the bitmap it returned.
		thumb = Bitmap.createBitmap(cacheBitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byteArray = baos.toByteArray();
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		if (thumb != null) {
			saveMyBitmap(thumb);
		}
	}

	/**
	 * The target path is always the same. "temp.jpg" splits into "temp" and ".jpg", giving
	 * SDPath/myFolder/temp_cropped.jpg, so each call overwrites the previous file.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		// mkdir creates only the last directory, so SDPath itself must already exist.
		File fp = new File(FileUtils.SDPath + "myFolder");
		File f = null;
		if (!fp.exists()) {
			fp.mkdir();
		}
		f = new File("/sdcard/temp.jpg".trim());
		String fName = f.getName();
		String mName = fName.substring(0, fName.lastIndexOf("."));
		String sName = fName.substring(fName.lastIndexOf("."));
		newFilePath = FileUtils.SDPath + "myFolder/" + mName + "_cropped" + sName;
		f = new File(newFilePath);
		try {
			// If the file already exists this returns false, and the stream opened next truncates
			// and overwrites it.
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

				fOut.flush();
			} finally {
				fOut.close();
			}
			// shareData is replaced only after a successful write; on IOException it keeps its old
			// value, which is null on the first run.
			shareData = new RewardFinishBean();
			shareData.setSharedUrl(newFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The buttons are shown even when writing failed.
		cancleShared.setVisibility(View.VISIBLE);
		sureShared.setVisibility(View.VISIBLE);
	}

	/**
	 * isTimelineCb selects the timeline scene (tag "friend") or a chat session (tag "wx"). The
	 * thumbnail is thumb stretched to a fixed 80 by 120 whatever its aspect ratio, so thumb must
	 * be non-null here.
	 */
	public void shareToWechat(Bitmap bitmap, boolean isTimelineCb) {
		final IWXAPI api = WXAPIFactory.createWXAPI(CutImageSharedActivity.this,
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		final WXImageObject imageObj = new WXImageObject(bitmap);
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 120, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		// Transaction ids are the type followed by the millisecond clock, for example "img" plus
		// currentTimeMillis.
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	//将余音分享到qq
	private void onClickShare() {
		final Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, newFilePath);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
				getString(R.string.app_name));
		params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		mTencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID", this);
		mTencent.shareToQQ(this, params, new IUiListener() {
			
			@Override
			public void onError(UiError error) {
			}
			
			@Override
			public void onComplete(Object response) {
				CutImageSharedActivity.this.finish();
			}
			
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Builds an image-and-text post whose title falls back to a fixed encouragement line when no
	 * message was given, with the musician in the summary, so mTrack must be non-null.
	 */
	public void shareToQzone(Bitmap bitmap) {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this);
		// Kept in a field; completion only toasts, while cancel toasts and closes the screen.
		mUiListener = new IUiListener() {

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onComplete(Object response) {
				Toast.makeText(CutImageSharedActivity.this, "分享成功！",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(CutImageSharedActivity.this, "取消分享！",
						Toast.LENGTH_LONG).show();
				finish();
			}
		};
		final Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QQ_REQ_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		if (!StringUtils.isEmpty(think)) {
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE, think);
		} else {
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE, "值得鼓励，继续加油！！");
		}
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "我在余音打赏支持了独立音乐人："
				+ mTrack.getSonger());
		LogUtis.log("newFilePath-----:" + newFilePath);
		params.putString(QzoneShare.SHARE_TO_QQ_APP_NAME,
				getString(R.string.app_name));
		params.putString(QzoneShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, newFilePath);
		mTencent.shareToQQ(this, params, mUiListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a REQUEST_API result with RESULT_LOGIN is forwarded to the Tencent instance and
		// closes the screen; other results are dropped.
		if (requestCode == Constants.REQUEST_API) {
			if (resultCode == Constants.RESULT_LOGIN) {
				mTencent.onActivityResult(requestCode, resultCode, data);
				this.finish();
			}
		}

	}

	/**
	 * Decodes the file at params[0] off the UI thread; a missing file or any decode exception
	 * yields null.
	 */
	public class MyAscynTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				File file = new File(params[0]);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(params[0]);
				}
			} catch (Exception e) {

			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap skips the musician image and the snapshot entirely.
			if (result != null) {
				blurImageLayout.setImageBitmap(result);
				// mTrack is dereferenced here, so a track extra is required whenever a background
				// decodes.
				Util.displayImage(sharedMusicianImg, mTrack.getImage());
				// The image is set before capture so that the snapshot includes it; the capture
				// waits for the card's first layout, which may come after this decode.
				cutLayout.post(new Runnable() {
					public void run() {
						getViewBitmap(cutLayout);
					}
				});
			}

		}

	}

	/**
	 * One listener class serves both buttons and routes by view id: cancel closes the screen with
	 * the slide-out animation, confirm dispatches by tag.
	 */
	public class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancleShare:
				CutImageSharedActivity.this.finish();
				overridePendingTransition(R.anim.fake,
						R.anim.slide_right_out);
				break;
			case R.id.sureShare:
				goShared();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The bean argument is evaluated before shareData is reassigned, so the intent carries the
	 * saveMyBitmap bean with the snapshot path, or null if saving failed.
	 */
	private void goShare(RewardFinishBean bean) {
		shareData = new RewardFinishBean();
		shareData.setSharedUrl(blurredFilePath);
		Intent intent = new Intent(this, WBAuthActivity.class);
		intent.putExtra("data", bean);
		intent.putExtra("singer", mTrack.getSonger());
		intent.putExtra("content", think);
		intent.putExtra("isImage", true);
		startActivity(intent);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Only the tags friend, wx, qq and wb start a share; any other tag does nothing.
	 */
	private void goShared() {
		if (!StringUtils.isEmpty(mTag)) {
			if (mTag.equals("friend")) {
				shareToWechat(thumb, true);
			} else if (mTag.equals("wx")) {
				shareToWechat(thumb, false);
			} else if (mTag.equals("qq")) {
				onClickShare();
			} else if (mTag.equals("wb")) {
				goShare(shareData);
			}
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享完成", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(
					this,
					"分享错误" + "Error Message: "
							+ baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the redelivered intent to the Weibo API, which reports back through onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registereEvent so the bus no longer holds this activity.
		EventBus.getDefault().unregister(this);
	}

}
