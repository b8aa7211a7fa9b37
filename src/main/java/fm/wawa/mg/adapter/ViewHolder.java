/*
 * Keeps a list row's inflated view together with a cache of its child views. getViewHolder either
 * inflates a new view and tags it with a new holder, or returns the holder already stored in the
 * given view's tag. getView looks each child up once and keeps it in a SparseArray keyed by id.
 */
package fm.wawa.mg.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 用来优化ListView列表的
 */
public class ViewHolder {

	private SparseArray<View> mViews;         //存储子View的集合
	private View convertView;		          //ListView中子View
	private int mPosition;                    //当前View的定位


	/**
	 * 构造方法私有化，对类外界屏蔽
	 * @param mContext     上下文
	 * @param layoutID     布局ID
	 * @param convertView  List列表的每一项
	 * @param position     布局定位
	 */
	private ViewHolder(Context mContext, int layoutID, View convertView,
			int position) {
		if (convertView == null) {
			this.convertView = LayoutInflater.from(mContext).inflate(layoutID,
					null);
			// The tag is what lets getViewHolder hand back this holder when the list passes the
			// view in again.
			this.convertView.setTag(this);

		} else {
			this.convertView = convertView;
		}
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
	}

	public static ViewHolder getViewHolder(Context mContext, int layoutID,
			View conView, int postion) {
		if (conView == null) {
			return new ViewHolder(mContext, layoutID, conView, postion);
		}
		// The tag set in the constructor is returned, so mPosition keeps the position from the
		// row's first bind.
		return (ViewHolder) conView.getTag();
	}

	/**
	 * 通过viewID获取控件
	 */
	@SuppressWarnings("unchecked")
	public <T> T getView(int resid) {
		View v = mViews.get(resid);
		if (v == null) {
			// A missing id gives null, which is stored but still counts as absent, so it is looked
			// up again next time.
			v = convertView.findViewById(resid);
			mViews.put(resid, v);
		}
		return (T) v;
	}

	public View getConvertView() {
		return convertView;
	}
}
