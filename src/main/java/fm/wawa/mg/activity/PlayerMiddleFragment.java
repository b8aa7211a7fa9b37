/*
 * Shows the current track on the player screen, with its name, artist, cover, a lyric entry and
 * share, download, reward and ring actions, plus a disc animation that follows playback. onCreate
 * reads the playlist from the application-wide player engine, starts the ring-switch and
 * recommendation requests, and builds the animators. onViewCreated binds the views, some of which
 * come from the host activity, and initData fills them from the engine's selected track. onResume
 * installs a listener on the engine and onPause and onDestroy clear it. The listener's callbacks
 * drive the play icon, the progress bar and the animations, which share the isOpen flag.
 */
package fm.wawa.mg.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.RecommendSongBean;
import fm.wawa.mg.beam.RingSwitchBean;
import fm.wawa.mg.beam.SongLyricBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.dialog.ShareToThirdParty;
import fm.wawa.mg.dialog.SongLyricDialog;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.media.OnSeekToListenerImp;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.media.PlayerEngineListener;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.SeekToMode;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Player page fragment; its state is reset through newInstance and the lifecycle callbacks below.
 */
public class PlayerMiddleFragment extends Fragment
{
	private TextView songLyric,trackName,trackAutor;
	
	private ImageView trackImage,trackCircle;
	/**
	 * playerRing's visibility is set by the ring-switch reply and playerReward's by initData.
	 */
	private LinearLayout playerShare,playerDownLoad,playerReward,playerRing;
	/**
	 * The track that every action button works on; set in onCreate and refreshed by each initData
	 * call.
	 */
	private Track mTrack;
	private Playlist mPlaylist;
	private ImageButton mPlayImageButton,mNextImageButton;
	/**
	 * Starts empty and gains one batch per non-null recommendation reply.
	 */
	private List<RecommendSongBean> list;
	/**
	 * Stays null until a lyric reply arrives; the lyric dialog receives whatever value it holds at
	 * click time.
	 */
	private SongLyricBean mLyricBean = null;
	/**
	 * Reused on every start: animationSet slides the disc and then spins it, animationSetLeft
	 * moves the cover, and animatorSetClose brings both back to zero offset.
	 */
	private AnimatorSet animationSet,animatorSetClose,animationSetLeft;
	private RotateAnimation rotateAnimation;
	/**
	 * True from startTAnim until stopAnim, so repeated start or stop callbacks don't restart or
	 * re-close the animations.
	 */
	private boolean isOpen;
	
	 /**
	  * Stores the given url in the arguments under the key "url".
	  */
	 public static PlayerMiddleFragment newInstance(String url)
	 {
		 PlayerMiddleFragment f = new PlayerMiddleFragment();
	        Bundle args = new Bundle();
	        args.putString("url", url);
	        f.setArguments(args);
	        return f;
	    }

	/**
	 * Fetched from the application singleton on every call rather than cached.
	 */
	private PlayerEngine getPlayerEngine()
	{
		return MgApplication.getInstance().getPlayerEngineInterface();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Requires a playlist with a selected track to be present at creation; a null at either
		// step throws here.
		mPlaylist = getPlayerEngine().getPlaylist();
		mTrack = mPlaylist.getSelectedTrack().getTrack();
		LogUtis.log("播放器页面内单曲信息："+mTrack.getCmcc_mid());
		
		// Both requests answer through callbacks, and the ring reply writes to playerRing, which
		// initViews assigns.
		isSwitchRing();
		registerEvent();
		initAnim();
		
		list = new ArrayList<RecommendSongBean>();
		getRecommendRingList();
	}

	/**
	 * Appends each non-null reply to list; failures are dropped without retry.
	 */
	private void getRecommendRingList()
	{
		HttpUtils.getRecommendRingListInfo(new ICallBack<List<RecommendSongBean>>() {
			
			@Override
			public void onResult(List<RecommendSongBean> result) 
			{
				if(result != null)
				{
					LogUtis.log("请求推荐歌曲："+result.size());
					list.addAll(result);
				}
			}
			
			@Override
			public void onError(Throwable err) 
			{
				
			}
		});
	}
	
	/**
	 * Maps the switch value: 0 hides the ring row, 1 shows it, 2 shows it only if the current
	 * track has a non-empty cmcc mid, and any other value leaves it as it was. A null reply hides
	 * it, so a track with an empty mid under value 2 and a null reply look the same.
	 */
	private void isSwitchRing()
	{
		HttpUtils.getRingSwitchInfo(new ICallBack<RingSwitchBean>() {
			
			@Override
			public void onResult(RingSwitchBean result) {
				if(result != null)
				{
					LogUtis.log("彩铃开关测试"+result.toString());
					switch (result.getOn())
					{
					case 0:
						playerRing.setVisibility(View.GONE);
						playerRing.setClickable(false);
						break;
					case 1:
						playerRing.setVisibility(View.VISIBLE);
						playerRing.setClickable(true);
						break;
					case 2:
						if(!StringUtils.isEmpty(mTrack.getCmcc_mid()))
						{
							playerRing.setVisibility(View.VISIBLE);
							playerRing.setClickable(true);
						}else
						{
							playerRing.setVisibility(View.GONE);
							playerRing.setClickable(false);
						}
						break;
					default:
						break;
					}
				}else 
				{
					playerRing.setVisibility(View.GONE);
					playerRing.setClickable(false);
					LogUtis.log(".......获取的开关信息为空");
				}
			}
			
			@Override
			public void onError(Throwable err) {
				
			}
		});
	}

	/**
	 * Subscribes the method named onEvent for MessageNotify posts; onDestroy unregisters.
	 */
	private void registerEvent()
	{
		EventBus.getDefault().register(this, "onEvent", MessageNotify.class);
	}

	/**
	 * Every MessageNotify value falls to the default branch, so events currently change nothing.
	 */
	public void onEvent(MessageNotify notify)
	{
	    switch(notify){
			default:
				break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated without a parent, so the layout's root parameters are not applied against the
		// container.
		View view = inflater.inflate(R.layout.player_page_item, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	private void initAnim()
	{
		animationSet = new AnimatorSet();
		animatorSetClose = new AnimatorSet();
		animationSetLeft = new AnimatorSet();
		
		// Pivots on the view's centre, one full turn per 10 s, restarting forever at a constant
		// speed.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(10000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	/**
	 * Binds this page's views and wires its buttons; the play, next and progress views are looked
	 * up in the host activity.
	 */
	private void initViews(View view)
	{
		songLyric = (TextView) view.findViewById(R.id.songLyric);
		playerShare = (LinearLayout) view.findViewById(R.id.playerShare);
		playerDownLoad = (LinearLayout) view.findViewById(R.id.playerDownLoad);
		playerReward = (LinearLayout) view.findViewById(R.id.playerReward);
		playerRing = (LinearLayout) view.findViewById(R.id.playerRing);
		trackImage = (ImageView) view.findViewById(R.id.trackImage);
		
		trackName = (TextView) view.findViewById(R.id.trackName);
		trackAutor = (TextView) view.findViewById(R.id.trackAutor);
		trackCircle = (ImageView) view.findViewById(R.id.trackCircle);
		
		trackImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the cover closes the whole player activity.
				getActivity().finish();
			}
		});
		
		// These ids must exist in the activity's layout, not in this fragment's, or the setter
		// calls below throw.
		mPlayImageButton = (ImageButton) getActivity().findViewById(R.id.player_btn_player);
		mPlayImageButton.setOnClickListener(mPlayOnClickListener);
		mNextImageButton = (ImageButton) getActivity().findViewById(R.id.player_btn_next);
		mNextImageButton.setOnTouchListener(mOnForwardTouchListener);
		
		// Each row gets its own instance of the same listener, which dispatches by view id.
		songLyric.setOnClickListener(new OnButtonClickListener());
		playerShare.setOnClickListener(new OnButtonClickListener());
		playerReward.setOnClickListener(new OnButtonClickListener());
		playerDownLoad.setOnClickListener(new OnButtonClickListener());
		playerRing.setOnClickListener(new OnButtonClickListener());
		mProgressBar = (RoundProgressBar) getActivity().findViewById(R.id.progress);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	/**
	 * Keeps the reply for the dialog and shows the lyric entry only when the lyric text is
	 * non-empty; a null reply leaves both the bean and the visibility unchanged.
	 */
	private void getSongLyric(String songId)
	{
		HttpUtils.getCurrentSongLyric(getActivity(), songId, new ICallBack<SongLyricBean>() {
			@Override
			public void onResult(SongLyricBean result)
			{
				if(result != null)
				{
					mLyricBean = result;
					if(StringUtils.isEmpty(result.getLyrics()))
						songLyric.setVisibility(View.GONE);
					else songLyric.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(Throwable err) 
			{
			}
		});
	}
	/**
	 * Re-reads the engine's selected track so that this page always reflects the engine, not the
	 * value captured in onCreate.
	 */
	private void initData()
	{
		if(getPlayerEngine().getPlaylist() != null)
		{
			PlaylistEntry playlistEntry = getPlayerEngine().getPlaylist().getSelectedTrack();
			Track track = mTrack = playlistEntry.getTrack();
			getSongLyric(String.valueOf(track.getId()));
			Util.displayImage(trackImage,track.getImage());
			trackName.setText(track.getName());
			trackAutor.setText(track.getAutor());
			
			if(track != null && track.getUid() != null && track.getFee_tag() != null)
			{
				// The reward row shows only for a fee tag of "1" and a uid other than "301" or
				// "0". For example, uid "12" with fee tag "1" shows it and uid "0" hides it. A
				// null uid or fee tag leaves the row as it was.
				if(track.getUid().equals("301") || track.getUid().equals("0") || !track.getFee_tag().equals("1"))
				{
					playerReward.setVisibility(View.GONE);
				}else 
				{
					playerReward.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	private RoundProgressBar mProgressBar;
	/**
	 * Only toggles the engine; the icon changes later through onTrackStart or onTrackPause.
	 */
	private View.OnClickListener mPlayOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (getPlayerEngine().isPlaying())
				getPlayerEngine().pause();
			else
				getPlayerEngine().play();
		}
	};
	/**
	 * Touch handler for the next button, seeking forward through the engine.
	 */
	private OnSeekToListenerImp mOnForwardTouchListener = new OnSeekToListenerImp(
			getActivity(), getPlayerEngine(),
			SeekToMode.EForward);

	/**
	 * Active only between onResume and onPause, because those calls install it and clear it.
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener()
	{
		@Override
		public void onTrackChanged(PlaylistEntry playlistEntry)
		{
			// Resets to a 0–100 scale, which matches the percentage computed in onTrackProgress.
			mProgressBar.setProgress(0);
			mProgressBar.setMax(100);
			if (getPlayerEngine() != null)
			{
				if (getPlayerEngine().isPlaying())
					mPlayImageButton
							.setImageResource(R.drawable.player_pause_down);
				else
					mPlayImageButton.setImageResource(R.drawable.player_play_down);
			}
			// initData re-reads the engine's selected track, so mTrack, the name, artist, image,
			// lyric and reward entry follow the new track.
			initData();
		}

		@Override
		public void onTrackProgress(int seconds)
		{
			int pos = 0;
			if (mPlaylist != null)
			{
				// The track's time is in seconds, as are the elapsed seconds, giving a whole
				// percent: 90 s into a 180 s track is 90*100/180 = 50. A duration of 0 or less
				// leaves the bar at 0.
				if (mPlaylist.getSelectedTrack().getTrack().getDuration() > 0)
					pos = (seconds * 100 / mPlaylist.getSelectedTrack().getTrack().getDuration());
				mProgressBar.setProgress(pos);
			}
		}

		@Override
		public void onTrackBuffering(int progress)
		{
		}

		@Override
		public void onTrackStop()
		{
			mPlayImageButton.setImageResource(R.drawable.player_play_down);
			// Stopping and pausing both reverse the disc animation through stopAnim.
			stopAnim();
		}

		@Override
		public boolean onTrackStart()
		{
			mPlayImageButton.setImageResource(R.drawable.player_pause_down);
			// Returns true to the engine after switching the icon and starting the disc animation.
			startTAnim();
			return true;
		}

		@Override
		public void onTrackPause()
		{
			mPlayImageButton.setImageResource(R.drawable.player_play_down);
			stopAnim();
		}

		@Override
		public void onTrackStreamError()
		{
			LogUtis.showTast(getActivity(), "数据读取错误");
			// Resets the icon to play, but the animation state is left as it was.
			mPlayImageButton.setImageResource(R.drawable.player_play_down);
		}
	};
	
	/**
	 * Slides the disc 60 px right and then spins it, while the cover slides 60 px left;
	 * synchronized together with stopAnim so the flag and the animator calls change as a pair.
	 */
	private synchronized void startTAnim()
	{
		if(!isOpen)
		{
			goRight();
			goLeft();
			isOpen = true;
		}
	}
	
	private synchronized void stopAnim()
	{
		if(isOpen)
		{
			// Stops the slide and spin first so that closeDoor can animate both views back from
			// their current offsets over 2 s.
			animationSet.cancel();
			isOpen = false;
			closeDoor();
		}
	}
	
	private void goRight()
	{
		if(trackCircle != null)
		{
			ObjectAnimator rotation = ObjectAnimator.ofFloat(trackCircle, "rotation", 0f,360f);
			rotation.setDuration(10000);
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setInterpolator(new LinearInterpolator());
			rotation.setRepeatMode(Animation.RESTART);
			
			ObjectAnimator translationX = ObjectAnimator.ofFloat(trackCircle, "translationX", 60f);
			translationX.setDuration(2000);
			
			// The rotation begins only after the 2 s slide ends, so the spin starts from the
			// shifted position.
			animationSet.playSequentially(translationX,rotation);
			animationSet.start();
		}
	}
	
	private void closeDoor()
	{
		if(trackImage != null && trackCircle != null)
		{
			ObjectAnimator translationX = ObjectAnimator.ofFloat(trackImage, "translationX", 0f);
			translationX.setDuration(2000);
			translationX.setRepeatCount(0);
			
			ObjectAnimator translationXR = ObjectAnimator.ofFloat(trackCircle, "translationX", 0f);
			translationXR.setDuration(2000);
			translationXR.setRepeatCount(0);
			
			animatorSetClose.playTogether(translationX,translationXR);
			animatorSetClose.start();
		}
	}
	
	private void goLeft()
	{
		if(trackImage != null)
		{
			ObjectAnimator translationXL = ObjectAnimator.ofFloat(trackImage, "translationX", -60f);
			translationXL.setDuration(2000);
			translationXL.setRepeatCount(0);
			
			animationSetLeft.playTogether(translationXL);
			animationSetLeft.start();
		}
	}
	
	/**
	 * Detaching the listener and the bus subscription stops callbacks from reaching views after
	 * destruction.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getPlayerEngine().setListener(null);
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getPlayerEngine().setListener(mPlayerEngineListener);
		if(getPlayerEngine().isPlaying())
		{
			// Playback may have started while the listener was detached, so this call replays the
			// start callback to sync the icon and the animation.
			mPlayerEngineListener.onTrackStart();
		}
		// Guarded by null checks here, unlike the unconditional engine calls just above.
		if(getPlayerEngine() != null && getPlayerEngine().getPlaylist()!=null && getPlayerEngine().getPlaylist().getSelectedTrack() != null)
    		initData();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		getPlayerEngine().setListener(null);
	}
	
	private class OnButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.songLyric:
				SongLyricDialog lyricDialog = new SongLyricDialog(getActivity(), mLyricBean);
        		lyricDialog.show();
				break;
			case R.id.playerShare:
				// Share needs the playlist loaded; "6" is passed to the dialog unchanged.
				if (mPlaylist != null) {
					Dialog dlg = new ShareToThirdParty(getActivity(), mTrack, "6");
					dlg.show();
				}
				break;
			case R.id.playerReward:
				RewardMusicianActivity.lanuch(getActivity(), mTrack);
				break;
			case R.id.playerDownLoad:
				DownloadManager downloadManager = MgApplication.getInstance().getDownloadManager();
                // Wraps the current track in a new entry with an empty Album, because the download
                // manager takes whole entries.
                PlaylistEntry entry = new PlaylistEntry();
                entry.setTrack(mTrack);
                entry.setAlbum(new Album());
                downloadManager.download(entry);
                LogUtis.showTast(getActivity(), "已加入缓存队列");
				break;
			case R.id.playerRing:
				// The page receives the track's cmcc mid and id as query parameters.
				String url = "http://radio.example/webview/yuyin_isp.html?cmcc_mid="+mTrack.getCmcc_mid()+"&id="+mTrack.getId();
				CmccWebViewActivity.launch(getActivity(), url, "订购彩铃", true, true);
				break;
			}
		}
	}
	 
}
