/*
 * Hosts a ViewPager of meet pages, one MeetFragment per MeetBean. onCreate starts fetching the
 * first page of up to 30 beans and registers for PushMsg events. onViewCreated creates the list
 * and the adapter, which hold the same list object, so adding beans and notifying the adapter adds
 * pages. After a load, or when a push arrives, onEvent moves the pager to the bean with the pushed
 * uid, while selectItem lets a caller replace the whole list.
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
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.PushMsg;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;

import java.util.ArrayList;
import java.util.List;

public class MeetFragmentMain extends Fragment {

    /**
     * Starts MainActivity rather than this fragment; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ViewPager mViewPager;
    private ArticleFragmentAdapter mAdapter;
    private TextView mArticleNum;
    private List<MeetBean> mMeet;
    /**
     * Request paging values; only these initial values are sent, and nothing here changes them.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    private static boolean isFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists; its callback adds to mMeet and notifies
        // mAdapter, both of which initViews creates.
        getMeetInfo();
        EventBus.getDefault().register(this, "onEvent", PushMsg.class);

    }

    /**
     * Moves the pager to the bean whose uid equals the push id. If several match, the last one
     * wins; if none match, the page stays. The sticky push is kept until a loaded list takes it.
     */
    public void onEvent(PushMsg msg) {
        final String id = msg.getId();
        for (int i = 0; i < mMeet.size(); i++) {
            if (mMeet.get(i).getUid().equals(id)) {
                mViewPager.setCurrentItem(i);
            }
        }
        if (!mMeet.isEmpty()) {
            EventBus.getDefault().removeStickyEvent(msg);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtis.log("--------------------");
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            initViews(view);
        }
    }

    private void getMeetInfo() {
        HttpUtils.getMeet(pageNo, pageSize, new ICallBack<List<MeetBean>>() {
            @Override
            public void onResult(List<MeetBean> result) {
                // A null result leaves the pages unchanged. After new beans are added, a pending
                // sticky push is applied now, since it may have arrived before any page could
                // match it.
                if (result != null) {
                    mMeet.addAll(result);
                    mAdapter.notifyDataSetChanged();
                    PushMsg push = EventBus.getDefault().getStickyEvent(PushMsg.class);
                    if (push != null) {
                        onEvent(push);
                    }
                }
            }

            @Override
            public void onError(Throwable err) {
                // Failures are only logged; no retry is made.
                LogUtis.log("error:" + err.getLocalizedMessage());
            }
        });

    }

    private void initViews(View view) {
        // The adapter keeps this same list, so every later change to mMeet must be followed by
        // notifyDataSetChanged.
        mMeet = new ArrayList<MeetBean>();
        mArticleNum = (TextView) view.findViewById(R.id.tvNum);
        mArticleNum.setVisibility(View.GONE);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mAdapter = new ArticleFragmentAdapter(getChildFragmentManager(), mMeet);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * position is one-based: a value of 1 or more replaces all pages with data and selects page
     * position - 1, so 3 selects index 2, while 0 or below changes nothing.
     */
    public void selectItem(List<MeetBean> data, int pageNo, int position) {
        if (position > 0) {
            mMeet.clear();
            mMeet.addAll(data);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared list and ends the PushMsg registration made in onCreate.
        mMeet.clear();
        EventBus.getDefault().unregister(this);
    }

    public class ArticleFragmentAdapter extends FragmentStatePagerAdapter {
        private List<MeetBean> list;

        public ArticleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public ArticleFragmentAdapter(FragmentManager fm, List<MeetBean> mList) {
            super(fm);
            this.list = mList;
        }

        /**
         * Each page gets a fresh MeetFragment carrying its bean in its arguments.
         */
        @Override
        public Fragment getItem(int position) {
            MeetBean mRow = list.get(position);
            MeetFragment mf = MeetFragment.getInstance(mRow);
            return mf;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * POSITION_NONE tells the pager that every existing page is stale, so after
         * notifyDataSetChanged all pages are rebuilt from the current list, which lets
         * selectItem's replaced list show new content.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Both state overrides only defer to the base class, which saves and restores the pages'
         * fragment state.
         */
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
