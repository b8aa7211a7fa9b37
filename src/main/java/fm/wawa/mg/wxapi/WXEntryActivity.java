/*
 * Handles WeChat SDK callbacks for shares and logins. Each launch or new intent goes to the WeChat
 * API object, which calls back onResp. Any success posts a share-finished event and counts the
 * item held in the static data field. Share results then toast and finish. A login result instead
 * starts a chain of three HTTP calls: the auth code buys an access token, which is saved and used
 * to fetch the WeChat profile, which is sent to regAndLogin, whose callback stores the user and
 * posts a login event. Every failure along the chain finishes the activity.
 */
package fm.wawa.mg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.IShareToThird;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.OneSpeakingBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.beam.UserInfo;
import fm.wawa.mg.beam.WXAccessToken;
import fm.wawa.mg.beam.WeixinUser;
import fm.wawa.mg.beam.YueRenBean;
import fm.wawa.mg.stat.WaStatInterface;
import fm.wawa.mg.update.CurrentVersion;
import fm.wawa.mg.utils.DeviceUuidFactory;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.SharePreferenceUtil;
import fm.wawa.mg.utils.WxAccessTokenKeeper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent uses it when a running instance gets a later callback.
	 */
	private IWXAPI api;

	private String tag = "";

	/**
	 * Not assigned in this class; countShare reads it to tag the statistic, and it keeps its value
	 * after finish.
	 */
	public static IShareToThird data = null;

	private static boolean isReward = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent();
		intent.getStringExtra(tag);

		// The third argument turns on the SDK's signature check; handleIntent then dispatches to
		// onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent in step with the newest callback intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Maps the result code to a toast message; cancel, denial and unknown codes just toast and
	 * finish.
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = getResources().getString(R.string.errcode_success);
			EventBus.getDefault().post(MessageNotify.SHARED_WX_FINISH);

			// Runs before the login check, so login successes are counted too.
			countShare();

			// Login responses return without a toast or finish. The activity stays open until the
			// token and profile chain ends, in lanuchMain or in a failure that finishes it.
			if (resp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) resp).code;
				getWeixinToken(code);

				return;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = getResources().getString(R.string.errcode_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = getResources().getString(R.string.errcode_deny);
			break;
		default:
			result = getResources().getString(R.string.errcode_unknown);
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Type codes per class are YueRenBean 0, OneSpeakingBean 1, Album 2, MeetBean 3 and Track 6. A
	 * null value or any other type sends nothing.
	 */
	private void countShare() {
		if (data != null)
			if (data instanceof YueRenBean)
				WaStatInterface.countSharedOut("0", ((YueRenBean) data).getId());
			else if (data instanceof MeetBean)
				WaStatInterface.countSharedOut("3", ((MeetBean) data).getUid());
			else if (data instanceof Album) {
				WaStatInterface.countSharedOut("2",
						String.valueOf(((Album) data).getMid()));
			} else if (data instanceof OneSpeakingBean) {
				WaStatInterface.countSharedOut("1",
						String.valueOf(((OneSpeakingBean) data).getId()));
			} else if (data instanceof Track) {
				WaStatInterface.countSharedOut("6", ((Track) data).id());
			}
	}

	/**
	 * Uses the authorization_code grant; the token is stored before the profile fetch uses it, and
	 * errors are logged before the activity closes.
	 */
	private void getWeixinToken(String code) {
		HttpUtils.getWeiXinToken("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, "authorization_code", new ICallBack<WXAccessToken>() {

			@Override
			public void onResult(WXAccessToken result) {
				WxAccessTokenKeeper.writeAccessToken(WXEntryActivity.this,
						result);

				getWeixiUserinfo(result);

			}

			@Override
			public void onError(Throwable err) {
				LogUtis.log(err.getMessage());
				finish();
			}
		});
	}

	/**
	 * Status 1 means the user is registered or logged in; any other status toasts the server
	 * message. Every path, a null result included, ends in finish.
	 */
	private ICallBack<UserInfo> mCallBack = new ICallBack<UserInfo>() {

		@Override
		public void onResult(UserInfo result) {
			if (result != null) {
				if (result.getStatus() == 1) {
					SharePreferenceUtil.saveUserInfo(result, MgApplication.getInstance());
					
					SharePreferenceUtil.saveOAuth(WXEntryActivity.this, result);
					
					EventBus.getDefault().post(MessageNotify.SHOUQUAN_LOGIN_SUCCESS);
					
					lanuchMain(WXEntryActivity.this);

				} else {
					Toast.makeText(WXEntryActivity.this, result.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
			finish();
		}

		@Override
		public void onError(Throwable err) {
			LogUtis.showTast(WXEntryActivity.this, "登录错误，请重试");
			finish();
		}
	};

	/**
	 * Only finishes the activity; no other screen is started.
	 */
	private static void lanuchMain(Activity activity) {
		activity.finish();
	}

	private void getWeixiUserinfo(WXAccessToken token) {
		HttpUtils.getWeixinUserinfo(token.getAccess_token(),
				token.getOpenid(), new ICallBack<WeixinUser>() {

					@Override
					public void onResult(WeixinUser result) {
						// Errcode 0 means the profile came back. Any other value ends the login
						// here with no message shown.
						if (result.getErrcode() == 0) {
							DeviceUuidFactory uuidFactory = new DeviceUuidFactory(
									WXEntryActivity.this);
							String userClient = uuidFactory.getDeviceUuid()
									.toString();
							String appversion = CurrentVersion
									.getVerName(WXEntryActivity.this);// 获取版本号
							// With version 1.2, model M, SDK 19 and release 4.4, the client string
							// becomes '1.2';ProductModel: M,19,4.4;
							appversion = "'" + appversion + "'";
							String sdk = Build.VERSION.SDK;
							String sdkModel = Build.MODEL + "," + sdk + ","
									+ Build.VERSION.RELEASE;
							String product_model = "ProductModel: " + sdkModel;

							// Sex code 1 sends the male label, and every other value sends the
							// female one.
							HttpUtils.regAndLogin(result.getNickname(),
									result.getOpenid(), result.getUnionid(),
									result.getSex() == 1 ? "男" : "女", userClient,
									result.getCity(), appversion + ";"
											+ product_model + ";",
									result.getHeadimgurl(), mCallBack);
						} else {
							finish();
						}
					}

					@Override
					public void onError(Throwable err) {
						LogUtis.showTast(WXEntryActivity.this, "数据发送失败");
						finish();
					}
				});
	}
}
