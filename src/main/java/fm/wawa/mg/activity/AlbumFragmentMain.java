/*
 * Pages through magazine issues with a ViewPager, one AlbumFragment per Album. Albums are fetched
 * through HttpUtils in pages of pageSize. Each result is appended to mAlbums, which the adapter
 * reads directly, and the adapter is then notified. Selecting the last loaded page asks for the
 * next one, guarded by isEnd and isLoading, and the refresh button shown after an error retries
 * the same page. selectItem lets a caller replace the whole list and jump to a page.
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

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment:按期翻页显示杂志
 */
public class AlbumFragmentMain extends Fragment {

    /**
     * The adapter holds this same list instance, and after initViews creates the adapter it is
     * only cleared and added to, so the adapter sees every change.
     */
    private List<Album> mAlbums;
    private DownloadManager mDownloadManager;
    private ViewFragmentAdapter mAdapter;
    private ViewPager mViewPager;
    private String itemId;
    /**
     * Set when a page comes back shorter than pageSize, or by selectItem; while set, reaching the
     * last page requests nothing.
     */
    private boolean isEnd;
    // set while a page is being requested, so coming back to the last album asks no second time
    private boolean isLoading;

    private ProgressBar mProgressBar;
    private Button mButtonRefresh;
    /**
     * Next page to request, counted from 1; it advances only after a full page arrives.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private TextView mAlbumNum;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start MainActivity from a context that is not an activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public AlbumFragmentMain() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 创建fragment需要显示的视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the pager only while the fragment is attached, since initViews uses the child
        // fragment manager.
        if (isAdded()) {
            initData(view);
        }
    }

    private void initData(View view) {
        mAlbums = new ArrayList<Album>();
        mDownloadManager = MgApplication.getInstance().getDownloadManager();
        mDownloadManager.getAllDownloads();
        initViews(view);
    }

    private void initViews(View view) {
        mAlbums = new ArrayList<Album>();
        // MainActivity keeps this fragment in a static array, so a new view pages from the start.
        pageNo = 1;
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mAlbumNum = (TextView) view.findViewById(R.id.tvNum);
        mButtonRefresh = (Button) view.findViewById(R.id.refresh);
        mButtonRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAlbums();
            }
        });
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The adapter keeps a reference to mAlbums rather than a copy, so appends only need
        // notifyDataSetChanged.
        mAdapter = new ViewFragmentAdapter(getChildFragmentManager(), mAlbums);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reaching the last loaded page fetches the next one. For example, with 10 albums
                // loaded, selecting position 9 requests page pageNo unless isEnd is set or a
                // request is under way.
                if (mAlbums.size() - position == 1 && !isEnd && !isLoading) {
                    getAlbums();
                }
                // The counter shows the current issue over the first loaded issue; for example,
                // 12/20 when the selected page holds issue 12 and the list starts with issue 20.
                mAlbumNum.setText(mAlbums == null ? "" : new StringBuilder(mAlbums.get(position).getNum() + "").append("/").append(
                        mAlbums.get(0).getNum()).toString());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        getAlbums();
    }

    /**
     * Always requests the current pageNo; a failed request leaves pageNo unchanged, so a refresh
     * asks for the same page again.
     */
    private void getAlbums() {
        mProgressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        HttpUtils.getAlbums(pageNo, pageSize, new ICallBack<List<Album>>() {

            @Override
            public void onResult(List<Album> datas) {
                mButtonRefresh.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                isLoading = false;
                // A null result only hides the progress and refresh views; pageNo, isEnd and the
                // list stay as they were.
                if (datas != null) {
                    if (datas.size() > 0) {
                        if (pageNo == 1) {
                            // On the first page the counter starts as the first album's issue
                            // number alone.
                            mAlbumNum.setText(datas == null ? "0" : datas.get(0).getNum() + "");
                        }
                    }
                    // With pageSize 10, ten albums move pageNo on and clear isEnd; seven albums,
                    // or none, set isEnd and keep pageNo.
                    if (datas.size() < pageSize) {
                        isEnd = true;
                    } else {
                        pageNo++;
                        isEnd = false;
                    }
                    mAlbums.addAll(datas);
                    if (!mAlbums.isEmpty()) {
                        // Recomputed after the append because the current item may now exist; an
                        // empty list leaves the counter untouched.
                        mAlbumNum.setText(new StringBuilder(mAlbums.get(mViewPager.getCurrentItem()).getNum() + "").append("/").append(mAlbums.get(0).getNum()).toString());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex) {
                LogUtis.log("error:" + ex.getLocalizedMessage());
                mButtonRefresh.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    /**
     * position is 1-based: position 3 shows page index 2. A position of 0 or less changes nothing.
     * Otherwise the loaded albums and the paging cursor are both replaced; albums beyond the full
     * pages before pageNo are its short last page, so paging has ended.
     */
    public void selectItem(List<Album> albums, int pageNo, int position) {
        if (position > 0) {
            this.pageNo = pageNo;
            // With pageSize 10 and pageNo 3, 23 albums exceed 20 and set isEnd; exactly 20 leave
            // it clear, so reaching the last page loads page 3.
            isEnd = albums.size() > (pageNo - 1) * pageSize;
            mAlbums.clear();
            mAlbums.addAll(albums);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position - 1);
        }
    }

    /**
     * Builds each page as a new AlbumFragment for list.get(position), and getCount follows the
     * shared list's size.
     */
    public class ViewFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Album> list;

        public ViewFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public ViewFragmentAdapter(FragmentManager fm, List<Album> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            Album album = list.get(position);
            Fragment fragment = AlbumFragment.getInstance(album);
            // Records the id of the album whose page was built most recently.
            itemId = album.getMid() + "";
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // A page whose album left the list (selectItem puts the directory's own albums in) is
            // built anew; pages kept by a load stay as they are.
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
}
