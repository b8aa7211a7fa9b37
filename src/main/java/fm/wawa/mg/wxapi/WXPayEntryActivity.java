/*
 * Receives WeChat's answer to a payment. The SDK reads the starting intent and calls onResp, which
 * posts REWARD_FINISH on the default EventBus when the payment succeeded and shows a toast
 * otherwise, then closes the screen either way. Requests that WeChat sends through onReq are
 * ignored.
 */
package fm.wawa.mg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;

/**
 * WeChat hands the answer of a reward payment here; a paid answer finishes the reward.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance is reused for a new answer.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			EventBus.getDefault().post(MessageNotify.REWARD_FINISH);
		} else {
			LogUtis.showTast(this, "支付未完成");
		}
		finish();
	}
}
