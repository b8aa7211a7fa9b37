/*
 * Holds one desc string; it has no setter, so it is filled by deserialisation.
 */
package fm.wawa.mg.beam;

/**
 * The answer of the ring service start.
 */
public class MiGuInitBean {

	private String desc;

	public String getDesc() {
		return desc;
	}
}
