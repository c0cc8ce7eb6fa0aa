package hot.com.hotskin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import hot.com.hotskin.R;

import java.util.List;

/**
 * Cells of a member's report grid: one report folder name each (report_item's report_name), in
 * list order.
 */
public class ReportListAdapter extends ArrayAdapter<String> {

	public ReportListAdapter(Context context, List<String> list) {
		super(context, R.layout.report_item, R.id.report_name, list);
	}
}
