// Stand-in for the WeChat SDK. Its IWXAPI answers each request the way WeChat does: it starts the
// app's <package>.wxapi.WXEntryActivity (share, login) or .wxapi.WXPayEntryActivity (pay) with the
// answer as a Serializable extra, which handleIntent reads back for the handler. A share with a
// message is OK, without one it fails; a login gets a code made here; a pay is unpaid
// (ERR_USER_CANCEL) unless a test has just called setPayAnswer(true).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
	private static final String EXTRA_RESP = "wxapi_resp";
	private static boolean sPaid = false;

	/** Tests only: whether the next pay is answered as paid; the pays after it are unpaid again. */
	public static void setPayAnswer(boolean paid) {
		sPaid = paid;
	}

	/**
	 * checkSignature is ignored here, though the SDK uses it to check WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mAppId;

			@Override
			public boolean registerApp(String id) {
				mAppId = id;
				return id != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (mAppId == null || req == null)
					return false;
				BaseResp resp;
				String entry = ".wxapi.WXEntryActivity";
				if (req instanceof PayReq) {
					resp = new PayResp();
					resp.errCode = sPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
					sPaid = false;
					entry = ".wxapi.WXPayEntryActivity";
				} else if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = UUID.randomUUID().toString().replace("-", "");
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
					resp.errCode = ((SendMessageToWX.Req) req).message != null
							? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED;
				}
				String pkg = context.getPackageName();
				context.startActivity(new Intent().setComponent(new ComponentName(pkg, pkg + entry))
						.putExtra(EXTRA_RESP, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Object resp = intent == null ? null : intent.getSerializableExtra(EXTRA_RESP);
				if (!(resp instanceof BaseResp))
					return false;
				handler.onResp((BaseResp) resp);
				return true;
			}
		};
	}
}
