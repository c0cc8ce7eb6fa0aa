package hot.com.hotskin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Product;

import java.util.List;

/**
 * Cells of a product row (HorizontalListView): the product's photo, read from its picture file
 * and downsampled, or a placeholder when it has none, and its name. Positions follow the list.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	/** Photos are decoded at no less than this size (px) on their shorter side. */
	private static final int PHOTO_SIZE = 200;

	private final LayoutInflater mInflater;
	private final List<Product> mList;

	public HorizontalListViewAdapter(Context context, List<Product> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.horizontal_list_item, parent, false);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		Product product = mList.get(position);
		Bitmap photo = decodePhoto(product.getBitmapUri());
		if (photo != null)
			image.setImageBitmap(photo);
		else
			image.setImageResource(android.R.drawable.ic_menu_gallery);
		name.setText(product.getName());
		return convertView;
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
