/*
 * Collects a new product's name, effect, price and type, along with an image chosen through the
 * system content picker. The chosen URI is resolved to a file path, decoded into a bitmap and
 * shown. The path is kept in bmpUri so the image can be decoded again after the layout changes.
 * Confirm requires a non-empty name and a decoded bitmap, then returns a Product in the "product"
 * extra with result code 1. Cancel returns the same code with no data. An orientation change
 * inflates the matching layout again, rebinds the views and copies the entered values across.
 */
package hot.com.hotskin.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class product_add_activity extends Activity implements View.OnClickListener {

    private Button btnSelect;
    private Button btnAdd;
    private Button btnCancel;

    private EditText nameView;
    private EditText priceView;
    private EditText effectView;
    private Spinner TypeView;

    private ImageView image_photo;
    /**
     * Null until a picked file decodes successfully; confirm refuses to finish while it is null.
     */
    private Bitmap bmpPhoto = null;
    /**
     * Despite its name, this holds a file path string taken from the picked image, not a URI.
     */
    private String bmpUri = null;

    private PreferenceUtil preferenceUtil;

    /**
     * Confirm and cancel both use this code, so the caller can tell them apart only by whether a
     * data intent with "product" comes back.
     */
    private static final int INSERT_REQUESTCODE = 1;

    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_add_product);
        }else
        {
            setContentView(R.layout.activity_add_product_port);
        }
        preferenceUtil = new PreferenceUtil(getApplicationContext());

        // Spinner entries are matched by position, and onConfigurationChanged restores the
        // selection by its index into this list.
        data_list = new ArrayList<String>();
        data_list.add(getString(R.string.str_meibai));
        data_list.add(getString(R.string.str_kongyou));
        data_list.add(getString(R.string.str_quzhou));
        data_list.add(getString(R.string.str_xiaoyan));
        data_list.add(getString(R.string.str_quban));
        data_list.add(getString(R.string.str_quheitou));


        arr_adapter = new ArrayAdapter<String>(product_add_activity.this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // initView attaches arr_adapter, so the adapter must exist before this call.
        initView();
    }

    /**
     * initial view
     */
    public void initView() {
        btnAdd = (Button) findViewById(R.id.insert_product_confirm);
        btnAdd.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.insert_product_cancel);
        btnCancel.setOnClickListener(this);
        btnSelect = (Button) findViewById(R.id.btn_choose);
        btnSelect.setOnClickListener(this);


        nameView = (EditText) findViewById(R.id.insert_edit_product_name);
        nameView.setHint(getString(R.string.str_input)+getString(R.string.str_product_name));

        effectView = (EditText) findViewById(R.id.insert_edit_product_effect);
        effectView.setHint(getString(R.string.str_input)+getString(R.string.str_effect));

        priceView = (EditText) findViewById(R.id.insert_edit_product_price);
        priceView.setHint(getString(R.string.str_input)+getString(R.string.str_price));



        TypeView = (Spinner) findViewById(R.id.spinner_type);
        image_photo = (ImageView) findViewById(R.id.image_phpto);

        TypeView.setAdapter(arr_adapter);

        TypeView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row comes from simple_spinner_item, which is a TextView, so the
                // cast holds for this adapter.
                TextView view1 = (TextView) view;
                view1.setTextSize(20.0f);
                view1.setGravity(Gravity.RIGHT);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                // 1004 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 1004);
                break;
            case R.id.insert_product_cancel:
                cancel();
                break;
            case R.id.insert_product_confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        String name = String.valueOf(nameView.getText());
        String effect = String.valueOf(effectView.getText());
        String price = String.valueOf(priceView.getText());

        String type = String.valueOf(TypeView.getSelectedItem());

        // An empty name only shows a toast and keeps the screen open; a name made only of spaces
        // is not empty and passes.
        if ("".equals(name))
            Toast.makeText(this, R.string.str_name_not_empty, Toast.LENGTH_SHORT).show();
        else {
            // This also stops confirm when the picked file could not be decoded, because
            // displayImage then leaves bmpPhoto null.
            if (bmpPhoto == null) {
                Toast.makeText(this, R.string.str_please_choose_pic, Toast.LENGTH_SHORT).show();
                return;
            }
            Product product = new Product();
            product.setName(name);
            product.setType(type);
            product.setPrice(price);
            product.setEffect(effect);
            // The cast keeps only the low 32 bits of the milliseconds, so the id can be negative:
            // 1700000000000 becomes -807049216.
            product.set_id((int) System.currentTimeMillis());
            product.setBitmapUri(bmpUri);

            Intent intent = new Intent();
            intent.putExtra("product", product);
            setResult(INSERT_REQUESTCODE, intent);
            finish();
        }
    }

    private void cancel() {
        // Without an intent, the caller's data is null.
        setResult(INSERT_REQUESTCODE);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick from request 1004 is handled; every other result goes straight to
        // super.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                handleImageOfKitKat(data);
            else handleImageBeforeKitKat(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOfKitKat(Intent data) {
        Uri uri = data.getData();
        // keeps the previous path when the uri kind is not handled below
        String imagePath = bmpUri;
        // Document URIs are resolved by their provider authority; other content and file URIs are
        // handled below.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "type:number", so "image:42" gives the
                // selection "_id=42".
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A numeric download document id is appended to the public downloads URI, e.g. id
                // "17" gives ".../public_downloads/17"; a "raw:" id carries the file's path.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else if (docId.matches("\\d+")) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }

            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content URI is queried directly for its DATA column.
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        // If the lookup returned null, the stored path and the bitmap both become unusable, and
        // confirm will then ask for a picture again.
        bmpUri = imagePath;
        displayImage(imagePath);
    }

    /**
     * Returns the DATA column of the last row the query yields, or null when the cursor is null,
     * empty or has no DATA column.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (index >= 0 && cursor.moveToNext()) {
                path = cursor.getString(index);

            }
            cursor.close();
        }
        return path;
    }

    /**
     * Before KitKat the URI path is used directly as the file path, with no content query.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = uri.getPath();
        bmpUri = imagePath;
        displayImage(imagePath);
    }

    private void displayImage(String imagePath) {
        // decodeFile returns null when the file cannot be decoded, and setting a null bitmap
        // clears the image view.
        bmpPhoto = BitmapFactory.decodeFile(imagePath);
        image_photo.setImageBitmap(bmpPhoto);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_add_product);
        } else {
            setContentView(R.layout.activity_add_product_port);
        }
        // The values must be read here, before initView rebinds the fields; at this point the
        // fields still refer to the old views that hold the user's input.
        String name = nameView.getText().toString();
        String _price = priceView.getText().toString();
        int type = TypeView.getSelectedItemPosition();
        String _effect = effectView.getText().toString();
        initView();
        nameView.setText(name);
        priceView.setText(_price);
        TypeView.setSelection(type);
        effectView.setText(_effect);
        // The new ImageView starts empty, so the image is decoded again from the saved path, which
        // replaces bmpPhoto.
        if (bmpUri != null) {
            displayImage(bmpUri);
        }
    }
}
