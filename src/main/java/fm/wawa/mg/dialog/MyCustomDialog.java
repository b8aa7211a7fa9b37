/*
 * Shows a full-width bottom dialog listing downloaded songs, albums or articles, chosen by the tag
 * string given to the constructor. For "download" it reads jobs from the application's
 * DownloadManager, builds a Playlist from them and registers an observer whose changes rebuild
 * that playlist on the main thread; dismiss removes both the task and the observer. For "magazine"
 * and "article" it fetches pages through HttpUtils: pull-down restarts at page one, and pull-up
 * asks for the next page until a short page marks the end. Tapping a row either plays the playlist
 * from that row or hands the list to the IDialogCallBack before closing.
 */
package fm.wawa.mg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.adapter.SongDownloadListAdapter;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.download.DownloadJob;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.download.DownloadObserver;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class MyCustomDialog<T> extends Dialog implements View.OnClickListener{
	private IDialogCallBack mCallBack;
	private TextView cancel;
	private  List<T> mData;
	private Context context;
	private SongDownloadListAdapter<T> mListAdapter;
	private RefreshListView mRefreshListView;
	private String tag;
	private ImageView songListImg;
	private TextView downloadTitle;
	private String strTitle;
	/**
	 * False means the next songListEdit click turns the adapter's remove mode on; each click flips
	 * it.
	 */
	private boolean isFirstClick = false;
	/**
	 * Next page to request; advanced only after a full page arrives and reset to 1 by pull-down.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Set once a page shorter than pageSize arrives, or right away in download mode; while true,
	 * refresh only stops the refresh indicator.
	 */
	private boolean isEnd;
	private ImageView downLoadPlay;
	/**
	 * Built only in download mode; when it is null, row clicks go to the callback instead of the
	 * player.
	 */
	private Playlist mPlaylist;
    private DownloadManager mDownloadManager =MgApplication.getInstance().getDownloadManager();
    
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private PlayerEngine getPlayerEngine() {
       return MgApplication.getInstance().getPlayerEngineInterface();
	}
	
	  private Runnable mUpdateListTask = new Runnable() {

	        @Override
	        public void run() {
	            updateListView();

	        }
	    };
	    
	    protected void updateListView() {
	    	makePlayList(mDownloadManager.getAllDownloads());
	    	mListAdapter.notifyDataSetChanged();
		}

		/**
		 * Posting to the main-looper Handler makes updateListView run on the UI thread, whatever
		 * thread calls onDownloadChanged.
		 */
		private DownloadObserver mDownloadObserver = new DownloadObserver() {
	        @Override
	        public void onDownloadChanged(DownloadManager downloadManager) {
	            mHandler.post(mUpdateListTask);
	        }
	    };

	public MyCustomDialog(Context context,String strTitle,String tag) {

		super(context, R.style.ShareDialog);
		this.context = context;
		this.strTitle = strTitle;
		this.tag = tag;
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		mData = new ArrayList<T>();
		mListAdapter = new SongDownloadListAdapter<T>(context,mData);
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
	}

	

	/**
	 * Sizes the window to the full screen width and to the screen height minus the top of the
	 * visible frame: with a 1920-pixel screen and a frame starting at 72, the height becomes 1848.
	 */
	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		initView();
		// dialog窗口全屏
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With Gravity.BOTTOM the y offset is measured from the bottom edge;
		// onWindowAttributesChanged applies the changed lp.
		final int cMakeBottom = -1000;

		lp.y = cMakeBottom;
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
		// 点击外部关闭对话框
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		mRefreshListView = (RefreshListView) findViewById(R.id.songList);
		songListImg = (ImageView) findViewById(R.id.songListEdit);
		songListImg.setOnClickListener(this);
		downloadTitle = (TextView) findViewById(R.id.downloadTitle);
		downloadTitle.setText(strTitle);
		downLoadPlay = (ImageView) findViewById(R.id.downLoadPlay);
		downLoadPlay.setOnClickListener(this);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener());
		mRefreshListView.setAdapter(mListAdapter);
		// Download mode turns pull-to-refresh off and fills the list once, and sets isEnd for the
		// same reason; after that, the observer keeps the playlist current.
		if (tag.equals("download")) {
			mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mDownloadManager.registerDownloadObserver(mDownloadObserver);
			// The unchecked cast relies on T being DownloadJob whenever tag is "download".
			mData.addAll((Collection<? extends T>) mDownloadManager.getAllDownloads());
			isEnd = true;
			mListAdapter.notifyDataSetChanged();
			makePlayList(mDownloadManager.getAllDownloads());
		}
		if (tag.equals("magazine")) {
			songListImg.setVisibility(View.GONE);
			getAlbum();
		}
		if (tag.equals("article")) {
			songListImg.setVisibility(View.GONE);
			getArticles();
		}
		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tag.equals("article")) {
					if (mCallBack != null) {
						// For articles, the row position is passed as both the pageNo and position
						// arguments.
						mCallBack.onDialogDimiss(mData, position,position);
					}
					dismiss();
				} else{
					if (mPlaylist != null) {
						mPlaylist.select(position - 1);
						getPlayerEngine().openPlaylist(mPlaylist);
						getPlayerEngine().play();
						dismiss();
					} else{
					if (mCallBack != null) {
						// pageNo here is the next page to fetch: after one full page of 10 the
						// loader has already raised it to 2.
						mCallBack.onDialogDimiss(mData,	pageNo,position);
					}
					dismiss();
					}
				}
			}
		});
	}
    
	/**
	 * Rebuilds mPlaylist from scratch on each call, one entry per job in list order, so entries
	 * for removed downloads do not linger.
	 */
	private void makePlayList(ArrayList<DownloadJob> allDownloads) {
		mPlaylist = new Playlist();
		
		for (DownloadJob downloadJob : allDownloads) {
			PlaylistEntry entry = downloadJob.getPlaylistEntry();
			mPlaylist.addPlaylistEntry(entry);
		}
		mPlaylist.setType(Playlist.PlayListType.MUSICIAN);
		mPlaylist.setName("已下载");
		
	}



	private void getAlbum() {
		HttpUtils.getAlbums(pageNo, pageSize, new ICallBack<List<Album>>() {
			@Override
			public void onResult(List<Album> result) {
				// Page 1 replaces the list, which is how pull-down discards the old rows; later
				// pages append.
				if (pageNo == 1) {
					mData.clear();
				}
				// With pageSize 10, a result of 10 items moves pageNo to 2 and allows another
				// pull-up; a result of 7 sets isEnd and leaves pageNo unchanged.
				if (result.size() >= pageSize) {
					pageNo++;
					isEnd = false;
				} else {
					isEnd = true;
				}
				mData.addAll((ArrayList<T>) result);
				mListAdapter.notifyDataSetChanged();
				mRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(Throwable error) {
				// Errors only stop the refresh indicator; pageNo and mData are kept, so the same
				// page is requested again next time.
				mRefreshListView.onRefreshComplete();
			}
		});
	}

	private void getArticles() {
		// Follows the same paging and clearing rules as getAlbum, but for article results.
		HttpUtils.getArticles(543, pageNo, pageSize,
				new ICallBack<List<Article>>() {

					@Override
					public void onResult(List<Article> result) {
						if (pageNo == 1) {
							mData.clear();
						}
						if (result.size() >= pageSize) {
							pageNo++;
							isEnd = false;
						} else {
							isEnd = true;
						}
						mData.addAll((ArrayList<T>) result);
						mListAdapter.notifyDataSetChanged();
						mRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(Throwable error) {
						mRefreshListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		
		case R.id.songListEdit:
			if (!isFirstClick) {
				mListAdapter.setRemove(true);
			} else {
				mListAdapter.setRemove(false);
			}
			isFirstClick = !isFirstClick;
			mListAdapter.notifyDataSetChanged();
			break;
			
		case R.id.downLoadPlay:
			if(mPlaylist!=null) {
				// Picks an index from 0 to size-1; Random.nextInt requires a size above zero, so
				// at least one download must be present.
				int randomNum = getRandomNum(mPlaylist.size());
				mPlaylist.select(randomNum);
				getPlayerEngine().openPlaylist(mPlaylist);
				getPlayerEngine().play();
				mListAdapter.notifyDataSetChanged();
			}
			break;	
		}
		
		
	}
	private int getRandomNum(int size) {
		Random random = new Random();
		int r = random.nextInt(size);
		return r;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down that reaches the dialog closes it, and returning true consumes every
		// touch event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dismiss();
		}
		return true;
	}

	public void setOnDialogDimiss(IDialogCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Receives the whole data list plus two ints whose meaning depends on the tag. Article clicks
	 * send the row position twice; other clicks made without a playlist send the current pageNo
	 * and the row position.
	 */
	public interface IDialogCallBack<T> {

		void onDialogDimiss(List<T> data, int pageNo, int position);

	}
	
	class OnRefreshListener implements
	PullToRefreshBase.OnRefreshListener2<ListView> {

@Override
  public void onPullDownToRefresh(
		PullToRefreshBase<ListView> refreshView) {
	String label = DateUtils.formatDateTime(context,
			System.currentTimeMillis(),
			DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
	refreshView.getLoadingLayoutProxy()
			.setLastUpdatedLabel(label);
	 // Pull-down restarts paging: page 1 makes the loaders clear mData, and clearing isEnd lets
	 // refresh fetch again.
	 pageNo = 1;
	 isEnd = false;
	 refresh();
	 }

   @Override
   public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	 refresh();
  }

  }
	
	/**
	 * Any tag other than "article" loads albums; download mode never reaches this because its
	 * pull-to-refresh is disabled.
	 */
	private void refresh() {
		if (!isEnd) {
			if (tag.equals("article")) {
				getArticles();
			} else {
				getAlbum();
			}
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
	@Override
    public void dismiss() {
    	
		// Removing the queued task and the observer stops download changes from touching this
		// dialog after it closes; both calls run whatever the tag.
		mHandler.removeCallbacks(mUpdateListTask);
		mDownloadManager.deregisterDownloadObserver(mDownloadObserver);
		super.dismiss();
    }

}
