/*
 * Binds each MusicianBean to a row, loading its pimg image into the head image view and showing
 * its nickname as the sign text.
 */
package fm.wawa.mg.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.MusicianBean;
import fm.wawa.mg.utils.Util;

import java.util.List;

/**
 * 乐人列表数据适配器
 */
public class DialogMusicianAdapter extends CommonAdapter<MusicianBean> {

	public DialogMusicianAdapter(Context mContext, int mLayoutId,
			List<MusicianBean> mData) {
		super(mContext, mLayoutId, mData);
	}

	@Override
	public void bindData(ViewHolder mViewHolder, int position) {
		// Views come from the ViewHolder cache, so rebinding a recycled row skips repeated
		// findViewById lookups.
		MusicianBean musicianBean = getItem(position);
		ImageView musicianHeadImg = mViewHolder
				.getView(R.id.musicianHeadImage);
		TextView musicianSign = mViewHolder.getView(R.id.musicianSign);
		Util.displayImage(musicianHeadImg, musicianBean.getPimg());
		musicianSign.setText(musicianBean.getNickname());

	}

}
