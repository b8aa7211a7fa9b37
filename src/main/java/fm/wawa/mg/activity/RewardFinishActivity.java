/*
 * Shows the screen after a reward for a track: the amount, the musician, a blurred copy of the
 * cover and four share buttons. lanuch passes the amount and the Track as extras. Both onCreate
 * and onNewIntent read them and call intiView, which binds views, sets listeners and starts
 * MyAsycTask to download the cover off the main thread. onPostExecute blurs the cover, saves the
 * blurred copy through saveMyBitmap (which sets newFilePath) and fills the text views. Each share
 * button forwards the track, a channel tag, the amount, the typed text and newFilePath to
 * CutImageSharedActivity.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.utils.FileUtils;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MyFastBlurUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RewardFinishActivity extends FragmentActivity {
	private TextView rewardFinishBg;
	private TextView rewardFinishMoney;
	private TextView rewardMusicianName;
	private CircleImageView rewardMusicianImg;
	private EditText rewardThink;

	private TextView rewardSharedWX;
	private TextView rewardSharedFriend;
	private TextView rewardSharedWB;
	private TextView rewardSharedQQ;
	private TextView blurText;
	private TextView rewardFinishBack;
	private int rewardMoney;
	private Track mTrack = null;
	private String newFilePath;

	/**
	 * The context is cast to Activity for the slide-in transition, so it must be an Activity or
	 * the cast throws.
	 */
	public static void lanuch(Context context, int money, Track mTrack) {
		Intent intent = new Intent(context, RewardFinishActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("track", mTrack);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.fake);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_finish_back_layout);

		Intent in = getIntent();
		// A missing "money" extra gives 0, which later shows as ￥0.00.
		rewardMoney = in.getIntExtra("money", 0);
		mTrack = (Track) in.getSerializableExtra("track");
		intiView();


	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the new intent's extras directly. intiView then rebinds the views and starts
		// another cover download.
		rewardMoney = intent.getIntExtra("money", 0);
		mTrack = (Track) intent.getSerializableExtra("track");
		intiView();
	}

	private void intiView() {
		rewardFinishBg = (TextView) findViewById(R.id.rewardFinishBg);
		rewardFinishMoney = (TextView) findViewById(R.id.rewardFinishMoney);
		rewardMusicianName = (TextView) findViewById(R.id.rewardMusicianName);
		rewardMusicianImg = (CircleImageView) findViewById(R.id.rewardMusicianImg);
		blurText = (TextView) findViewById(R.id.blurText);
		rewardThink = (EditText) findViewById(R.id.rewardThink);
		rewardSharedWX = (TextView) findViewById(R.id.rewardSharedWX);
		rewardSharedFriend = (TextView) findViewById(R.id.rewardSharedFriend);
		rewardSharedWB = (TextView) findViewById(R.id.rewardSharedWB);
		rewardSharedQQ = (TextView) findViewById(R.id.rewardSharedQQ);
		rewardFinishBack = (TextView) findViewById(R.id.rewardFinishBack);
		// All five buttons use the same listener class, which decides what to do from the clicked
		// view's id.
		rewardSharedWX.setOnClickListener(new OnButtonClickListener());
		rewardSharedFriend.setOnClickListener(new OnButtonClickListener());
		rewardSharedWB.setOnClickListener(new OnButtonClickListener());
		rewardFinishBack.setOnClickListener(new OnButtonClickListener());
		rewardSharedQQ.setOnClickListener(new OnButtonClickListener());

		// mTrack must not be null here. The amount, name and blurred background are filled only
		// when this task finishes, so until then they show the layout's defaults.
		new MyAsycTask().execute(mTrack.getImage());

	}

	/**
	 * Name and extension are split from "temp2.jpg", giving SDPath/myFolder2/temp2_cropped.jpg.
	 * newFilePath is set once the write has ended without an error. FileOutputStream truncates, so
	 * each save overwrites the last one.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		// 设置一个要存放截取图片的目标位置
		File file = new File(FileUtils.SDPath + "myFolder2");
		// mkdir creates only the last folder level and its result is not checked.
		if (!file.exists()) {
			file.mkdir();
		}
		// Only the file name of this path is used; the file is written under FileUtils.SDPath, not
		// at this location.
		File file2 = new File("/sdcard/temp2.jpg".trim());
		String fileName = file2.getName();
		String mName = fileName.substring(0, fileName.lastIndexOf("."));
		String sName = fileName.substring(fileName.lastIndexOf("."));
		String path = FileUtils.SDPath + "myFolder2/" + mName + "_cropped" + sName;

		file2 = new File(path);
		FileOutputStream fos = null;
		try {
			// createNewFile returns false when the file already exists, which is ignored because
			// the stream below truncates it anyway.
			file2.createNewFile();
			fos = new FileOutputStream(file2);
			try {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			// Reached only after compress, flush and close all succeed; if any of them throws, the
			// IOException skips this line and newFilePath keeps its old value.
			newFilePath = path;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onClickRewardFinish(View v) {
		finish();
	}

	public class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The text is read at click time, so whatever the user typed last is what gets shared.
			String think = rewardThink.getText().toString();

			switch (v.getId()) {
			case R.id.rewardFinishBack:
				finish();
				overridePendingTransition(R.anim.fake, R.anim.slide_right_out);
				break;
			case R.id.rewardSharedWX:
				// newFilePath is still null if the button is pressed before the blurred cover is
				// saved, or if saving failed.
				CutImageSharedActivity.lanuch(RewardFinishActivity.this, mTrack, "wx", rewardMoney, think, newFilePath);
				break;
			case R.id.rewardSharedFriend:
				CutImageSharedActivity.lanuch(RewardFinishActivity.this,  mTrack, "friend", rewardMoney, think, newFilePath);
				
				break;
			case R.id.rewardSharedWB:
				CutImageSharedActivity.lanuch(RewardFinishActivity.this, mTrack, "wb", rewardMoney, think, newFilePath);
				break;
			case R.id.rewardSharedQQ:
				CutImageSharedActivity.lanuch(RewardFinishActivity.this,  mTrack, "qq", rewardMoney, think, newFilePath);
				break;

			default:
				break;
			}
		}

	}

	public class MyAsycTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... value) {
			URL fileUrl = null;
			Bitmap bitmap = null;
			try {
				// value[0] is the Track image URL. A malformed URL makes the task return null.
				fileUrl = new URL(value[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			if (fileUrl == null) {
				return null;
			}

			try {
				HttpURLConnection conn = (HttpURLConnection) fileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it cannot decode. An IOException also leaves
				// bitmap null, so onPostExecute must cope with a null result.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// 35 is passed as the blur radius. Only a non-null blurred bitmap is saved, but it is
			// used as the background either way.
			Bitmap blurred = MyFastBlurUtils.doBlur(result, 35, false);
			if (blurred != null)
				saveMyBitmap(blurred);
			blurText.setBackground(new BitmapDrawable(getResources(), blurred));
			// The background switches to the share color only after the download ends, together
			// with the other fields.
			rewardFinishBg.setBackgroundColor(getResources().getColor(
					R.color.rewardSharedBg));
			Util.displayImage(rewardMusicianImg, mTrack.getImage());
			// In yuan with the fen, so 1050 shows as "￥10.50" and 99 as "￥0.99".
			rewardFinishMoney.setText("￥" + String.format("%.2f", rewardMoney / 100.0));
			// Puts the singer's name on a second line after the fixed text.
			rewardMusicianName.setText("我在余音打赏支持了\n音乐人" + mTrack.getSonger());
		}

	};
	
    @Override  
    protected void onDestroy() {  
    	super.onDestroy(); 
    	LogUtis.log(".......ondestry");
    }


}
