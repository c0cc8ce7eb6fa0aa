/*
 * Supplies the product_item rows for RowAdapter, which inflates or reuses a row and calls bind
 * with the product at that position.
 */
package hot.com.hotskin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Product;

import java.util.List;

/**
 * Rows of the product list (R.layout.product_item): name, type, price, effect, in list order.
 */
public class ProductAdapter extends RowAdapter<Product> {

	/**
	 * Takes the list first and the context second, the reverse order of RowAdapter's constructor.
	 */
	public ProductAdapter(List<Product> list, Context context) {
		super(context, list, R.layout.product_item);
	}

	/**
	 * Each call sets all four fields, so a reused row never keeps a previous product's text.
	 */
	@Override
	void bind(View row, Product p) {
		((TextView) row.findViewById(R.id.item_name)).setText(p.getName());
		((TextView) row.findViewById(R.id.item_type)).setText(p.getType());
		((TextView) row.findViewById(R.id.item_price)).setText(p.getPrice());
		((TextView) row.findViewById(R.id.item_effect)).setText(p.getEffect());
	}
}
