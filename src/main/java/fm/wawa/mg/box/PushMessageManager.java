/*
 * Keeps one process-wide stack of PushMsg items and preserves it across restarts by serializing it
 * to a backup file on external storage. getInstance creates the single instance lazily, and the
 * constructor calls load at once, so the first access reads whatever saveData last wrote. Callers
 * push items with add and use the has* methods to ask whether any item matches a category and type
 * pair. The clean* methods remove matching items, and every one of these methods scans the same
 * mData stack. Nothing is written back until saveData is called, so changes made after the last
 * save are lost if the process ends.
 */
package fm.wawa.mg.box;

import android.os.Environment;
import android.util.Log;

import fm.wawa.mg.beam.PushMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Stack;

public class PushMessageManager {

	private static PushMessageManager instance;

	/**
	 * Shared by every query and clean method; load replaces this whole reference with the stack
	 * read from disk rather than copying into it.
	 */
	private Stack<PushMsg> mData = new Stack<PushMsg>();
	/**
	 * backup file on external storage
	 */
	private String PATH = Environment.getExternalStorageDirectory().toString()
			+ File.separator + "MessageBackup" + File.separator
			+ "backup.txt";

	private PushMessageManager() {
		this.load();
		Log.i("mainactivity", "path:" + PATH);
	}

	public static PushMessageManager getInstance() {
		// Locking on the class object stops two threads from both seeing null and each building an
		// instance, which would read the backup twice.
		synchronized (PushMessageManager.class) {
			if (instance == null) {
				instance = new PushMessageManager();
			}
		}
		return instance;
	}

	public void add(PushMsg item) {
		mData.push(item);
	}

	/**
	 * Removes the most recently added item; Stack.pop throws EmptyStackException when nothing is
	 * stored, so callers should check hasNew first.
	 */
	public void pop() {
		mData.pop();
	}

	public boolean hasFocus() {
		for (PushMsg item : mData) {
			if (item.getCategory() == 1 && item.getType() == 4)
				return true;
		}
		return false;
	}

	public boolean hasNewShare() {
		for (PushMsg item : mData) {
			if (item.getCategory() == 1 && item.getType() == 5)
				return true;
		}
		return false;
	}

	public boolean hasNewPraise() {
		for (PushMsg item : mData) {
			if (item.getCategory() == 1 && item.getType() == 3)
				return true;
		}
		return false;
	}

	public boolean hasNewComment() {
		for (PushMsg item : mData) {
			if (item.getCategory() == 1 && item.getType() == 2)
				return true;
		}
		return false;
	}

	public boolean hasNewMessage() {
		for (PushMsg item : mData) {
			if (item.getCategory() == 0 && item.getType() == 0)
				return true;
		}
		return false;
	}

	public boolean hasNewMagazine() {
		for (PushMsg item : mData) {
			if (item.getCategory() == 0 && item.getType() == 1)
				return true;
		}
		return false;
	}

	/**
	 * True for any stored item at all, whatever its category and type.
	 */
	public boolean hasNew() {
		return mData.size() > 0;
	}

	public void cleanMessage() {
		// Removal goes through the iterator because calling mData.remove inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<PushMsg> it = mData.iterator();
		while (it.hasNext()) {
			PushMsg item = it.next();
			if (item.getCategory() == 0 && item.getType() == 0) {
				it.remove();
			}
		}
	}

	public void cleanNotice() {
		Iterator<PushMsg> it = mData.iterator();
		while (it.hasNext()) {
			PushMsg item = it.next();
			int category = item.getCategory();
			int type = item.getType();
			// Uses the same test as hasAvatarShowRedCircle, so that method returns false once this
			// has run. Items with type 1 or 5, or with a category other than 0 and 1, are kept:
			// category 1 type 5 survives, while category 1 type 3 is removed.
			if (((category == 0 || category == 1) && (type == 0 || type == 2
					|| type == 3 || type == 4))) {
				it.remove();
			}
		}
	}

	public boolean hasAvatarShowRedCircle() {
		for (PushMsg item : mData) {
			int category = item.getCategory();
			int type = item.getType();
			if (((category == 0 || category == 1) && (type == 0 || type == 2
					|| type == 3 || type == 4))) {
				return true;
			}
		}
		return false;
	}

	public void cleanShare() {
		Iterator<PushMsg> it = mData.iterator();
		while (it.hasNext()) {
			PushMsg item = it.next();
			if (item.getCategory() == 1 && item.getType() == 5) {
				it.remove();
			}
		}
	}

	/**
	 * Overwrites the backup with the whole current stack, creating the directory and file first if
	 * needed; I/O failures propagate to the caller.
	 */
	public void saveData() throws IOException {

		File file = new File(PATH);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file.toString());
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mData);
			// Closing the object stream also closes fos; the finally closes fos again so the file
			// handle is released even when writeObject throws.
			os.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * Reads the backup written by saveData and replaces mData only if every check passes. A
	 * missing file, a corrupt stream or an unexpected class all land in the catch and leave the
	 * stack as it was.
	 */
	public void load() {
		ObjectInputStream is = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(PATH);
			is = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only classes accepted by isBackupClass may be resolved during
					// deserialization; any other class aborts the read before its object is
					// created.
					if (!isBackupClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in backup");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are never accepted in the backup.
					throw new InvalidClassException("proxy",
							"unexpected class in backup");
				}
			};
			Object data = is.readObject();
			// The root must be a Stack and each element a PushMsg or null, which is what makes the
			// unchecked cast below hold.
			if (!(data instanceof Stack)) {
				throw new InvalidClassException("unexpected backup content");
			}
			for (Object item : (Stack<?>) data) {
				if (item != null && !(item instanceof PushMsg)) {
					throw new InvalidClassException("unexpected backup content");
				}
			}
			mData = (Stack<PushMsg>) data;
			Log.i("mainactivity", "pushdata:" + mData);
		} catch (Exception e) {
			// no backup yet or unreadable: keep the current data
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Accepts a class name in java.lang (but not java.lang.reflect), java.util or fm.wawa.mg.
	 * Array names are unwrapped first: "[Ljava.lang.String;" has one '[' followed by 'L' and
	 * becomes "java.lang.String", which passes. "[I", or any array whose element type is
	 * primitive, returns true with no package check.
	 */
	private static boolean isBackupClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (i >= name.length() || name.charAt(i) != 'L') {
				return true;
			}
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect.")
				|| name.startsWith("java.util.")
				|| name.startsWith("fm.wawa.mg.");
	}

}
