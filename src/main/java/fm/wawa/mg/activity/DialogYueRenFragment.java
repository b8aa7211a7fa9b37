/*
 * Shows a list of Article items that pages through HttpUtils.getArticles, with both pull
 * directions enabled. Pull-down resets pageNo to 1 and sets isRefresh, so the reply replaces
 * mData. Pull-up clears isRefresh, so the reply is appended, and the page size of the reply
 * decides whether pageNo advances or isEnd is set. Both directions go through refresh, which skips
 * the request once isEnd is set. A tap hands mData, pageNo and the position to the callback from
 * setCallback and closes the activity.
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
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DialogYueRenFragment extends Fragment {

	private List<Article> mData;
	private RefreshListView mRefreshListView;
	private int pageNo = 1;
	/**
	 * On append, a reply of exactly 10 items counts as a full page and advances pageNo; fewer
	 * items set isEnd.
	 */
	private int pageSize = 10;
	private boolean isEnd = false;
	private boolean isRefresh = false;
	private ShowAllContentPagerActivity.OnDialogDimiss callback;
	private DifferentPageAdapter<Article> mListAdapter = null;
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this constructor
	 * has to stay.
	 */
	public DialogYueRenFragment() {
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
		mData = new ArrayList<Article>();
		mRefreshListView = (RefreshListView) view.findViewById(R.id.dialogRefreshList);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener());
		initData();
		// Entering the refreshing state only shows the indicator, so the pull-down listener is
		// run by hand for the first load.
		mRefreshListView.setRefreshing();
		new OnRefreshListener().onPullDownToRefresh(mRefreshListView);
	}
	
	private void initData() {
		mListAdapter = new DifferentPageAdapter<Article>(getActivity(), mData);
		mRefreshListView.setAdapter(mListAdapter);
		mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(callback != null) {
					callback.onArticleItemSelect(mData, pageNo, position);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				}
			}
		});
	}
	
	/**
	 * Both pull directions call this; when isEnd is set it only closes the indicator, so no
	 * request follows.
	 */
	private void refresh() {
		if(!isEnd) {
			getYueRenInfo();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
	
	private void getYueRenInfo() {
		// pageNo is read as the request starts, so the pull-down's pageNo++ after refresh() does
		// not change the page fetched; 543 is passed unchanged on every call.
		HttpUtils.getArticles(543, pageNo, pageSize, new ICallBack<List<Article>>() {

			@Override
			public void onResult(List<Article> result) {
				if(result != null) {
					// Refresh replaces the list and leaves pageNo and isEnd as they are. The
					// pull-down listener sets both itself.
					if(isRefresh) {
						mData.clear();
						mData.addAll(result);
					} else {
						// Example: after a refresh pageNo is 2, and a pull-up reply of 10 items
						// appends them and makes pageNo 3, while 4 items set isEnd and leave
						// pageNo at 2.
						if(result.size() == pageSize) {
							pageNo++;
							isEnd = false;
						} else {
							isEnd = true;
						}
						mData.addAll(result);
					}
					mListAdapter.notifyDataSetChanged();
				}
				// Runs whether or not the reply was null, and onError does the same.
				mRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(Throwable error) {
				mRefreshListView.onRefreshComplete();
			}
		});
	}

	public void setCallback(ShowAllContentPagerActivity.OnDialogDimiss cb) {
		this.callback = cb;
	}
	class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pageNo = 1;
			isRefresh = true;
			// isEnd is cleared before refresh() checks it, so a pull-down always sends a request,
			// even after the end was reached.
			isEnd = false;
			refresh();
			// The refresh branch leaves pageNo alone, so it is advanced here, and the first
			// pull-up asks for page 2.
			pageNo++;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefresh = false;
			if(!isEnd) {
				refresh();
			} else {
				// The end was already reached: a toast says so and the indicator is closed without
				// a request.
				LogUtis.showTast(getActivity(), "到底了");
				mRefreshListView.onRefreshComplete();
			}
		}
		
	}
}
