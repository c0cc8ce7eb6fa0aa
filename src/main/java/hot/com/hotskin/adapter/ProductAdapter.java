package hot.com.hotskin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Product;

import java.util.List;

/**
 * Rows of the product list (R.layout.product_item): name, type, price, effect, in list order.
 */
public class ProductAdapter extends BaseAdapter {
	private List<Product> list;
	private final LayoutInflater inflater;

	public ProductAdapter(List<Product> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Product> list) {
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
			convertView = inflater.inflate(R.layout.product_item, parent, false);
		Product p = list.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(p.getName());
		((TextView) convertView.findViewById(R.id.item_type)).setText(p.getType());
		((TextView) convertView.findViewById(R.id.item_price)).setText(p.getPrice());
		((TextView) convertView.findViewById(R.id.item_effect)).setText(p.getEffect());
		return convertView;
	}
}
