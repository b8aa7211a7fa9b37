/*
 * An immutable value of two ints and two strings. Because it is both Parcelable and Serializable,
 * it can go in an intent extra or be written with Java serialisation.
 */
package fm.wawa.mg.beam;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A push message: handed to MainActivity as the "push" extra, posted on EventBus and kept by
 * PushMessageManager in its backup file.
 */
public class PushMsg implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private int type;

	private int category;

	private String id;

	private String url;

	public PushMsg(int type, int category, String id, String url) {
		this.type = type;
		this.category = category;
		this.id = id;
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public int getCategory() {
		return category;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (type, category, id, url) must match the read order in createFromParcel,
		// or the fields come back swapped.
		dest.writeInt(type);
		dest.writeInt(category);
		dest.writeString(id);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<PushMsg> CREATOR = new Parcelable.Creator<PushMsg>() {
		@Override
		public PushMsg createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the write order
			// exactly.
			return new PushMsg(in.readInt(), in.readInt(), in.readString(), in.readString());
		}

		@Override
		public PushMsg[] newArray(int size) {
			return new PushMsg[size];
		}
	};

	@Override
	public String toString() {
		return "PushMsg [type=" + type + ", category=" + category + ", id=" + id + ", url=" + url + "]";
	}
}
