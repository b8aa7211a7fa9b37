/*
 * Unrelated static helpers with no shared state, used by pages, web views and network code. The
 * two createPlayList overloads chain: the three-argument one builds through the one-argument one,
 * then sets the type and the selection. displayImage goes through the shared ImageLoader, which
 * the library requires to be configured before use.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Util {

	public static void displayImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * For a web view's shouldOverrideUrlLoading: a link to another host than the shown page's
	 * opens outside the app, away from the page's javaObject bridge, and gives true.
	 */
	public static boolean openOffSite(WebView view, String url) {
		Uri link = Uri.parse(url);
		// A link with no host, such as a relative one, stays in the web view. If the view has no
		// URL yet, String.valueOf gives "null", which parses with no host, so every link that has
		// a host opens outside.
		if (link.getHost() == null || link.getHost().equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
			return false;
		}
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, link));
		return true;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect; compressing comes before any recycle
		// because a recycled bitmap can no longer be drawn from.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static Playlist createPlayList(List<Track> tracks) {
		Playlist playlist = new Playlist();
		for (Track track : tracks) {
			playlist.addTrack(track, null);
		}
		return playlist;
	}

	/**
	 * A playlist of the tracks with the track of the given id selected.
	 */
	public static Playlist createPlayList(List<Track> tracks, int trackId, Playlist.PlayListType type) {
		Playlist playlist = createPlayList(tracks);
		playlist.setType(type);
		// Every matching index is passed to select in list order; with no match select is never
		// called.
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getId() == trackId) {
				playlist.select(i);
			}
		}
		return playlist;
	}

	/**
	 * 音乐人的全部歌曲
	 */
	public static void getPlayListByUid(Context context, int uid, HttpUtils.BaseHttpResponseHandler<List<Track>> handler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// The anonymous TypeToken subclass keeps the generic List<Track> type past erasure, so the
		// answer can be parsed into tracks.
		HttpUtils.get(context, HttpUtils.HOST + "Musician/tracks", params, handler, new TypeToken<List<Track>>() {
		}.getType());
	}

	/**
	 * MD5 (hex) of the parameters sorted by name as key=value joined by &amp;.
	 */
	public static String createSign(Map<String, String> map) {
		StringBuilder text = new StringBuilder();
		// TreeMap orders keys by String order, so {b=2, a=1} becomes "a=1&b=2" whatever the input
		// map's order; keys and values go in as they are, without URL encoding.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			// Signum 1 reads the digest as a positive number; %032x pads with leading zeros, so
			// the result is always 32 lowercase hex digits, even when the first digest byte is 0.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
