/*
 * Opens a screen titled "彩铃订购" with a list of recommended songs passed in the Intent. launch
 * stores the list as a Serializable extra under "songList", and onCreate reads it back, binds
 * three layout rows and sets the title. Only the first row gets a click listener.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.RecommendSongBean;

import java.io.Serializable;
import java.util.List;

public class SelectCmccActivity extends BaseActivity {

	private RelativeLayout activityTitle;
	private List<RecommendSongBean> list;
	private LinearLayout goCmccLayout1;
	private LinearLayout goCmccLayout2;
	private LinearLayout goCmccLayout3;
	private TextView titleText;
	public static void launch(Context mContext,List<RecommendSongBean> mList) {
		Intent intent = new Intent(mContext, SelectCmccActivity.class);
		// The list object must really be Serializable, such as an ArrayList, or this cast throws.
		intent.putExtra("songList", (Serializable)mList);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_cmss_layout);
		list = (List<RecommendSongBean>) getIntent().getSerializableExtra("songList");
		activityTitle = (RelativeLayout) findViewById(R.id.layout_title);
		goCmccLayout1 = (LinearLayout)findViewById(R.id.goToLayout1);
		goCmccLayout2 = (LinearLayout)findViewById(R.id.goToLayout2);
		goCmccLayout3 = (LinearLayout)findViewById(R.id.goToLayout3);
		// The title TextView is looked up inside the title bar layout, not the whole content view.
		titleText = (TextView) activityTitle.findViewById(R.id.webTitle);
		titleText.setText("彩铃订购");
		goCmccLayout1.setOnClickListener(new OnButtonClickListener());
		
	}
	
	private class OnButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}
}
