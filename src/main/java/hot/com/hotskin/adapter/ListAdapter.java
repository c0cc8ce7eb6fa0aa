package hot.com.hotskin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Person;

import java.util.List;

/**
 * Rows of the member list (R.layout.member_item): name, age, sex as a word, phone, in list order.
 */
public class ListAdapter extends BaseAdapter {
	private List<Person> list;
	private final LayoutInflater inflater;
	private final Context context;

	public ListAdapter(List<Person> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Person> list) {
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
			convertView = inflater.inflate(R.layout.member_item, parent, false);
		Person p = list.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(p.getName());
		((TextView) convertView.findViewById(R.id.item_age)).setText(p.getAge());
		// "0" is a man, any other value a woman, as in the member detail screen.
		((TextView) convertView.findViewById(R.id.item_sex)).setText(
				context.getString("0".equals(p.getSex()) ? R.string.str_man : R.string.str_woman));
		((TextView) convertView.findViewById(R.id.item_phone)).setText(p.getPhone());
		return convertView;
	}
}
