/*
 * Enum with the single constant EForward; no other direction is declared.
 */
package fm.wawa.mg.utils;

/** 按住按钮时的快进方向 */
public enum SeekToMode {
	EForward
}
