/*
 * Starts a QQ share of one item passed in the intent and reports the outcome with toasts. launch()
 * packs an IShareToThird item and a type string into extras. onCreate reads them, builds a Tencent
 * instance and a listener, fills a share Bundle from whichever concrete bean the item is, and
 * calls shareToQQ right away. The result comes back through onActivityResult, which hands it to
 * that same listener. On success the listener counts the share with the rType and trackId fields
 * set in onCreate.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.IShareToThird;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.OneSpeakingBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.beam.YinYueRenBean;
import fm.wawa.mg.beam.YueRenBean;
import fm.wawa.mg.stat.WaStatInterface;
import fm.wawa.mg.utils.LogUtis;

public class QQShareActivity extends Activity {
	private Tencent mTencent;
	private IUiListener mUiListener;
	private IShareToThird mData;
	private String rType;
	private String trackId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate and before any content exists, as a window feature must
		// be requested before content is added; the activity sets no layout of its own.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mData = (IShareToThird) getIntent().getSerializableExtra("data");
		rType = getIntent().getStringExtra("rtype");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// Kept in a field because onActivityResult hands the returned data to this same listener.
		// Only onCancel finishes the activity here; the other paths end in onActivityResult.
		mUiListener = new IUiListener() {
			@Override
			public void onError(UiError error) {
				 Toast.makeText(QQShareActivity.this, "分享失败！",
				 Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Object response) {
				 Toast.makeText(QQShareActivity.this, "分享成功！",
				 Toast.LENGTH_LONG).show();
				 // rType comes straight from launch(), and trackId is whatever id the matching
				 // branch below stored, so it stays null if no branch matched.
				 WaStatInterface.countSharedOut(rType, trackId);
			}

			@Override
			public void onCancel() {
				 Toast.makeText(QQShareActivity.this, "取消分享！",
				 Toast.LENGTH_LONG).show();
				finish();
			}
		};

		// Every branch puts the same six keys. The Track branch builds title, summary and link
		// from Track getters, while the other branches take them from the IShareToThird methods
		// and differ only in which id they keep. If mData matches none of the types, params stays
		// empty and shareToQQ is still called.
		Bundle params = new Bundle();
		if (mData instanceof Track) {
			Track track = (Track) mData;
			// Turns the numeric id into a string, so an id of 42 gives "42", and the same id ends
			// the link's id parameter.
			trackId = track.getId()+"";
			params.putInt("req_type", 1);
			params.putString("title", track.getName()); // 设置分享的标题
			params.putString("summary", track.getAutor()); // 设置分享的摘要
			params.putString("targetUrl", "http://music.example/webview/yuyin_music.html?share=1&id="+track.getId()); // 设置分享的跳转链接
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", track.getImage()); // 设置分享的图片
		} else  if (mData instanceof YueRenBean) {
			YueRenBean yueRen = (YueRenBean) mData;
			trackId = yueRen.getId();
			params.putInt("req_type", 1);
			params.putString("title", mData.title()); // 设置分享的标题
			params.putString("summary", mData.getContent()); // 设置分享的摘要
			params.putString("targetUrl", mData.url()); // 设置分享的跳转链接
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", mData.cover()); // 设置分享的图片
		}else  if (mData instanceof MeetBean) {
			MeetBean meet = (MeetBean) mData;
			// For MeetBean the counted id is the uid, not an item id.
			trackId = meet.getUid();
			LogUtis.log("meet------rid:"+trackId);
			params.putInt("req_type", 1);
			params.putString("title", mData.title()); // 设置分享的标题
			params.putString("summary", mData.getContent()); // 设置分享的摘要
			params.putString("targetUrl", mData.url()); // 设置分享的跳转链接
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", mData.cover()); // 设置分享的图片
		}else  if (mData instanceof Album) {
			Album album = (Album) mData;
			// For Album the counted id is getMid(), turned into a string the same way as Track's
			// id.
			trackId= album.getMid()+"";
			params.putInt("req_type", 1);
			params.putString("title", mData.title()); // 设置分享的标题
			params.putString("summary", mData.getContent()); // 设置分享的摘要
			params.putString("targetUrl", mData.url()); // 设置分享的跳转链接
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", mData.cover()); // 设置分享的图片
		}else  if (mData instanceof OneSpeakingBean) {
			OneSpeakingBean speakingBean = (OneSpeakingBean) mData;
			trackId = speakingBean.getId();
			params.putInt("req_type", 1);
			params.putString("title", mData.title()); // 设置分享的标题
			params.putString("summary", mData.getContent()); // 设置分享的摘要
			params.putString("targetUrl", mData.url()); // 设置分享的跳转链接
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", mData.cover()); // 设置分享的图片
		}else  if (mData instanceof YinYueRenBean) {
			YinYueRenBean yinYueRen = (YinYueRenBean) mData;
			trackId= yinYueRen.getId();
			params.putInt("req_type", 1);
			params.putString("title", mData.title()); // 设置分享的标题
			params.putString("summary", mData.getContent()); // 设置分享的摘要
			params.putString("targetUrl", mData.url()); // 设置分享的跳转链接
			params.putString("appName", getString(R.string.app_name));
			params.putString("imageUrl", mData.cover()); // 设置分享的图片
		}
		// Called straight from onCreate, so every fresh creation of this activity, including one
		// after recreation, starts a new share request.
		mTencent.shareToQQ(this, params, mUiListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shown for every result, before the request code is checked; a successful share then
		// shows a second toast from onComplete.
		Toast.makeText(this, "分享完成！",
				Toast.LENGTH_LONG).show();
		// 10103: QQ share request code
		if (requestCode == 10103) {
			// Only on RESULT_OK is the result passed on to mUiListener.
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, mUiListener);
			}
		}
		// Finishes whatever the request code or result was.
		finish();
	}
	
    /**
     * The item must be Serializable, since onCreate reads it back with getSerializableExtra and
     * casts it to IShareToThird.
     */
    public static void launch(Context c, IShareToThird data,String rType){
        Intent intent = new Intent(c, QQShareActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("rtype", rType);
        c.startActivity(intent);
        
    }
	
}
