/*
 * Shows one meet entry's playlist: a header with title, track count, play count, cover, owner
 * avatar, name and gender icon, plus a track list, share buttons and a config-driven image.
 * onCreate reads the MeetBean from the arguments and registers for PlayState events. onCreateView
 * then builds the views and fills them from that bean, wrapping its tracks in an Album. Both the
 * play button and track taps hand that album to the shared player engine through createPlayList.
 * Player state events come back through onEvent, which refreshes the play button's selected state
 * on the main thread, and tapping the avatar opens a full-screen profile popup.
 */
package fm.wawa.mg.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.adapter.TracksAdapter;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.ACache;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MyShareContentUtils;
import fm.wawa.mg.utils.NetWorkHelper;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.BoundScollerView;
import fm.wawa.mg.widget.CircularImage;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetFragment extends Fragment implements View.OnClickListener {
	private BoundScollerView mScrollerView;
	private ListView songItem;
	private ImageView headImg;
	private TextView mainTitle, magazineNum, magazineName, meetNickName;
	private CircularImage circleImage;
	private ImageView magazinePlay;
	private LinearLayout meetShareFriends, meetShareWB, meetShareWX, meetShareQQ;
	/**
	 * Built by initData from the meet's tracks and ids, then shared by the play button, the track
	 * listener and checkPlayStatus, whose uid comparison decides whether this page is the one
	 * playing.
	 */
	private Album mAlbum = null;

	private MeetBean mMeet;
	private static boolean flag = false;
	/**
	 * Rebuilt on each play request in createPlayList and handed to the player engine; the fragment
	 * never reads it back.
	 */
	private Playlist mPlaylist;
	private TracksAdapter tracksAdapter;

    private ImageView ivCopyWriter;

	/**
	 * Every playback call goes through the application-wide engine, so all pages share one player
	 * and one current playlist.
	 */
	private PlayerEngine getPlayerEngine() {
		return MgApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * The bean travels serialized in the arguments under "data" so onCreate can read it back;
	 * onCreate runs before onCreateView, which is why initView can rely on mMeet.
	 */
	public static MeetFragment getInstance(MeetBean meet) {
		MeetFragment mf = new MeetFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", meet);
		mf.setArguments(bundle);
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.meet_item_layout, null);
		initView(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, since initData uses mMeet without a null check on its
		// first access.
		mMeet = (MeetBean) getArguments().getSerializable("data");
        // Paired with the unregister call in onDestroy; while registered, every PlayState post
        // reaches onEvent.
        registerEvent();
	}

    private void registerEvent() {
        EventBus.getDefault().register(this, "onEvent", PlayState.class);
    }

    /**
     * PAUSE, PLAY and STOP each schedule checkPlayStatus on the main looper, because it changes
     * views and the event may be delivered on another thread; any other state is ignored.
     */
    public void onEvent(final PlayState notify) {
        switch (notify) {
            case PAUSE:
            case PLAY:
            case STOP:
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPlayStatus();
                    }
                });
                break;
        }
    }

	/**
	 * Looks up entry "1003" in the cached "appconfig" data and shows its "image" field in
	 * ivCopyWriter. With no cached entry the view is left as inflated; a missing field throws
	 * JSONException, which is only printed.
	 */
	private void setAppCopyWriter() {
		JSONObject asJSONObject = ACache.get(getActivity(), "appconfig").getAsJSONObject("1003");
		if (asJSONObject == null) {
			return;
		}
		try {
			Util.displayImage(ivCopyWriter, asJSONObject.getString("image"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header layout is inflated on its own and added to the list as a non-selectable header,
	 * so it scrolls with the tracks and takes list position 0. All views must be bound before
	 * initData fills them.
	 */
	private void initView(View view) {
		LayoutInflater lif = LayoutInflater.from(getActivity());
		View headView = lif.inflate(R.layout.meet_headview_layout, null);
		headImg = (ImageView) headView.findViewById(R.id.meetHeadImg);
		mainTitle = (TextView) headView.findViewById(R.id.meetTitle);
		circleImage = (CircularImage) headView.findViewById(R.id.meetCircleImg);
		magazinePlay = (ImageView) headView.findViewById(R.id.meetPlayBtn);
		magazineNum = (TextView) headView.findViewById(R.id.meetPublishNum);
		magazineName = (TextView) headView.findViewById(R.id.meetListenerNum);
		meetNickName = (TextView) headView.findViewById(R.id.meetNickName);
		meetShareFriends = (LinearLayout) view.findViewById(R.id.meetShareFriends);
		meetShareQQ = (LinearLayout) view.findViewById(R.id.meetShareQQ);
		meetShareWB = (LinearLayout) view.findViewById(R.id.meetShareWB);
		meetShareWX = (LinearLayout) view.findViewById(R.id.meetShareWX);
		mScrollerView = (BoundScollerView) view.findViewById(R.id.meetscrollview);
		songItem = (ListView) view.findViewById(R.id.meetSongList);
        ivCopyWriter = (ImageView) view.findViewById(R.id.iv_copywriter);
		songItem.addHeaderView(headView, null, false);
		initData();
	}

	private void initData() {
		mainTitle.setText(mMeet.getPlaylist_name());
		// A null track list shows a count of zero instead of failing.
		if (mMeet.getTracks()==null) {
			magazineNum.setText("共0首");
		}else {
			magazineNum.setText("共" + mMeet.getTracks().size() + "首");
		}
		mAlbum = new Album();
		// The list is copied into an array because Album takes tracks as an array; with no tracks
		// the album keeps none and no adapter is set further down.
		if (mMeet.getTracks() != null && mMeet.getTracks().size() > 0) {
			Track[] t=new Track[mMeet.getTracks().size()];
			for (int i = 0; i <  mMeet.getTracks().size(); i++) {
				t[i]= mMeet.getTracks().get(i);
			}
			mAlbum.setTracks(t);
		}
		mAlbum.setMeetId(mMeet.getId());
		// Integer.parseInt throws NumberFormatException unless the play count and uid strings are
		// decimal integers, so "120" becomes 120 while an empty string stops initData here.
		mAlbum.setPlay_count(Integer.parseInt(mMeet.getPlay_count()));
		mAlbum.setUid(Integer.parseInt(mMeet.getUid()));
		mAlbum.setName(mMeet.getPlaylist_name());

		meetNickName.setText(mMeet.getUsername());
		
		//显示性别在访客名字后面
				Drawable womD = getResources().getDrawable(R.drawable.female);
				Drawable manD = getResources().getDrawable(R.drawable.male);
				// setCompoundDrawables uses the bounds already on each drawable, so each icon gets
				// its own minimum size as its box first.
				manD.setBounds(0, 0, manD.getMinimumWidth(), manD.getMinimumHeight());
				womD.setBounds(0, 0, womD.getMinimumWidth(), womD.getMinimumHeight());
				// Only the two exact gender values get an icon; any other or empty value leaves
				// the name without one.
				if (mMeet != null && !StringUtils.isEmpty(mMeet.getGenter())) {
					LogUtis.log(">>>>>>>"+mMeet.getGenter());
				  if (mMeet.getGenter().equals("男")) {
					meetNickName.setCompoundDrawables(null, null, manD, null);
				} else if (mMeet.getGenter().equals("女")) {
					meetNickName.setCompoundDrawables(null, null, womD, null);
				}
			}
		// The view bound as meetListenerNum shows the raw play count string.
		magazineName.setText(mMeet.getPlay_count() + "");
		Util.displayImage(headImg, mMeet.getPlaylist_image());
		Util.displayImage(circleImage, mMeet.getPimg());
		// Avatar taps go to onClick, which opens the profile popup.
		circleImage.setOnClickListener(this);
		if (mAlbum.getTracks() != null && mAlbum.getTracks().length > 0) {
			tracksAdapter = new TracksAdapter(getActivity(), Arrays.asList(mAlbum.getTracks()));
			songItem.setAdapter(tracksAdapter);
		}
		// The listener is attached even when there are no tracks, and it holds the same album the
		// play button uses.
		songItem.setOnItemClickListener(new TrackClickListener(mAlbum));
		magazinePlay.setOnClickListener(this);
		// One share listener type serves all four buttons and branches on the tapped view's id.
		meetShareFriends.setOnClickListener(new OnButtonClickListener());
		meetShareQQ.setOnClickListener(new OnButtonClickListener());
		meetShareWB.setOnClickListener(new OnButtonClickListener());
		meetShareWX.setOnClickListener(new OnButtonClickListener());
		setAppCopyWriter();
	}

	// 创建播放列表
	private void createPlayList(Album album, int pos) {
		// Without a network nothing is built and only a toast is shown, so the current playback is
		// left as it is.
		if (NetWorkHelper.isNetworkAvailable(getActivity())) {
			mPlaylist = new Playlist();
			mPlaylist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
			mPlaylist.setTypeName("遇见");
			mPlaylist.setMeetName(mMeet.getUsername());
			mPlaylist.setName(album.getName());
			mPlaylist.setAlbum(album);
			// Tracks come from the fragment's album field, not the album argument; both callers
			// pass that same field. A null array gives an empty playlist.
			int len=mAlbum.getTracks()==null?0:mAlbum.getTracks().length;
			for (int i = 0; i < len; i++) {// 添加到播放列表
				Track track = mAlbum.getTracks()[i];
				mPlaylist.addTrack(track, mAlbum);
			}
			// pos indexes the album's tracks: 0 from the play button, the row position minus one
			// from a track tap.
			mPlaylist.select(pos);
			// 每次点击都打开列表并播放
			getPlayerEngine().openPlaylist(mPlaylist);
			getPlayerEngine().play();
		} else {
			LogUtis.showTast(getActivity(), R.string.network_error);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks the play button selected only when the engine's playlist album has this page's uid and
	 * the engine is playing; a different or missing album clears it. With no engine playlist the
	 * button keeps its state. The adapter is refreshed in every case so track rows can redraw.
	 */
	public void checkPlayStatus() {
		Playlist pl = getPlayerEngine().getPlaylist();
		if (pl != null) {
			Album album = pl.getAlbum();
			if (album != null && mAlbum != null && mAlbum.getUid() == album.getUid()) {
				if (getPlayerEngine().isPlaying()) {
					magazinePlay.setSelected(true);
				} else {
					magazinePlay.setSelected(false);
				}
			} else {
				magazinePlay.setSelected(false);
			}
		}
		if (tracksAdapter != null) {
			tracksAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meetPlayBtn:
			// The selected state is set by checkPlayStatus, so a tap while this album plays pauses
			// it, and a tap otherwise rebuilds the playlist from the first track.
			if (magazinePlay.isSelected()) {
				getPlayerEngine().pause();
			} else {
				createPlayList(mAlbum, 0);
			}
			break;
            case R.id.meetCircleImg:
                showPopupUp();
                break;
            // Sent by the download text in the profile popup, which registers this fragment as its
            // listener.
            case R.id.popupDownLoadWawa:
				// Config entry "1000" supplies the "link_android" address, opened with an
				// ACTION_VIEW intent; with no cached entry the tap does nothing.
				JSONObject asJSONObject = ACache.get(getActivity(), "appconfig").getAsJSONObject("1000");
                if (asJSONObject == null) {
                    break;
                }
                try {
                    String link_android = asJSONObject.getString("link_android");
                    Uri uri = Uri.parse(link_android);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    this.startActivity(it);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
			default:
				break;
		}
	}

    /**
     * Builds a popup as large as the display's current pixel size, shown at the bottom of the
     * screen with the popupwindowStyle animation.
     */
    private void showPopupUp() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.yujian_head_click_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view);
        initPopupView(view, popupWindow);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        popupWindow.setHeight(screenHeight);
        popupWindow.setWidth(screenWidth);
        // 可触摸
        popupWindow.setTouchable(true);
        // 允许触摸弹窗外部
        popupWindow.setOutsideTouchable(true);
        // 半透明背景
        ColorDrawable dw = new ColorDrawable(getActivity().getResources().getColor(R.color.bg_transparent2));
        // 获取焦点
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popupwindowStyle);
        // A new TextView serves only as the anchor argument; placement comes from the gravity and
        // the zero offsets.
        popupWindow.showAtLocation(new TextView(getActivity()), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fills the popup from mMeet and wires its two actions: the download text goes to this
     * fragment's onClick, and a tap on the root layout dismisses the popup.
     */
    private void initPopupView(View view, final PopupWindow popupWindow) {
        LinearLayout popupLayoutView = (LinearLayout) view.findViewById(R.id.popupLayout);
        CircularImage popupHeadImage = (CircularImage) view.findViewById(R.id.yujianPopupHeadImage);
        TextView popupNameText = (TextView) view.findViewById(R.id.popupNameText);
        TextView popupDescText = (TextView) view.findViewById(R.id.yujianPopupDesc);
        TextView popupDownLoadWawa = (TextView) view.findViewById(R.id.popupDownLoadWawa);
        Util.displayImage(popupHeadImage, mMeet.getPimg());
        popupNameText.setText(mMeet.getUsername());
        String introduce = mMeet.getDesc();
        // The pattern matches a literal backslash followed by n, so a description holding those
        // two characters between two words is shown as two lines.
        String str = introduce.replaceAll("\\\\n", "\n");
        LogUtis.log("拼接之前的字符串："+introduce);
        LogUtis.log("拼接之后的字符串："+str);
        popupDescText.setText(str);
		//显示性別在访客名字后面
        Drawable manD = getResources().getDrawable(R.drawable.p_male);
		Drawable womD = getResources().getDrawable(R.drawable.p_female);
        womD.setBounds(0, 0, womD.getMinimumWidth(), womD.getMinimumHeight());
        manD.setBounds(0, 0, manD.getMinimumWidth(), manD.getMinimumHeight());
        if (mMeet != null && !StringUtils.isEmpty(mMeet.getGenter())) {
          if (mMeet.getGenter().equals("男")) {
            popupNameText.setCompoundDrawables(null, null, manD, null);
        } else if (mMeet.getGenter().equals("女")) {
            popupNameText.setCompoundDrawables(null, null, womD, null);
        }
    }
		popupDownLoadWawa.setOnClickListener(this);
		popupLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
    }


    /**
     * Keeps the album given at construction and turns row taps into a track index for
     * createPlayList.
     */
    private final class TrackClickListener implements AdapterView.OnItemClickListener {
		private Album mAlbum;

		public TrackClickListener(Album album) {
			mAlbum = album;
		}

		/**
		 * For example, the first song row arrives as position 1 and starts playback at track index
		 * 0.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表带有头部视图，位置需减一
			createPlayList(mAlbum, position - 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Ends the registration made in onCreate so no further PlayState events reach this
        // fragment.
        EventBus.getDefault().unregister(this);
	}

    /**
     * Share page address; the meet's uid is appended as the value of its last query parameter.
     */
    private static final String SHARE_URL = "http://app.example/webview/yuyin_album.html?&share=1&uid=";

	/**
	 * Each tap builds a fresh MeetBean with uid, image, name and share address, then picks a
	 * description and destination by the tapped view's id.
	 */
	public class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MeetBean bean = new MeetBean();
			bean.setUid(mMeet.getUid());
			bean.setPlaylist_image(mMeet.getPlaylist_image());
			bean.setPlaylist_name(mMeet.getPlaylist_name());
            bean.setShareUrl(SHARE_URL + mMeet.getUid());
			switch (v.getId()) {
			// These two ids go to the same share helper with the same description and differ only
			// in its boolean argument.
			case R.id.meetShareWX:
				bean.setDesc("遇见：" + mMeet.getUsername() + "的歌单");
				MyShareContentUtils.shareToWechat(getActivity(), bean, false);
				break;
			case R.id.meetShareFriends:
				bean.setDesc("遇见：" + mMeet.getUsername() + "的歌单");
				MyShareContentUtils.shareToWechat(getActivity(), bean, true);
				break;
			case R.id.meetShareQQ:
				bean.setDesc("遇见：" + mMeet.getUsername() + "的歌单");
				QQShareActivity.launch(getActivity(), bean, "3");
				break;
			// This destination uses the meet's own description and passes the bean and options to
			// WBAuthActivity as intent extras instead of calling a share helper.
			case R.id.meetShareWB:
				bean.setDesc(mMeet.getDesc());
				Intent intent = new Intent(getActivity(), WBAuthActivity.class);
				intent.putExtra("data", bean);
				intent.putExtra("rtype", "3");
				intent.putExtra("isImage", false);
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
