/*
 * Shows musicians one per `ViewPager` page, each page a `MusicianFragment` for that musician's
 * uid, and loads the directory page by page. The next page is requested when the last loaded
 * musician is selected; `isEnd` and `isLoading` keep it from asking past the end or twice at once.
 * `selectItem` lets a caller replace the list and jump to a position. On a failed load, a refresh
 * button retries the same page.
 */
package fm.wawa.mg.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.MusicianBean;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;

import java.util.ArrayList;
import java.util.List;

public class MusicianFragmentMain extends Fragment {
	private MusicianFragmentAdapter mAdapter;
	/**
	 * Passed unchanged to every list request as its type.
	 */
	private int mType = 0;
	private List<MusicianBean> mMusician;
	private ViewPager viewPager;
	private boolean isEnd = false;
	// set while a page is being requested, so coming back to the last musician asks no second time
	private boolean isLoading;
	/**
	 * Next page to request; it advances only after a full page arrives.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private TextView musicianPage;
	private String itemId;
	private ProgressBar mProgressBar;
	private Button mButtonRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMusician = new ArrayList<MusicianBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.musician_fragment_main_layout, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isAdded()) {
			initViews(view);
		}
	}

	private void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		musicianPage = (TextView) view.findViewById(R.id.musicianPage);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mButtonRefresh = (Button) view.findViewById(R.id.refresh);
		mButtonRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries the page that failed, since `currentPage` did not advance.
				getMusician(mType, currentPage, pageSize);
			}
		});
		// The adapter holds the same list object as `mMusician`, so changes to `mMusician` show
		// after `notifyDataSetChanged`.
		mAdapter = new MusicianFragmentAdapter(getChildFragmentManager(), mMusician);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Loads more only on the last item, e.g. with 10 musicians at position 9.
				if (mMusician.size()-position == 1 && !isEnd && !isLoading) {
					getMusician(mType, currentPage, pageSize);
				}
				// The total shown comes from the first musician's `total_count`.
				musicianPage.setText(mMusician == null ? "" : (position + 1) + "/"+ mMusician.get(0).getTotal_count());
			}
		});
		getMusician(mType, currentPage, pageSize);
	}
	
	private void getMusician(int type, final int currentPage,final int pageSize) {
		isLoading = true;
		HttpUtils.getMusicianListInfo(type, currentPage, pageSize, new ICallBack<List<MusicianBean>>() {
			
			@Override
			public void onResult(List<MusicianBean> result) {
				isLoading = false;
				if (result != null) {
					mProgressBar.setVisibility(View.GONE);
					mButtonRefresh.setVisibility(View.GONE);
					// A full page, e.g. 10 of 10, means more may follow; 7 of 10 marks the end,
					// and `currentPage` stays where it was.
					if (result.size() == pageSize) {
						isEnd = false;
						MusicianFragmentMain.this.currentPage++;
					}else {
						isEnd = true;
					}
					mMusician.addAll(result);
				}
				// A null result leaves the list and the progress bar as they were, but still
				// clears `isLoading`.
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(Throwable err) {
				isLoading = false;
				mProgressBar.setVisibility(View.GONE);
				mButtonRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	public class MusicianFragmentAdapter extends FragmentStatePagerAdapter {
		private List<MusicianBean> list = null;

		public MusicianFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public MusicianFragmentAdapter(FragmentManager fm, List<MusicianBean> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int pos) {
			// Each page builds a new `MusicianFragment` from the uid at that position.
			MusicianFragment f = MusicianFragment.getInstance(list.get(pos).getUid());
			return f;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}
	}

	// pageNo is the directory's next page, as for the other pages
	public void selectItem(List<MusicianBean> list, int pageNo, int position) {
		// A negative position changes nothing. This needs `initViews` to have run, because it uses
		// `mAdapter` and `viewPager`.
		if (position >= 0) {
			currentPage = pageNo;
			// With `pageNo` 3 and `pageSize` 10 the threshold is 20, so a list of 25 sets `isEnd`
			// and one of 15 clears it.
			isEnd = list.size() > (pageNo - 1) * pageSize;
			mMusician.clear();
			mMusician.addAll(list);
			mAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(position);
		}
	}
}
