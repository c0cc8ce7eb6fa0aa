package hot.com.hotskin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows inflated from one layout, one per list item, in list order: positions index the caller's list.
 */
abstract class RowAdapter<T> extends BaseAdapter {
	private List<T> list;
	private final int layout;
	private final LayoutInflater inflater;
	protected final Context context;

	RowAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		bind(convertView, list.get(position));
		return convertView;
	}

	/** Shows item in row, a view inflated from the layout. */
	abstract void bind(View row, T item);
}
