/*
 * Shows four content lists as pager pages with a tab row, and closes when the empty area is
 * tapped. lanuch passes a page name and a Parcelable OnDialogDimiss callback. onCreate reads both
 * and hands the callback to each of the four fragments, which initData creates in tab order. The
 * page name picks the starting page. Tab taps move the pager, and page changes move the tab
 * highlight, both using indices 0 to 3.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.MusicianBean;
import fm.wawa.mg.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowAllContentPagerActivity extends FragmentActivity {

	private TextView musician;
	private TextView lieYue;
	private TextView yueRen;
	private TextView yuJian;
	private ViewPager mViewPager;
	private MainFragmentAdapter mainFragmentAdapter = null;
	private List<Fragment> fragments = null;
	private ImageView ivBottomLine;
	private View emptyView;
    private String page;
    private OnDialogDimiss mCallback;

    public static void lanuch(Context context,String page,OnDialogDimiss mCallback){
    	Intent intent = new Intent(context, ShowAllContentPagerActivity.class);
		intent.putExtra("page", page);
		// This works only because OnDialogDimiss extends Parcelable.
		intent.putExtra("callback", mCallback);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_all_content_page_layout);
		page = getIntent().getStringExtra("page");
		// Read before initView, because initData gives this callback to every fragment.
		mCallback = getIntent().getParcelableExtra("callback");
		initView();
	}
	
	private void initView() {
		emptyView = findViewById(R.id.emptyView);
		musician = (TextView) findViewById(R.id.musician);
		lieYue = (TextView) findViewById(R.id.lieYue);
		yueRen = (TextView) findViewById(R.id.yueRen);
		yuJian = (TextView) findViewById(R.id.yuJian);
		mViewPager = (ViewPager) findViewById(R.id.dialogPager);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Four pages with a limit of 4 (three are enough) keep every fragment alive while the user
		// swipes.
		mViewPager.setOffscreenPageLimit(4);
		initData();
	}
	
	private void initData() {
		fragments = new ArrayList<Fragment>();
		DialogYueRenFragment dialogYueRenFragment = new DialogYueRenFragment();
		dialogYueRenFragment.setCallback(mCallback);
		fragments.add(dialogYueRenFragment);
		
		DialogLieYueFragment dialogLieYueFragment = new DialogLieYueFragment();
		dialogLieYueFragment.setCallback(mCallback);
		fragments.add(dialogLieYueFragment);
		
		DialogYuJianFragment dialogYuJianFragment = new DialogYuJianFragment();
		dialogYuJianFragment.setCallback(mCallback);
		fragments.add(dialogYuJianFragment);
		
		DialogMusicianFragment dialogMusicianFragment = new DialogMusicianFragment();
		dialogMusicianFragment.setCallback(mCallback);
		fragments.add(dialogMusicianFragment);
		
		mainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(),fragments);
		mViewPager.setAdapter(mainFragmentAdapter);
		mViewPager.setCurrentItem(0);
		
		// The tab is highlighted by hand here. The pager is already on 0, and the listener is only
		// attached on the next line, so no page-selected event marks it.
		yueRen.setSelected(true);
		mViewPager.setOnPageChangeListener(new MainFragmentOnPageChangeListener());
		
		// Names map to pages: "乐文" to 0, "猎乐" to 1, "遇见" to 2, "音乐人" to 3. An unknown name stays
		// on 0. These jumps come after the listener is attached, so the tab highlight follows.
		if(!StringUtils.isEmpty(page)){
			if(page.equals("乐文")){
				mViewPager.setCurrentItem(0);
			}else if(page.equals("猎乐")){
				mViewPager.setCurrentItem(1);
			}else if(page.equals("遇见")){
				mViewPager.setCurrentItem(2);
			}else if(page.equals("音乐人")){
				mViewPager.setCurrentItem(3);
			}
		}else{
			mViewPager.setCurrentItem(0);
		}
		
		musician.setOnClickListener(new OnButtonClickListener());
		lieYue.setOnClickListener(new OnButtonClickListener());
		yueRen.setOnClickListener(new OnButtonClickListener());
		yuJian.setOnClickListener(new OnButtonClickListener());
		emptyView.setOnClickListener(new OnButtonClickListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	/**
	 * Tab ids use the same indices as the fragment list and onPageSelected: yueRen 0, lieYue 1,
	 * yuJian 2, musician 3.
	 */
	public class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.emptyView:
					finish();
					// Uses the same animation pair as lanuch.
					overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					break;
				case R.id.yueRen:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.lieYue:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.yuJian:
					mViewPager.setCurrentItem(2);
					break;
				case R.id.musician:
					mViewPager.setCurrentItem(3);
					break;
				default:
					break;
			}
		}
	}
	
	public class MainFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> list;

		public MainFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Serves the prebuilt fragments in list order, so getItem(i) is the i-th fragment added in
		 * initData.
		 */
		public MainFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public Parcelable saveState() {
			return super.saveState();
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}
	}

	public class MainFragmentOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Each index highlights exactly one of the four tabs and clears the other three.
			switch (index) {
			case 0:
				yueRen.setSelected(true);
				lieYue.setSelected(false);
				yuJian.setSelected(false);
				musician.setSelected(false);
				break;
			case 1:
				yueRen.setSelected(false);
				lieYue.setSelected(true);
				yuJian.setSelected(false);
				musician.setSelected(false);
				break;
			case 2:
				yueRen.setSelected(false);
				lieYue.setSelected(false);
				musician.setSelected(false);
				yuJian.setSelected(true);
				break;
			case 3:
				yueRen.setSelected(false);
				lieYue.setSelected(false);
				yuJian.setSelected(false);
				musician.setSelected(true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Must be implemented together with Parcelable's methods so it can ride in the launch Intent.
	 * Each method receives a list, a position in it and an equipment int.
	 */
	public interface OnDialogDimiss extends Parcelable{
		public void onArticleItemSelect(List<Article> list,int position,int equipment);
		public void onMusicianItemSelect(List<MusicianBean> list,int position,int equipment);
		public void onAlbumItemSelect(List<Album> list,int position,int equipment);
		public void onMeetItemSelect(List<MeetBean> list,int position,int equipment);
	}
}
