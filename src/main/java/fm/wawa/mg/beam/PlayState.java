package fm.wawa.mg.beam;

public enum PlayState {
	PLAY, PAUSE, STOP, SHARE_OUT_WX_FINISH
}
