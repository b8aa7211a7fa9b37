/*
 * A getter-only pair holding the access token and the openid, both as strings.
 */
package fm.wawa.mg.beam;

/**
 * The WeChat OAuth token of a login.
 */
public class WXAccessToken {

	private String access_token;

	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
