/*
 * Holds only the switch value. toString prints it as RingSwitchBean [on=N].
 */
package fm.wawa.mg.beam;

/**
 * The ring switch: 0 hides the ring entry, 1 shows it, 2 shows it for tracks with a cmcc_mid.
 */
public class RingSwitchBean {

	private int on;

	public int getOn() {
		return on;
	}

	@Override
	public String toString() {
		return "RingSwitchBean [on=" + on + "]";
	}
}
