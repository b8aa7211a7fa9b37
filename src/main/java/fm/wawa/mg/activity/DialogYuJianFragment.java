/*
 * Shows a pull-down-only list of MeetBean items fetched through HttpUtils.getMeet. onViewCreated
 * builds the list and adapter and sets the item-click handler, then starts the first load itself.
 * Each load asks for page pageNo of size 30 and replaces mData with the reply. A tap passes mData,
 * pageNo and the position to the callback given to setCallback, then finishes the hosting activity
 * with a slide animation.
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
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DialogYuJianFragment extends Fragment {
	
	// 遇见数据
	private List<MeetBean> mData = null;
	private RefreshListView mRefreshListView;
	private DifferentPageAdapter<MeetBean> mListAdapter = null;
	/**
	 * Not changed anywhere in this class, so every load asks for the first 30 items and taps
	 * always report page 1.
	 */
	private int pageNo = 1;
	private int pageSize = 30;
	private boolean isEnd;
	private boolean isRefresh;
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
		mData = new ArrayList<MeetBean>();
		mRefreshListView = (RefreshListView) view.findViewById(R.id.dialogRefreshList);
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener());
		initData();
		// Called after the adapter is attached. Entering the refreshing state only shows the
		// indicator, so the pull-down listener is run by hand for the first load.
		mRefreshListView.setRefreshing();
		new OnRefreshListener().onPullDownToRefresh(mRefreshListView);
	}
	
	private void initData() {
		// The adapter wraps mData itself, so the clear and addAll in the reply handler appear once
		// notifyDataSetChanged runs.
		mListAdapter = new DifferentPageAdapter<MeetBean>(getActivity(), mData);
		mRefreshListView.setAdapter(mListAdapter);
		mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored until setCallback has supplied a receiver.
				if(mCallback != null) {
					mCallback.onMeetItemSelect(mData, pageNo, position);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				}
			}
		});
	}
	
	private void getYuJianListInfo() {
		HttpUtils.getMeet(pageNo, pageSize, new ICallBack<List<MeetBean>>() {
			
			@Override
			public void onResult(List<MeetBean> result) {
				if(result != null) {
					// Each reply replaces the whole list rather than appending; a null reply keeps
					// the old rows, but the indicator is still closed below.
					mData.clear();
					mData.addAll(result);
					mListAdapter.notifyDataSetChanged();
				}
				mRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onError(Throwable error) {
				// Closing the indicator on failure lets the user pull again.
				mRefreshListView.onRefreshComplete();
			}
		});
	}
	

	public void setCallback(ShowAllContentPagerActivity.OnDialogDimiss cb) {
		this.mCallback = cb;
	}
	
	/**
	 * Only pull-down loads data, which fits the PULL_DOWN_TO_REFRESH mode set in onViewCreated.
	 */
	class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			getYuJianListInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loads nothing and only closes the indicator.
			mRefreshListView.onRefreshComplete();
		}
		
	}
}
