/*
 * Pages albums into a pull-to-refresh list via HttpUtils.getAlbums, ten at a time. Pulling down
 * restarts at page 1 and replaces the data. Pulling up appends the next page until a short page
 * marks the end. Tapping an item gives the loaded list, current page and position to the callback
 * from setCallback, then closes the host activity.
 */
package fm.wawa.mg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import fm.wawa.mg.R;
import fm.wawa.mg.adapter.DifferentPageAdapter;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DialogLieYueFragment extends Fragment {
	private int pageNo = 1;
	private int pageSize = 10;
	private RefreshListView mRefreshListView;
	private boolean isRefresh;
	private boolean isEnd;

	private List<Album> mData = null;
	private DifferentPageAdapter<Album> mListAdapter = null;

	private ShowAllContentPagerActivity.OnDialogDimiss mCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mData = new ArrayList<Album>();
		
		mRefreshListView = (RefreshListView) view.findViewById(R.id.dialogRefreshList);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener());
		
		initData();
		// Shows the spinner and starts the first load directly; a fresh listener instance works
		// because all paging state lives in the fragment.
		mRefreshListView.setRefreshing();
		new OnRefreshListener().onPullDownToRefresh(mRefreshListView);
	}

	private void initData() {
		mListAdapter = new DifferentPageAdapter<Album>(getActivity(), mData);
		mRefreshListView.setAdapter(mListAdapter);
		mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("----");
				// Without a callback a tap does nothing and the screen stays open.
				if(mCallback != null) {
					mCallback.onAlbumItemSelect(mData, pageNo, position);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				}
			}
			
		});
	}

	private void refresh() {
		if(isEnd){
			mRefreshListView.onRefreshComplete();
		}else{
			getLieYueListInfo();
		}
	}
	private void getLieYueListInfo() {
		HttpUtils.getAlbums(pageNo, pageSize, new ICallBack<List<Album>>() {
			@Override
			public void onResult(List<Album> result) {
				if (result != null) {
					// A refresh replaces the data without touching isEnd or pageNo.
					if(isRefresh){
						mData.clear();
						mData.addAll(result);
					}else{
						// A full page, such as 10 of 10, advances pageNo for the next pull-up; a
						// short one, such as 7, sets isEnd so later pull-ups only show the end
						// toast.
						if(result.size() == pageSize){
							pageNo++;
							isEnd = false;
						}else{
							isEnd = true;
						}
						mData.addAll(result);
					}
					mListAdapter.notifyDataSetChanged();
					mRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onError(Throwable e) {
				mRefreshListView.onRefreshComplete();
			}
		});
	}
	
	class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefresh = true;
			isEnd = false;
			pageNo = 1;
			refresh();
			// the next pull-up loads the page after the first one
			pageNo++;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefresh = false;
			// Once isEnd is set, only a pull-down clears it again.
			if (!isEnd) {
				refresh();
				return;
			} else {
				LogUtis.showTast(getActivity(), "到底了");
				mRefreshListView.onRefreshComplete();
			}
		}
	}
	
	public void setCallback(ShowAllContentPagerActivity.OnDialogDimiss mCallback) {
		this.mCallback = mCallback;
	}
}
