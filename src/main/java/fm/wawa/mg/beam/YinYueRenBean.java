/*
 * A getter-only share bean: each contract method returns the field of the same name. id() and
 * getId() both return id, and nothing in this class sets any field.
 */
package fm.wawa.mg.beam;

/**
 * The musician page (音乐人) a web page hands over for sharing.
 */
public class YinYueRenBean extends IShareToThird {

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private String content;

	private String url;

	private String cover;

	public String getId() {
		return id;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String cover() {
		return cover;
	}

	@Override
	public String url() {
		return url;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public String id() {
		return id;
	}
}
