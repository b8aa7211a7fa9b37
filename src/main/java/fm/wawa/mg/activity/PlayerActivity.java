/*
 * Holds three page fragments in a fixed array, and the pager adapter serves them by index, so
 * index 1 is always the player page. An offscreen limit of 2 keeps all three pages created while
 * the user swipes. The playlist button opens a dialog over the engine's live playlist object.
 * Choosing a row selects that index, hands the same list back to the engine and starts playback.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.dialog.PlayListDialog;
import fm.wawa.mg.media.PlayerEngine;

/**
 * The player: the notice page, the player page and the advert page in a pager, opening on the
 * player page, with the play, next and playlist buttons below.
 */
public class PlayerActivity extends BaseActivity {

	private static final String NOTICE_URL = "http://music.example/webview/yuyin_notice.html?id=";
	private static final String ADVERT_URL = "http://music.example/webview/yuyin_advert.html?id=";

	private Fragment[] mPages;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, PlayerActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		// The middle page gets an empty address; only the two outer pages load one.
		mPages = new Fragment[] { PlayerFragment.newInstance(NOTICE_URL),
				PlayerMiddleFragment.newInstance(""), PlayerFragment.newInstance(ADVERT_URL) };
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int pos) {
				return mPages[pos];
			}

			@Override
			public int getCount() {
				return mPages.length;
			}
		});
		// This is set after the adapter, so index 1 exists. It is also set before the listener is
		// attached, so opening on the player page is not counted as a turn.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The web pages count how often they are turned to.
				if (mPages[position] instanceof PlayerFragment) {
					((PlayerFragment) mPages[position]).statPageSelected(position);
				}
			}
		});
		findViewById(R.id.playList).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playList:
			// The dialog works on the engine's own playlist object, so a selection made here
			// changes the list the engine plays.
			final PlayerEngine engine = MgApplication.getInstance().getPlayerEngineInterface();
			final Playlist playlist = engine.getPlaylist();
			new PlayListDialog(this, playlist, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					playlist.select(position);
					// After select changes the index, the engine is given the same list again so
					// it picks up the new selection before play.
					engine.openPlaylist(playlist);
					engine.play();
				}
			}).show();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
