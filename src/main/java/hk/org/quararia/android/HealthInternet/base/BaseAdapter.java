package hk.org.quararia.android.HealthInternet.base;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * A list adapter over a typed list; subclasses build the rows in getView with mInflater.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected LayoutInflater mInflater;
	private List<T> list;

	public BaseAdapter(Context context, List<T> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
