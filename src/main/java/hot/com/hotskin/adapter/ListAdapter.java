package hot.com.hotskin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Person;

import java.util.List;

/**
 * Rows of the member list (R.layout.member_item): name, age, sex as a word, phone, in list order.
 */
public class ListAdapter extends RowAdapter<Person> {

	public ListAdapter(List<Person> list, Context context) {
		super(context, list, R.layout.member_item);
	}

	@Override
	void bind(View row, Person p) {
		((TextView) row.findViewById(R.id.item_name)).setText(p.getName());
		((TextView) row.findViewById(R.id.item_age)).setText(p.getAge());
		// "0" is a man, any other value a woman, as in the member detail screen.
		((TextView) row.findViewById(R.id.item_sex)).setText(
				context.getString("0".equals(p.getSex()) ? R.string.str_man : R.string.str_woman));
		((TextView) row.findViewById(R.id.item_phone)).setText(p.getPhone());
	}
}
