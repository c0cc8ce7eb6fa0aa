package hot.com.hotskin.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The report screen's pager. Sideways drags over a child that can still scroll that way (the
 * product row) stay with the child, as ViewPager.canScroll decides.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
