/*
 * Creates a bare screen that stays on while shown. No layout is set and no view is looked up, and
 * onClick does nothing, so none of the declared fields are ever assigned.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hot.com.hotskin.util.PreferenceUtil;

public class product_search_activity extends Activity implements View.OnClickListener {
    private static final int SEARCH_REQUESTCODE = 4;
    private EditText nameView;
    private Button btnFind;
    private TextView textName;
    private PreferenceUtil preferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v) {

    }
}
