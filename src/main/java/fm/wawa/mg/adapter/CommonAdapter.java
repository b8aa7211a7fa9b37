/*
 * Backs a list with a List held by reference: count, item and id are read straight from it, and a
 * row's id is its position. getView gets a recycled or new row through ViewHolder for the fixed
 * layout id, then leaves filling it to bindData.
 */
package fm.wawa.mg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：每一行由 ViewHolder 填充，子类只需实现 bindData
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mData;
	private int mLayoutId;

	public CommonAdapter(Context mContext, int mLayoutId, List<T> mData) {
		this.mContext = mContext;
		this.mLayoutId = mLayoutId;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// mData must not be null. The caller's list is kept as given, so after changing it the
		// caller must call notifyDataSetChanged.
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = ViewHolder.getViewHolder(mContext, mLayoutId,
				convertView, position);
		bindData(mViewHolder, position);
		return mViewHolder.getConvertView();
	}

	public abstract void bindData(ViewHolder mViewHolder, int position);
}
