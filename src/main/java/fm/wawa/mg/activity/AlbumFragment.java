/*
 * Shows one magazine issue and turns taps on it into playback or sharing. onCreate reads an Album
 * from the fragment arguments. The view then fills the title, description, issue number, play
 * count, cover and track list. The play button and the track rows build a Playlist from the
 * issue's tracks and hand it to the shared PlayerEngine. PlayState events from EventBus drive
 * checkPlayStatus, which marks the play button selected only while this issue is the one playing.
 * Registration happens in onCreate and ends in onDestroy, so it covers the whole fragment life,
 * not only the view's.
 */
package fm.wawa.mg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.adapter.TracksAdapter;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.ACache;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MyShareContentUtils;
import fm.wawa.mg.utils.NetWorkHelper;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.BoundScollerView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 杂志页面
 */
public class AlbumFragment extends Fragment {

    /**
     * Prefix of the share link; OnButtonClickListener appends the issue number to it to form each
     * share URL.
     */
    private static final String ARTICLE_SHARE_URL = "http://magazine.example/webview/yuyin_vol.html?share=1&id=";

    /**
     * Issue shown by this page, read from the "data" argument in onCreate; onCreateView runs after
     * onCreate, so initView and the track listener can rely on it.
     */
    private Album mAlbum;
    private BoundScollerView mScrollerView;
    private static boolean flag = false;

    private TextView mainTitle;
    private TextView subHead;
    private TextView magazineNum;
    private TextView magazineName;


    private ImageView headImg;
    private ImageView magazinePlay;
    private ImageView ivCopyWriter;


    private ListView songList;
    private LinearLayout articleShareFriends;
    private LinearLayout articleShareQQ;
    private LinearLayout articleShareWB;
    private LinearLayout articleShareWX;

    private TracksAdapter tracksAdapter;

    /**
     * Playlist built by the most recent play request; every call to createPlayList replaces it.
     */
    private Playlist mPlaylist;

    /**
     * The engine is fetched from the application on each call, so every page and listener works
     * with the same engine.
     */
    private PlayerEngine getPlayerEngine() {
        return MgApplication.getInstance().getPlayerEngineInterface();
    }

    /**
     * Stores the album under the "data" key, the same key onCreate reads and AlbumFragmentMain's
     * adapter checks in getItemPosition; the Album must be Serializable for putSerializable.
     */
    public static AlbumFragment getInstance(Album album) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", album);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_item, null);
        // initView also fills the data and wires the listeners, so the view returned here is
        // complete.
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before the view is built, since initView, initData and TrackClickListener
        // all read mAlbum.
        mAlbum = (Album) getArguments().getSerializable("data");
        // 注册需要的事件监听
        registerEvent();
    }

    /**
     * 注册事件监听
     */
    private void registerEvent() {
        // 注册播放状态变化的事件
        EventBus.getDefault().register(this, "onEvent", PlayState.class);
    }

    public void onEvent(PlayState notify) {
        switch (notify) {
            // Only these three states refresh the UI; the refresh is posted to the main looper so
            // checkPlayStatus touches views on the main thread whatever thread delivers the event.
            case PLAY:
            case PAUSE:
            case STOP:
                // 播放状态变化
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        checkPlayStatus();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Writes into the views found by initView, so it must run after them; for example, an issue
     * numbered 12 shows as 第12期, and the play count is shown as a plain number string.
     */
    private void initData() {
        mainTitle.setText(mAlbum.getName());
        subHead.setText(mAlbum.getDesc());

        StringBuilder sb = new StringBuilder();
        sb.append("第").append(mAlbum.getNum()).append("期");
        magazineNum.setText(sb.toString());
        magazineName.setText(mAlbum.getPlayCount() + "");
        Util.displayImage(headImg, mAlbum.getOphoto());
        // The adapter is built from the album's track array, so a list position equals the track
        // index that createPlayList selects.
        tracksAdapter = new TracksAdapter(getActivity(), Arrays.asList(mAlbum.getTracks()));
        songList.setAdapter(tracksAdapter);
        setAppCopyWriter();
    }

    private void setAppCopyWriter() {
        // The copywriter image comes from the cached "appconfig" entry under key "1003"; with no
        // cached entry the image is left unset, and a missing "image" field is only logged.
        JSONObject jsonObject = ACache.get(getActivity(), "appconfig").getAsJSONObject("1003");
        if (jsonObject == null) {
            return;
        }
        try {
            Util.displayImage(ivCopyWriter, jsonObject.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        mScrollerView = (BoundScollerView) view.findViewById(R.id.scrollview);
        ivCopyWriter = (ImageView) view.findViewById(R.id.iv_copywriter);
        headImg = (ImageView) view.findViewById(R.id.headImg);
        mainTitle = (TextView) view.findViewById(R.id.mainTitle);
        subHead = (TextView) view.findViewById(R.id.subhead);

        songList = (ListView) view.findViewById(R.id.songList);

        articleShareFriends = (LinearLayout) view.findViewById(R.id.articleShareFriends);
        articleShareQQ = (LinearLayout) view.findViewById(R.id.articleShareQQ);
        articleShareWB = (LinearLayout) view.findViewById(R.id.articleShareWB);
        articleShareWX = (LinearLayout) view.findViewById(R.id.articleShareWX);


        songList.setOnItemClickListener(new TrackClickListener(mAlbum));

        magazinePlay = (ImageView) view.findViewById(R.id.magazinePlay);
        magazineNum = (TextView) view.findViewById(R.id.magazineNum);
        magazineName = (TextView) view.findViewById(R.id.magazineName);

        magazinePlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state, kept by checkPlayStatus, means this issue is playing: a tap
                // then pauses; otherwise it plays the issue from track index 0.
                if (v.isSelected()) {
                    getPlayerEngine().pause();
                } else {
                    createPlayList(mAlbum, 0);
                }
            }
        });
        articleShareFriends.setOnClickListener(new OnButtonClickListener());
        articleShareQQ.setOnClickListener(new OnButtonClickListener());
        articleShareWB.setOnClickListener(new OnButtonClickListener());
        articleShareWX.setOnClickListener(new OnButtonClickListener());
        // Called last because it writes into the views looked up above.
        initData();
    }

    /**
     * Works only with a network connection; otherwise a toast is shown and the engine is not
     * touched. Name and album come from the album argument, while the tracks are read from this
     * fragment's mAlbum in array order. The start index is selected before the playlist is opened
     * and played; tapping the third row, for example, gives pos 2.
     */
    private void createPlayList(Album album, int pos) {
        if (NetWorkHelper.isNetworkAvailable(getActivity())) {
            mPlaylist = new Playlist();
            mPlaylist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
            mPlaylist.setName(album.getName());
            mPlaylist.setAlbum(album);
            // A null track array counts as zero tracks.
            int len = mAlbum.getTracks() == null ? 0 : mAlbum.getTracks().length;
            for (int i = 0; i < len; i++) {
                Track track = mAlbum.getTracks()[i];
                mPlaylist.addTrack(track, mAlbum);
            }
            mPlaylist.select(pos);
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
     * 检查播放状态
     */
    public void checkPlayStatus() {
        // Compares the engine's current album with this page by issue number. The button is
        // selected only when the numbers match and the engine is playing; a different or null
        // album clears it, and with no playlist the button is left as it was. The adapter is
        // notified in every case so its rows can follow the new state.
        Playlist playlist = getPlayerEngine().getPlaylist();
        if (playlist != null) {
            Album album = playlist.getAlbum();
            if (album != null && mAlbum != null && mAlbum.getNum() == album.getNum()) {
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEvent in onCreate, so the bus stops calling this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Plays from the tapped row; the position indexes the track array because the adapter was
     * built from that array.
     */
    private final class TrackClickListener implements AdapterView.OnItemClickListener {

        private Album mAlbum;

        public TrackClickListener(Album album) {
            this.mAlbum = album;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumFragment.this.createPlayList(mAlbum, position);

        }
    }

    /**
     * Builds a separate Album holding only the id, name, cover, description and a share URL. Issue
     * 12, for example, gives the prefix followed by 12. The tapped view's id picks the target: two
     * ids go to the shared helper, with true only for articleShareFriends, and the other two start
     * activities with rtype "2".
     */
    public class OnButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Album album = new Album();
            album.setMid(mAlbum.getMid());
            album.setMname(mAlbum.getMname());
            album.setOphoto(mAlbum.getOphoto());
            album.setMdesc(mAlbum.getMdesc());
            album.setShareUrl(ARTICLE_SHARE_URL + mAlbum.getNum());

            switch (view.getId()) {
                case R.id.articleShareFriends:// 朋友圈
                    MyShareContentUtils.shareToWechat(getActivity(), album, true);
                    break;
                case R.id.articleShareWX:// 微信
                    MyShareContentUtils.shareToWechat(getActivity(), album, false);
                    break;
                case R.id.articleShareQQ:// qq
                    QQShareActivity.launch(getActivity(), album, "2");
                    break;
                case R.id.articleShareWB:
                    // The share activity receives the album under "data", rtype "2" and isImage
                    // false.
                    Intent intent = new Intent(getActivity(), WBAuthActivity.class);
                    intent.putExtra("data", album);
                    intent.putExtra("rtype", "2");
                    intent.putExtra("isImage", false);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    }
}
