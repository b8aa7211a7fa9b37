/*
 * A getter-only bean filled by deserialisation. Int fields start at 0, so an answer without
 * errcode reads as a profile and one without sex reads as not male.
 */
package fm.wawa.mg.beam;

/**
 * The WeChat profile of a login; errcode 0 is a profile, sex 1 is male.
 */
public class WeixinUser {

	private int errcode;

	private int sex;

	private String nickname;

	private String openid;

	private String unionid;

	private String city;

	private String headimgurl;

	public int getErrcode() {
		return errcode;
	}

	public int getSex() {
		return sex;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getCity() {
		return city;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
