/*
 * A read-only serialisable bean: the fields have no setters or constructor, so they are set by a
 * deserialiser or not at all. The counts are kept as strings, while number is an int.
 */
package fm.wawa.mg.beam;

import java.io.Serializable;

/**
 * An article (乐文) of a column, as the server lists it.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int number;

	private String title;

	private String description;

	private String view_count;

	private String play_count;

	private String uid;

	public String getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getView_count() {
		return view_count;
	}

	public String getPlay_count() {
		return play_count;
	}

	public String getUid() {
		return uid;
	}
}
