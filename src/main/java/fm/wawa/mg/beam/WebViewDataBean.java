/*
 * Only the tag can be read here, and it has no setter.
 */
package fm.wawa.mg.beam;

/**
 * What a web page hands over: tag 0 is a musician, 1 an article, 2 a notice.
 */
public class WebViewDataBean {

	private int tag;

	public int getTag() {
		return tag;
	}
}
