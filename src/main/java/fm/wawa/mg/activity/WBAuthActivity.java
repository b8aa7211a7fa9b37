/*
 * Has no view of its own. Authorisation starts at creation; on completion the token is stored and
 * the user is forwarded to sharing. Whatever extras this activity's intent carried are passed on,
 * so the share screen receives the caller's content.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;

import fm.wawa.mg.utils.AccessTokenKeeper;

/**
 * Authorises with Weibo, keeps the token, then hands every extra it was given on to
 * WBShareActivity.
 */
public class WBAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new WeiboAuth().authorize(new WeiboAuth.WeiboAuthListener() {
			@Override
			public void onComplete(Oauth2AccessToken token) {
				AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, token);
				Intent intent = new Intent(WBAuthActivity.this, WBShareActivity.class);
				// putExtras with an Intent copies all extras of the intent that started this
				// activity.
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
		});
	}
}
