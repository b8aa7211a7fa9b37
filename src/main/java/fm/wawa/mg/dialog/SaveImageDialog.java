/*
 * Builds a dialog with a title and two tappable text areas, and a tap on either area dismisses it
 * by default. createDialog shows the dialog, sets its layout and keeps it in a static field. The
 * button setters then look their views up on that stored instance, so createDialog must be called
 * before them.
 */
package fm.wawa.mg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fm.wawa.mg.R;

public class SaveImageDialog extends Dialog {
	private ImageView line;
	private TextView mTitle;
	private TextView mOkButton;
	private TextView mCancelButton;
	private TextView mContent;
	private static SaveImageDialog dlg;
	private static Context mContext;
	
	public SaveImageDialog(Context context) {
		super(context);
	}

	private SaveImageDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Each call replaces the static dlg and mContext, so the button setters act on the most
	 * recently created dialog. The findViewById calls come after setContentView because the views
	 * exist only once the layout is set.
	 */
	public static SaveImageDialog createDialog(Context context){
		mContext = context;
		dlg = new SaveImageDialog(context, R.style.NotTitleBarDialog);
		dlg.show();
		dlg.setContentView(R.layout.save_image_layout);
		dlg.findViewById(R.id.saveImageClose).setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View v) {
         		dlg.dismiss();
         	}
		});
		dlg.findViewById(R.id.saveImageContent).setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View v) {
         		dlg.dismiss();
         	}
		});
		return dlg;
	}
	
	/**
	 *  Funtion: 设置正面按钮
	 *  Param: CharSequence text, android.view.View.OnClickListener ls
	 */
	public void setPositiveButton(CharSequence text, android.view.View.OnClickListener ls) {
		// Setting ls replaces the default dismiss listener, so ls must dismiss the dialog itself
		// if it should close. The text color is resolved through the stored static context.
		mOkButton = (TextView) dlg.findViewById(R.id.saveImageClose);
		mOkButton.setOnClickListener(ls);
		mOkButton.setTextColor(mContext.getResources().getColor(R.color.w3_03));
		mOkButton.setText(text);
	}
	
	/**
	 *  Funtion: 设置内容区域按钮
	 *  Param: CharSequence text, android.view.View.OnClickListener ls
	 */
	public void setNavigaterButton(CharSequence text, android.view.View.OnClickListener ls) {
		// As with the positive button, ls replaces the default dismiss on the content area.
		mOkButton = (TextView) dlg.findViewById(R.id.saveImageContent);
		mOkButton.setOnClickListener(ls);
		mOkButton.setText(text);
	}
	
	/**
	 *  Funtion: 去掉标题
	 */
	public void setTitleHide() {
		// The title methods use this instance's findViewById, unlike the button setters, so they
		// work on whichever dialog they are called on.
		mTitle = (TextView) findViewById(R.id.saveImageTitle);
		mTitle.setVisibility(View.GONE);
	}
	
	/**
	 *  Funtion: 设置标题
	 */
	@Override
	public void setTitle(int resid) {
		mTitle = (TextView) findViewById(R.id.saveImageTitle);
		mTitle.setText(resid);
	}
	
	/**
	 *  Funtion: 设置标题
	 */
	public void setTitle(String tips) {
		mTitle = (TextView) findViewById(R.id.saveImageTitle);
		mTitle.setText(tips);
	}
}
