/*
 * Despite the interface-like name this is an abstract class. Being Serializable lets a share
 * subject go into an intent extra or bundle.
 */
package fm.wawa.mg.beam;

import java.io.Serializable;

/**
 * Content that can be shared to a third party: each bean returns its own fields.
 */
public abstract class IShareToThird implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getContent();

	public abstract String cover();

	public abstract String url();

	public abstract String title();

	public abstract String id();
}
