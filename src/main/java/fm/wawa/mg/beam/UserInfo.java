/*
 * A getter-only bean with no setters. Read getStatus first, because getUid is meaningful only in
 * an accepted answer.
 */
package fm.wawa.mg.beam;

/**
 * The answer of a register or login: status 1 is accepted, with the account.
 */
public class UserInfo {

	private int status;

	private String message;

	private String uid;

	private String nickname;

	private String headimgurl;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getUid() {
		return uid;
	}
}
