/*
 * Fetches a URL into a named file under wwMg on external storage and blocks until it is done. The
 * bytes go to a ".part" file, which is renamed to the final name only after the copy ends.
 */
package fm.wawa.mg.download;

import fm.wawa.mg.utils.FileUtils;
import fm.wawa.mg.utils.LogUtis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a ring file into FileUtils.SDPath + "wwMg/", on the caller's thread.
 */
public class DownloadMiGuMusic {

	/** @return 1 when downloaded, 0 when the file is already there, -1 when it failed */
	public int downFile(String url, String fileName) {
		File file = new File(FileUtils.SDPath + "wwMg/" + fileName);
		// Any existing file counts as done, and its size is not checked.
		if (file.exists()) {
			return 0;
		}
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openConnection().getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return part.renameTo(file) ? 1 : -1;
		} catch (IOException e) {
			LogUtis.log("downFile " + url + ": " + e);
			// Drops the partial copy so that the next call starts over.
			part.delete();
			return -1;
		}
	}
}
