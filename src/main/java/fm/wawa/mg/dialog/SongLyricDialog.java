/*
 * Displays a song's name, singer and lyrics in a dialog anchored to the top of the screen, and a
 * tap on the lyrics or outside the dialog closes it. The constructor sizes the window to the full
 * screen. onCreate then sets full width and four fifths of the display height.
 */
package fm.wawa.mg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.SongLyricBean;

public class SongLyricDialog extends Dialog {
	private TextView songLyr;
	private TextView songName;
	private TextView singerName;
	private SongLyricBean mLyric = null;
	
	private Context context;
	
	public SongLyricDialog(Context context,SongLyricBean lyric) {
		super(context, R.style.songLyricDialog);
		mLyric = lyric;
		this.context = context;
		ViewGroup.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
	}
	
	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics(); 
       getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
       Rect rect = new Rect();
       View view = getWindow().getDecorView();
       view.getWindowVisibleDisplayFrame(rect);
       // Unlike the other dialogs, this height keeps the status-bar area, so it is the full
       // display height.
       lay.height = dm.heightPixels;
       lay.width = dm.widthPixels;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_lyric_dialog_layout);
		songLyr = (TextView) findViewById(R.id.songDlgLyric);
		songName = (TextView) findViewById(R.id.songName);
		singerName = (TextView) findViewById(R.id.singerName);
		// A null lyric leaves the layout's default texts in place. The singer is wrapped in
		// dashes, so "A" shows as "— A —".
		if(mLyric != null){
			songName.setText(mLyric.getSongname());
			singerName.setText("— "+mLyric.getSonger() + " —");
			songLyr.setText(mLyric.getLyrics());
		}
		
		songLyr.setOnClickListener(new OnButtonClickListener());
		Window window = getWindow();
		WindowManager.LayoutParams param = window.getAttributes();
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int height =manager.getDefaultDisplay().getHeight();
		// The division by 5 happens first and drops the remainder, so a height of 1920 gives 384 ×
		// 4 = 1536, and 1921 also gives 1536.
		int dialogHeight = height/5*4;

		param.x = 0;
		// Gravity TOP anchors the window to the top edge, and onWindowAttributesChanged applies
		// the width, height and position.
		param.y = -1300;
		param.width =WindowManager.LayoutParams.FILL_PARENT;
		param.height = dialogHeight;
		param.gravity = Gravity.TOP;
		this.onWindowAttributesChanged(param);
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Only the lyric text view gets this listener, so the song and singer names do not close the
	 * dialog.
	 */
	private class OnButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.songDlgLyric:
					SongLyricDialog.this.dismiss();
					break;
			}
		}
	}

}
