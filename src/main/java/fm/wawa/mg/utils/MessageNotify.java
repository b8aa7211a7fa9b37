/*
 * Events posted on EventBus, and the player engine posts TRACK_CHANGE whenever it opens a track.
 */
package fm.wawa.mg.utils;

public enum MessageNotify {
	TRACK_CHANGE, REWARD_FINISH, SHARED_WX_FINISH, SHOUQUAN_LOGIN_SUCCESS
}
