/*
 * Shows a series of articles one per page in a swipeable pager, with a counter reading "shown
 * article's number/first article's number". initViews looks up the views, hands the shared
 * mArticles list to the adapter and starts the first request. getArticles asks HttpUtils for page
 * pageNo; on success it appends the results, moves to the next page only when a full page arrived,
 * and notifies the adapter. Reaching the last loaded article loads more unless isEnd or isLoading
 * is set. selectItem lets outside code replace the list and jump to a page; it uses mArticles,
 * mAdapter and mViewPager, so initViews must have run first.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.content.Intent;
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
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;

import java.util.ArrayList;
import java.util.List;

public class YuerenFragmentMain extends Fragment {

	private TextView mArticleNum;

	private ViewPager mViewPager;

	private ArticleFragmentAdapter mAdapter;

	private List<Article> mArticles;

	private String itemId;

	/**
	 * Next page to request; reset to 1 in initViews and raised by one only after a full page
	 * arrives.
	 */
	private int pageNo = 1;

	/**
	 * Sent with each request; a reply shorter than this marks the end of the series.
	 */
	private int pageSize = 10;

	/**
	 * Set when a reply holds fewer than pageSize articles, which stops loading on swipe.
	 */
	private boolean isEnd;

	/**
	 * Set while a page is being requested, so coming back to the last article asks no second time.
	 */
	private boolean isLoading;

	private ProgressBar mProgressBar;

	private Button mButtonRefresh;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start MainActivity from a context that is not an activity.
	 */
	public static void launch(Context mContext) {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yueren, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtis.log("--------------------");
		super.onViewCreated(view, savedInstanceState);
		// Views are wired only while the fragment is attached, since initViews needs
		// getChildFragmentManager.
		if (this.isAdded()) {
			initViews(view);
		}
	}

	private void initViews(View view) {
		// The adapter keeps this same list by reference, so articles appended later appear once
		// notifyDataSetChanged is called.
		mArticles = new ArrayList<Article>();
		pageNo = 1;
		mArticleNum = (TextView) view.findViewById(R.id.tvNum);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mButtonRefresh = (Button) view.findViewById(R.id.refresh);

		mButtonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getArticles();
			}
		});

		mAdapter = new ArticleFragmentAdapter(getChildFragmentManager(),
				mArticles);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Load the next page when the last loaded article is shown
				if (mArticles.size() - position == 1) {
					if (!isEnd && !isLoading) {
						getArticles();
					}
				}
				mArticleNum
						.setText(mArticles == null ? ""
								: new StringBuilder()
										.append(mArticles.get(position)
												.getNumber()).append("/")
										.append(mArticles.get(0).getNumber())
										.toString());
			}
		});
		// First request, for page 1.
		getArticles();
	}

	private void getArticles() {
		mProgressBar.setVisibility(View.VISIBLE);
		isLoading = true;
		// The first argument is passed unchanged on every call; only pageNo varies between
		// requests.
		HttpUtils.getArticles(543, pageNo, pageSize,
				new ICallBack<List<Article>>() {

					@Override
					public void onResult(final List<Article> articles) {
						mProgressBar.setVisibility(View.GONE);
						mButtonRefresh.setVisibility(View.GONE);
						isLoading = false;
						if (articles != null) {
							LogUtis.log("siz:" + articles.size());
							// On page 1 the counter first shows only the first article's number;
							// the fuller text set below then replaces it.
							if (articles.size() > 0 && pageNo == 1) {
								mArticleNum
										.setText(articles == null ? "0" : (articles
												.get(0).getNumber() + ""));
							}
							// With pageSize 10, a reply of 10 moves pageNo to 2; a reply of 7 sets
							// isEnd and keeps pageNo.
							if (articles.size() >= pageSize) {
								pageNo = pageNo + 1;
								isEnd = false;
							} else {
								isEnd = true;
							}
							mArticles.addAll(articles);
							// After a load, the counter shows the shown article's number over
							// the first one's, e.g. "12/12" on the first.
							mArticleNum
									.setText(mArticles == null || mArticles.isEmpty() ? ""
											: new StringBuilder()
													.append(mArticles.get(mViewPager.getCurrentItem())
															.getNumber())
													.append("/")
													.append(mArticles.get(0)
															.getNumber())
													.toString());

							// Must follow the addAll so the pager sees the new count.
							mAdapter.notifyDataSetChanged();

						}

					}

					@Override
					public void onError(Throwable err) {
						// The refresh button retries the same pageNo, because pageNo changes only
						// on success.
						mButtonRefresh.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						isLoading = false;
					}
				});
	}

	/**
	 * Builds one ArticleFragment per article from the shared list. FragmentStatePagerAdapter drops
	 * off-screen fragments and recreates them through getItem.
	 */
	public class ArticleFragmentAdapter extends FragmentStatePagerAdapter {

		private List<Article> list;

		public ArticleFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public ArticleFragmentAdapter(FragmentManager fm, List<Article> list) {
			super(fm);
			this.list = list;

		}

		@Override
		public Fragment getItem(int i) {
			Article article = list.get(i);
			ArticleFragment fragment = ArticleFragment.getInstance(article);
			// The pager also builds neighbouring pages ahead of time, so this holds the id of the
			// last article built, which need not be the one shown.
			itemId = article.getId();
			return fragment;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// A page whose article left the list (selectItem puts the directory's own articles in)
			// is built anew; pages kept by a load stay as they are.
			return list.contains(((Fragment) object).getArguments().getSerializable("data")) ? super.getItemPosition(object) : POSITION_NONE;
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
	/**
	 * Replaces the loaded list and jumps to a 1-based position, so posion 3 selects index 2. Zero
	 * or a negative value does nothing. Articles beyond the full pages before pageNo are its short
	 * last page, so paging has ended.
	 */
	public void selectItem(List<Article> list,int pageNo,int posion) {
		if(posion>0){
			this.pageNo=pageNo;
			isEnd = list.size() > (pageNo - 1) * pageSize;
			this.mArticles.clear();
			this.mArticles.addAll(list);
			this.mAdapter.notifyDataSetChanged();
			// Called after notifyDataSetChanged so the target index is within the new count;
			// posion 1 selects the first page.
			this.mViewPager.setCurrentItem(posion-1);
		}
	}

}
