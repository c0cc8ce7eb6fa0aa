package hot.com.hotskin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Product;

import java.util.List;

/**
 * Cells of a product row (HorizontalListView): the product's photo, read from its picture file
 * and downsampled, or a placeholder when it has none, and its name. Positions follow the list.
 */
public class HorizontalListViewAdapter extends RowAdapter<Product> {

	/** Photos are decoded at no less than this size (px) on their shorter side. */
	private static final int PHOTO_SIZE = 200;

	public HorizontalListViewAdapter(Context context, List<Product> list) {
		super(context, list, R.layout.horizontal_list_item);
	}

	@Override
	void bind(View row, Product product) {
		ImageView image = (ImageView) row.findViewById(R.id.item_image);
		Bitmap photo = decodePhoto(product.getBitmapUri());
		if (photo != null)
			image.setImageBitmap(photo);
		else
			image.setImageResource(android.R.drawable.ic_menu_gallery);
		((TextView) row.findViewById(R.id.item_name)).setText(product.getName());
	}

	/** The picture file downsampled by a power of two, or null when there is none. */
	private static Bitmap decodePhoto(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= PHOTO_SIZE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
