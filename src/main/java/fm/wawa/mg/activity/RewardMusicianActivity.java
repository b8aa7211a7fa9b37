/*
 * Lets the user tip the musician of a given track through WeChat Pay. onCreate reads the Track,
 * registers the WeChat API and the EventBus subscription, binds the views and requests the reward
 * list. A preset button or the custom-amount dialog sets rewardMoney in fen and, on a new thread,
 * asks the server for a signed prepay order. handlerInterface turns the JSON reply into a PayReq,
 * saves tradeId and hands the request to WeChat. A later REWARD_FINISH event opens the finish
 * screen and reports the reward using the saved rewardMoney and tradeId.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.Result;
import fm.wawa.mg.beam.RewardListBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.dialog.DialogWidget;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.CircularImage;
import fm.wawa.mg.widget.PayPasswordView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardMusicianActivity extends FragmentActivity implements View.OnClickListener{
	
	
	
	/**
	 * The same id goes to createWXAPI and registerApp. The appid placed in each PayReq comes from
	 * the server reply instead.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String TRACK_INFO = "track";

	private TextView rewardBack;
	private TextView supportMusician;
	private TextView rewardText;
	private TextView tenYuan;
	private TextView fiveYuan;
	private TextView oneYuan;
	private TextView autoDefineMoney;
	private CircularImage musicianImg;

	private Track mTrack = null;
	private DialogWidget mDialogWidget;

	/**
	 * Amount in fen (yuan times 100). It is written by the click threads and the dialog, and read
	 * again by onEvent and countReward.
	 */
	private int rewardMoney;

	private String msgObj = "";
	/**
	 * Set from out_trade_no in the last pay reply. countReward sends whatever value it holds when
	 * REWARD_FINISH arrives.
	 */
	private String tradeId = "";
	private IWXAPI api;
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				default:
					break;
			}
		}

	};
	/**
	 * The context is cast to Activity for the slide animation, so it must be one. The Track is
	 * read back with getSerializableExtra.
	 */
	public static void lanuch(Context context,Track mTrack){
		Intent intent = new Intent(context, RewardMusicianActivity.class);
		intent.putExtra(TRACK_INFO, mTrack);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.fake);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_musician_layout);
		// mTrack must be present, because initData, getRewardResult and getRewardList all
		// dereference it.
		mTrack = (Track) getIntent().getSerializableExtra(TRACK_INFO);
		// WeChat registration and the event subscription happen before any view can start a
		// payment, so api is ready and REWARD_FINISH is not missed.
		registerToWX();
		registerEvent();
		initView();
		getRewardList();
	}

	private void registerEvent() {
		// Subscribes only the method named onEvent and only for MessageNotify events. onDestroy
		// undoes this.
		EventBus.getDefault().register(this,"onEvent",MessageNotify.class);
	}
	public void onEvent(MessageNotify msg){
		switch (msg) {
			case REWARD_FINISH:
				RewardFinishActivity.lanuch(this,rewardMoney,mTrack);
				countReward();
				break;
	
			default:
				break;
		}
	}
	
	private void countReward(){
		// rewardMoney/100 turns fen back into whole yuan with integer division, e.g. 500 gives 5.
		HttpUtils.countRewardUserNum(this, "0", mTrack.getId()+"", mTrack.getUid(), tradeId, rewardMoney/100, new ICallBack<Result>() {
			
			@Override
			public void onResult(Result result) {
				
			}
			
			@Override
			public void onError(Throwable err) {
				
			}
		});
	}
	
	private void registerToWX(){
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	private void initView() {
		rewardBack = (TextView) findViewById(R.id.rewardBack);
		supportMusician = (TextView) findViewById(R.id.supportMusician);
		rewardText = (TextView) findViewById(R.id.rewardText);

		tenYuan = (TextView) findViewById(R.id.tenYuan);
		fiveYuan = (TextView) findViewById(R.id.fiveYuan);
		oneYuan = (TextView) findViewById(R.id.oneYuan);

		autoDefineMoney = (TextView) findViewById(R.id.autoDefineMoney);

		// The <u> tag renders the label underlined.
		autoDefineMoney.setText(Html.fromHtml("<u>自定义金额</u>"));

		musicianImg = (CircularImage) findViewById(R.id.musicianImage);

		tenYuan.setOnClickListener(this);
		fiveYuan.setOnClickListener(this);
		oneYuan.setOnClickListener(this);
		autoDefineMoney.setOnClickListener(this);
		rewardBack.setOnClickListener(this);
		initData();
	}

	private void initData() {
		rewardText.setText("您的支持，是我创作的最大动力\n感谢打赏");
		supportMusician.setText("独立音乐人："+mTrack.getSonger());
		Util.displayImage(musicianImg, mTrack.getImage());
		musicianImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rewardBack:
			finish();
			// Uses the reverse of the slide-in animation that lanuch applies.
			overridePendingTransition(R.anim.fake, R.anim.slide_right_out);
			break;
		case R.id.oneYuan:
			// Each preset sends its request on a fresh thread. The amount is stored in fen, so one
			// yuan becomes 1*100 = 100, which is sent as total_fee.
			new Thread(){
				@Override
				public void run() {
					rewardMoney = 1*100;
					getRewardResult(rewardMoney);
				}
			}.start();
			break;
		case R.id.fiveYuan:
			new Thread(){
				@Override
				public void run() {
					rewardMoney = 5*100;
					getRewardResult(rewardMoney);
				}
			}.start();
			
			break;
		case R.id.tenYuan:
			new Thread(){
				@Override
				public void run() {
					rewardMoney = 10*100;
					getRewardResult(rewardMoney);
				}
			}.start();
			break;
		case R.id.autoDefineMoney:
			showDaShangDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps the PayPasswordView from getDecorViewDialog in a new DialogWidget each time it is
	 * opened.
	 */
	private void showDaShangDialog() {
		mDialogWidget = new DialogWidget(this,
				getDecorViewDialog());
		mDialogWidget.getWindow().setWindowAnimations(
				R.style.PopupAnimation);
		mDialogWidget.show();
	}
	
	/**
	 * Returns after a toast when WeChat is not installed. Otherwise it asks WeChat for
	 * snsapi_userinfo authorization.
	 */
	private void weixinLogin(){
		if(!api.isWXAppInstalled()){
			LogUtis.showTast(this, "当前终端没有安装微信");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
	}

	protected View getDecorViewDialog() {
		return PayPasswordView.getInstance("",
				this, new PayPasswordView.OnPayListener() {
					public void onSurePay(String moneyStr) {
						if (!StringUtils.isEmpty(moneyStr)){
							// The input is taken as whole yuan, e.g. "20" becomes 2000 fen.
							int money = Integer.parseInt(moneyStr);
							rewardMoney = money*100;
							mDialogWidget.dismiss();
							// Dropping the reference means the next showDaShangDialog builds a new
							// dialog.
							mDialogWidget = null;
							new Thread(){
								public void run() {
									getRewardResult(rewardMoney);
								};
							}.start();
						}
						else{
							// With empty input no request is sent. The dialog only closes.
							LogUtis.showTast(RewardMusicianActivity.this,"请输入金额");
							mDialogWidget.dismiss();
						}
					}

					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				}).getView();
	}
	
	/**
	 * Builds the pay query (total_fee in fen, a body naming the singer, trade_type APP, tag 1) and
	 * sends it as a GET. The reply goes to handlerInterface.
	 */
	private void getRewardResult(int money){
		RequestParams params = new RequestParams();
		params.put("total_fee", money);
		params.put("body","打赏独立音乐人："+mTrack.getSonger());
		params.put("trade_type","APP");
	    params.put("tag", 1);
	    String url = getFullUri("http://music.example:9090/app/api.php/WeixiPay/pay",params);
	    LogUtis.log("-----url:"+url);
	    HttpUtils.get(this, url, handlerInterface);
	}
	
	 /**
	  * Adds "?" unless the uri already ends with one, then appends the URL-encoded key=value pairs
	  * from RequestParams. With null params the result is just uri plus "?".
	  */
	 private String getFullUri(String uri, RequestParams params) {
	        if (!uri.endsWith("?")) {
	            uri += "?";
	        }
	        if (params != null) {
	            StringBuilder sb = new StringBuilder(uri);
	            sb.append(params.toString());
	            return sb.toString();
	        }
	        return uri;
	    }
	
	/**
	 * JsonHttpResponseHandler parses the body and routes a JSON object reply to onSuccess(int,
	 * Header[], JSONObject).
	 */
	private ResponseHandlerInterface handlerInterface = new JsonHttpResponseHandler(){
		
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);
		};
		
		@Override
		protected Object parseResponse(byte[] responseBody) throws JSONException {
			LogUtis.log("----parseResponse------result:"+responseBody);
			return super.parseResponse(responseBody);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObj) {
			// Every key is required. A missing one throws JSONException, which is caught and said,
			// so no PayReq is sent and tradeId keeps its previous value.
			if(jsonObj!=null){
				try {
					PayReq req = new PayReq();
					req.appId = jsonObj.getString("appid");
					req.nonceStr = jsonObj.getString("noncestr");
					req.packageValue = jsonObj.getString("package");
					req.partnerId = jsonObj.getString("partnerid");
					req.prepayId = jsonObj.getString("prepayid");
					req.timeStamp = jsonObj.getString("timestamp");
					req.sign = jsonObj.getString("sign");
					// Kept so that countReward can report this order after WeChat signals
					// completion.
					tradeId = jsonObj.getString("out_trade_no");
					api.sendReq(req);
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtis.showTast(RewardMusicianActivity.this, "支付请求失败，请重试");
				}
			}
		}
	};
	
	private void getRewardList(){
		// Asks for the rewards of the track owner's uid. Errors are dropped.
		HttpUtils.getRewardMusicianList(this, mTrack.getUid()+"", new ICallBack<List<RewardListBean>>() {
			@Override
			public void onResult(List<RewardListBean> result){
				if(result!=null && result.size()>0){
					for (int i = 0; i < result.size(); i++) {
					}
				}
			}
			@Override
			public void onError(Throwable err) {
				
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerEvent so a destroyed activity receives no more events.
		EventBus.getDefault().unregister(this);
	}
	
}
