/*
 * Shows a playlist's tracks in a full-width dialog anchored to the bottom of the screen. Its
 * header shows the playlist's title, track count and listen count, and a title-bar button cycles
 * the player's playback mode. The constructor only stores the playlist and the item-click
 * listener. onCreate then sizes the window, binds the views, fills the list and header, and sets
 * the mode icon. The playback mode is read from and written to the application's shared player
 * engine, so a change made here applies outside the dialog too.
 */
package fm.wawa.mg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.adapter.PlayListAdapter;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayListDialog extends Dialog{
	private TextView playlistName, trackCount, trackListenCount;
	private Playlist mPlaylist;
	private Context mContext;
	private ListView mListView;
	private PlayListAdapter mTracksAdapter;
	private AdapterView.OnItemClickListener mClickListener;
	private ImageView mUserImage;//专辑（歌单）封面

	private ImageView mPlayMode;
	// 播放引擎
	private PlayerEngine getPlayerEngine() {
		return MgApplication.getInstance().getPlayerEngineInterface();
	}
	
    /**
     * orderlistener is handed unchanged to the list view in initData, so a tap on a track is
     * handled entirely by the caller's listener.
     */
    public PlayListDialog(Context context, Playlist playlist, AdapterView.OnItemClickListener orderlistener) {
        super(context, R.style.ShareDialog);
        mContext = context;
        mPlaylist = playlist;
        mClickListener = orderlistener;
        getWindow().setWindowAnimations(R.style.dialogWindowAnim2);//动画样式
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_dialog);
        init();
        // initViews must run before initData and initPlayMode, because both use the view fields it
        // assigns and would hit null references otherwise.
        initViews();
        initData();
        initPlayMode();
    }
    private void initData() {
    	// The adapter gets a new list copied out of the playlist entries, so entries added to the
    	// playlist after the dialog opens do not appear in it.
    	List<Track> data = getTracks(mPlaylist);
		mTracksAdapter = new PlayListAdapter(getContext(), data);
		mListView.setAdapter(mTracksAdapter);
		mListView.setOnItemClickListener(mClickListener);
		
		mUserImage = (ImageView) findViewById(R.id.image);
		mUserImage.setOnClickListener(clickListener);
		
		// With a type name, the title is "type | name", for example type "A" and name "B" give "A
		// | B". One specific type literal uses the meet name in place of the name, and without a
		// type name the playlist-name getter is shown.
		if(!StringUtils.isEmpty(mPlaylist.getTypeName())){
			if(mPlaylist.getTypeName().equals("遇见")) {
				playlistName.setText(mPlaylist.getTypeName()+" | "+mPlaylist.getMeetName());
			} else {
				playlistName.setText(mPlaylist.getTypeName()+" | "+mPlaylist.getName());
			}
		} else {
			playlistName.setText(mPlaylist.getPlayListName());
		}
		// The listen-count line is hidden for one specific playlist name. A later setText does not
		// make a GONE view visible again, so that hiding holds even when counts exist.
		if ("离线".equals(mPlaylist.getName())) {
			trackListenCount.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(mPlaylist.getListenCount())){
			trackListenCount.setText(mPlaylist.getListenCount());
		}
		// The play count is set after the listen count, so when both are present the play count,
		// with its suffix, is the text shown.
		if(!StringUtils.isEmpty(mPlaylist.getPlayCount())){
			trackListenCount.setText(mPlaylist.getPlayCount()+"人听过");
		}
		if(StringUtils.isEmpty(mPlaylist.getListenCount()) && StringUtils.isEmpty(mPlaylist.getPlayCount())){
			trackListenCount.setVisibility(View.GONE);
		}
		trackCount.setText(mPlaylist.getTrackCount());
    }
    
	 private void initViews() {

			mListView = (ListView) findViewById(R.id.listView);
			playlistName = (TextView) findViewById(R.id.playlistName);
			trackCount = (TextView) findViewById(R.id.trackCount);
			trackListenCount = (TextView) findViewById(R.id.trackListenCount);
			
			mPlayMode = (ImageView) findViewById(R.id.titleRightImg);

			findViewById(R.id.title_back).setOnClickListener(clickListener);
			findViewById(R.id.titleRightImg).setOnClickListener(clickListener);
			findViewById(R.id.linearLayout1).setOnClickListener(clickListener);

		}
	 
	 private void init(){
		 // setParams sizes the window to screen height minus the status bar. The width is then
		 // replaced by FILL_PARENT and gravity is set to bottom, and onWindowAttributesChanged
		 // applies the changed attributes.
		 ViewGroup.LayoutParams lay = getWindow().getAttributes();
		 setParams(lay);
		 Window w = getWindow();
	     WindowManager.LayoutParams lp = w.getAttributes();
	     lp.x = 0;
	     lp.y =-1000;

	     lp.width =WindowManager.LayoutParams.FILL_PARENT;
	     lp.gravity = Gravity.BOTTOM;
	     onWindowAttributesChanged(lp);
	 }

	 /**
	  * Cycles NORMAL to SHUFFLE to SINGLE_REPEAT and back to NORMAL, updating the icon and showing
	  * a toast at each step. REPEAT stays as it is, and SHUFFLE_AND_REPEAT becomes REPEAT with no
	  * icon change or toast.
	  */
	 protected void changePlayMode() {
			Playlist.PlaylistPlaybackMode mode = getPlayerEngine().getPlaybackMode();
			switch (mode) {

			case NORMAL:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.SHUFFLE);
				mPlayMode.setImageResource(R.drawable.player_mode_random);
				LogUtis.showTast(getContext(), "随机播放");
				break;
				
			case SHUFFLE:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.SINGLE_REPEAT);
				mPlayMode.setImageResource(R.drawable.player_mode_cycle);
				LogUtis.showTast(getContext(), "单曲播放");
				break;
				
			case SINGLE_REPEAT:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
				mPlayMode.setImageResource(R.drawable.player_mode_order);
				LogUtis.showTast(getContext(), "顺序播放");
				break;
				
			case REPEAT:
				
				break;
				
			case SHUFFLE_AND_REPEAT:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
				break;
				
			}
			
		}
	 
	 	/**
	 	 * The height excludes the area above the visible frame. For example, a 1920-pixel-tall
	 	 * display with rect.top of 72 gives a height of 1848.
	 	 */
	 	private void setParams(ViewGroup.LayoutParams lay) {
			DisplayMetrics dm = new DisplayMetrics(); 
	        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        Rect rect = new Rect();
	        View view = getWindow().getDecorView();
	        view.getWindowVisibleDisplayFrame(rect);
	        lay.height = dm.heightPixels-rect.top;
	        lay.width = dm.widthPixels;
		}
	 
	 /**
	  * Only the three modes that changePlayMode cycles through set an icon; the two repeat modes
	  * keep the layout's default image.
	  */
	 private void initPlayMode() {
			Playlist.PlaylistPlaybackMode mode = getPlayerEngine().getPlaybackMode();
			switch (mode) {

			case NORMAL:
				mPlayMode.setImageResource(R.drawable.player_mode_order);
				break;
				
			case SHUFFLE:
				mPlayMode.setImageResource(R.drawable.player_mode_random);
				break;
				
			case SINGLE_REPEAT:
				mPlayMode.setImageResource(R.drawable.player_mode_cycle);
				break;
				
			case REPEAT:
				break;
				
			case SHUFFLE_AND_REPEAT:
				break;
				
			}
			
		}
	 
	 // listener
	 private View.OnClickListener clickListener = new View.OnClickListener() {

		// The back button and linearLayout1 both just dismiss the dialog, and the title-bar image
		// cycles the mode; clicks from any other view are ignored.
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.title_back:
				
				PlayListDialog.this.dismiss();
				
				break;
			case R.id.linearLayout1:
				
				PlayListDialog.this.dismiss();
				
				break;
				
			case R.id.titleRightImg:
				
				changePlayMode();
				
				break;

			default:
				break;
			}
			
		}
	};

	/**
	 * Reads playlist.size() entries from getAllTracks, so the array must hold at least that many
	 * entries. An empty playlist gives an empty list.
	 */
	private List<Track> getTracks(Playlist playlist) {

		int size = playlist.size();
		List<Track> tracks = new ArrayList<Track>();
		PlaylistEntry[] entries = playlist.getAllTracks();
		for(int i=0; i<size; i++){
			tracks.add(entries[i].getTrack());
		}
		return tracks;
	}

}
