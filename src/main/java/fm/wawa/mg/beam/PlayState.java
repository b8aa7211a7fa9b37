/*
 * Three playback states; declaration order fixes each ordinal, so PLAY is 0.
 */
package fm.wawa.mg.beam;

public enum PlayState {
	PLAY, PAUSE, STOP
}
