/*
 * Shows a pull-to-refresh grid of musicians that loads pages from HttpUtils.getMusicianListInfo
 * into one shared list, mList. onViewCreated wires the listeners, then initData creates the list,
 * starts the first request and attaches an adapter over that same list. Each reply either replaces
 * or extends mList, then updates pageNum and isEnd. Pull-down restarts from page 1, and pull-up
 * requests pageNum unless isEnd is set. A tap reports the list, page and position to the callback
 * given to setCallback, then closes the hosting activity.
 */
package fm.wawa.mg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import fm.wawa.mg.R;
import fm.wawa.mg.adapter.DialogMusicianAdapter;
import fm.wawa.mg.beam.MusicianBean;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;

import java.util.ArrayList;
import java.util.List;

public class DialogMusicianFragment extends Fragment {

	
	private PullToRefreshGridView mGridView;
	private List<MusicianBean> mList = null;
	private DialogMusicianAdapter mAdapter = null;
	/**
	 * A reply with exactly this many items counts as a full page, so more may follow; any shorter
	 * reply marks the end.
	 */
	private int pageSize = 12;
	/**
	 * Next page that pull-up will request: pull-down sets it to 2 right after asking for page 1,
	 * and each full appended page moves it on, e.g. 2 → 3.
	 */
	private int pageNum = 1;
	/**
	 * Decides in onResult whether the reply replaces the list (pull-down) or is appended (first
	 * load and pull-up).
	 */
	private boolean isRefresh = false;
	private boolean isEnd = false;
	private ShowAllContentPagerActivity.OnDialogDimiss mCallback;

	/**
	 * Passed as the type argument of every request; it is never reassigned in this class.
	 */
	private int mType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_musician_fragment_layout, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView = (PullToRefreshGridView) view.findViewById(R.id.musicianGridView);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setOnRefreshListener(new OnGridViewRefreshListener());
		mGridView.setOnItemClickListener(new OnGridViewItemClick());
		initData();
	}
	
	private void initData() {
		mList = new ArrayList<MusicianBean>();
		getMusicianData(mType, pageNum, pageSize);
		// The adapter wraps the same list instance, so the callback's clear and addAll show up
		// once notifyDataSetChanged runs.
		mAdapter = new DialogMusicianAdapter(getActivity(), R.layout.musician_list_adapter_layout, mList);
		mGridView.setAdapter(mAdapter);
	}
	
	private void getMusicianData(final int type,final int num,final int size) {
		HttpUtils.getMusicianListInfo(type, num, size, new ICallBack<List<MusicianBean>>() {

				@Override
				public void onResult(List<MusicianBean> result) {
					// Closes the pull indicator first, for null and non-null replies alike;
					// onError does the same, so a failed request does not leave it spinning.
					mGridView.onRefreshComplete();
					if(result != null) {
						if(isRefresh) {
							mList.clear();
							mList.addAll(result);
							isEnd = false;
						} else {
							// Only appends change paging: 12 items move pageNum on, while e.g. 7
							// items set isEnd and leave pageNum as is, so later pull-ups just show
							// a toast.
							if(result.size() == pageSize) {
								isEnd = false;
								pageNum++;
							} else {
								isEnd = true;
							}
							mList.addAll(result);
						}
					}
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onError(Throwable error) {
					mGridView.onRefreshComplete();
				}
			});
	}
	
	private class OnGridViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no callback set, taps do nothing; otherwise the receiver gets the loaded list,
			// the next page number and the tapped index before the activity closes.
			if(mCallback != null) {
				mCallback.onMusicianItemSelect(mList, pageNum, position);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			}
		}
		
	}
	
	
	private class OnGridViewRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			isRefresh = true;
			isEnd = false;
			pageNum = 1;
			getMusicianData(mType, pageNum, pageSize);
			// The refresh branch in onResult leaves pageNum alone, so it is advanced here, and the
			// next pull-up asks for page 2.
			pageNum++;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			isRefresh = false;
			if(!isEnd) {
				getMusicianData(mType, pageNum, pageSize);
			} else {
				LogUtis.showTast(getActivity(), "到底了");
				// No request is made on this path, so the indicator has to be closed here.
				mGridView.onRefreshComplete();
			}
		}
	}
	

	public void setCallback(ShowAllContentPagerActivity.OnDialogDimiss cb) {
		this.mCallback = cb;
	}
}
