/*
 * Sets the keep-screen-on flag and the no-title feature, and has a click handler that does
 * nothing.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class mem_search_activity extends Activity implements View.OnClickListener {

    private Button btnFind;
    private EditText nameView;
    private EditText ageView;
    private EditText phoneView;
    private TextView textName;
    private RadioButton radioman;
    private RadioButton radiowoman;

    private static final int SEARCH_REQUESTCODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must come before any setContentView call; none follows, so the window has no layout
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Clicks are accepted but trigger no action.
     */
    @Override
    public void onClick(View v) {
    }
}
