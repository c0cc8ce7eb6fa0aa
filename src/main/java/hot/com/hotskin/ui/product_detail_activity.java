/*
 * Shows one product for editing, filled from the Product passed in the "product" extra, and sends
 * the outcome back to the caller through setResult before finishing. onCreate fills the text
 * fields, the type spinner and the photo. The choose button starts an image picker;
 * onActivityResult and the handle methods turn its result into a file path that replaces bmpUri
 * and the shown bitmap. Confirm packs the fields, the kept id and bmpUri into a new Product
 * returned with UPDATE_REQUESTCODE; delete asks in a dialog and returns only the id with
 * DELETE_REQUESTCODE; cancel finishes without setting a result.
 */
package hot.com.hotskin.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class product_detail_activity extends Activity implements View.OnClickListener {

    /**
     * Both constants are passed to setResult as result codes, not used as request codes, so the
     * caller tells a delete (2) from an update (3) by the result code it receives.
     */
    private static final int DELETE_REQUESTCODE = 2;
    private static final int UPDATE_REQUESTCODE = 3;

    private EditText   nameView;
    private EditText   effectView;
    private EditText   priceView;
    private TextView textName;
    private TextView   texttype;
    private TextView   texteffect;
    private TextView   textprice;

    private Spinner typeView;

    private  Button btnChoose;
    private  Button btnConfirm;
    private  Button btnCancel;
    private  Button btnDelete;
    private ImageView imagephoto;
    /**
     * Bitmap decoded from the current image path; it is only displayed and is never sent back.
     */
    private Bitmap bmpPhoto=null;
    /**
     * File path of the product image: it starts as the product's stored path, is replaced when a
     * new image is picked, and is the value confirm saves.
     */
    private String bmpUri=null;

    private Product curproduct;
    private PreferenceUtil preferenceUtil;

    private  List<String> data_list;
    private  ArrayAdapter<String> arr_adapter;
    /**
     * Id of the product being edited, copied from the incoming product and returned in both the
     * update and the delete result so the caller can match the record.
     */
    private  int    id = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is picked from the orientation at the moment of creation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.activity_detail_product);
        else
            setContentView(R.layout.activity_detail_product_port);
        preferenceUtil =
                new PreferenceUtil(getApplicationContext());
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnDelete = (Button)findViewById(R.id.detail_product_delete);
        btnDelete.setOnClickListener(this);
        btnCancel = (Button)findViewById(R.id.detail_product_cancel);
        btnCancel.setOnClickListener(this);
        btnChoose=(Button)findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(this);
        imagephoto = (ImageView)findViewById(R.id.image_phpto);


        nameView =  (EditText)findViewById(R.id.detail_edit_product_name);
        effectView =  (EditText)findViewById(R.id.detail_edit_product_effect);
        priceView =  (EditText)findViewById(R.id.detail_edit_product_price);

        typeView= (Spinner)findViewById(R.id.spinner_type);


        // The spinner indices follow the order of these six labels, and the loop below matches the
        // stored type against them by text.
        data_list = new ArrayList<String>();
        data_list.add(getString(R.string.str_meibai));
        data_list.add(getString(R.string.str_kongyou));
        data_list.add(getString(R.string.str_quzhou));
        data_list.add(getString(R.string.str_xiaoyan));
        data_list.add(getString(R.string.str_quban));
        data_list.add(getString(R.string.str_quheitou));
        //适配器
        arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        typeView.setAdapter(arr_adapter);

        textName =(TextView) findViewById(R.id.detail_text_product_name);
        texttype =(TextView) findViewById(R.id.detail_text_product_type);
        textprice =(TextView) findViewById(R.id.detail_text_product_price);
        texteffect =(TextView) findViewById(R.id.detail_text_product_effect);

        textName.setText(R.string.str_product_name);
        texttype.setText(R.string.str_type);
        textprice.setText(R.string.str_price);
        texteffect.setText(R.string.str_effect);

        Intent intent = getIntent();
        // Precondition: the starting intent must carry a Product under "product"; if it does not,
        // curproduct is null and the next line throws NullPointerException.
        curproduct= (Product) intent.getSerializableExtra("product");
        // decodeFile returns null when the file can't be decoded, and the image view is then left
        // empty.
        bmpPhoto = BitmapFactory.decodeFile(curproduct.getBitmapUri());
        id = curproduct.get_id();
        nameView.setText(curproduct.getName());
        effectView.setText(curproduct.getEffect());
        priceView.setText(curproduct.getPrice());
        // Selects the first label whose text equals the stored type; for example, a type equal to
        // the third label gives setSelection(2). If no label matches, the spinner stays on its
        // first item, and confirm would then save that label.
        int count= arr_adapter.getCount();
        for(int i=0;i<count;i++)
        {
            if(curproduct.getType().equals(arr_adapter.getItem(i).toString()))
            {
                typeView.setSelection(i);
                break;
            }
        }
        imagephoto.setImageBitmap(bmpPhoto);
        // bmpUri keeps the original path, so confirming without picking a new image returns the
        // same path.
        bmpUri = curproduct.getBitmapUri();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose: {
                // Opens a picker for any image type; the result comes back to onActivityResult
                // under request code 1004.
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                startActivityForResult(intent, 1004);
            }
                break;
            case R.id.btn_confirm: {
                // Appending "" turns the Editable or the spinner item into a String.
                String name = nameView.getText()+"";
                String effect = effectView.getText()+"";
                String price = priceView.getText()+"";
                String type = typeView.getSelectedItem()+"";
                // Only the name is required; an empty price or effect is accepted as is.
                if (name.equals("")) {
                    Toast.makeText(this, R.string.str_name_not_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                // A new Product is built instead of changing curproduct; it carries the original
                // id so the caller can update the matching record.
                Product product = new Product();
                product.set_id(id);
                product.setName(name);
                product.setType(type);
                product.setPrice(price);
                product.setEffect(effect);
                product.setBitmapUri(bmpUri);
                Intent intent = new Intent();
                intent.putExtra("product", product);
                setResult(UPDATE_REQUESTCODE, intent);
                finish();
            }
            break;
            // No setResult here, so the caller receives the default RESULT_CANCELED.
            case R.id.detail_product_cancel:
                finish();
                break;
            case R.id.detail_product_delete: {
                // Only the positive button sends the delete result; the negative button just
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(product_detail_activity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle(R.string.str_delete_product_confirm);
                builder.setMessage(R.string.str_delete_product_confirm);
                //添加AlertDialog.Builder对象的setPositiveButton()方法
                builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        // Only the id is returned; deleting the record is left to the caller.
                        intent.putExtra("_id", id);
                        setResult(DELETE_REQUESTCODE, intent);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.show();
            }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored, and any request code other than 1004 is passed straight to
        // super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1004:
                    // From KitKat on, the picker may return document URIs that must be resolved
                    // before they give a file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOfKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOfKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Handles three URI shapes: document URIs from the media or downloads providers, plain
        // content URIs queried through the resolver, and file URIs whose path is used directly.
        // For example, a media document id "image:42" gives the id "42" and the selection
        // "_id=42".
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A numeric download document id is appended to the public downloads URI; a "raw:"
                // id carries the file's path.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else if (docId.matches("\\d+")) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        // When no branch matches, imagePath stays null, the shown image is cleared, and a later
        // confirm saves a null path.
        bmpUri = imagePath;
        displayImage(bmpUri);
    }

    /**
     * Returns the DATA column of the last row the query yields, or null when there is no cursor,
     * no row or no DATA column.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // The selection is used as a literal where clause with no arguments.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (null == cursor)
            return null;
        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // The index check stops the loop at once when the cursor has no DATA column.
        while (index >= 0 && cursor.moveToNext()) {
            path = cursor.getString(index);
        }
        cursor.close();
        return path;
    }

    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        // Before API 19 the URI path is used directly as a file path.
        bmpUri = uri.getPath();
        displayImage(bmpUri);
    }

    private void displayImage(String imagePath) {
        // The file is decoded at its full size, with no scaling options.
        bmpPhoto = BitmapFactory.decodeFile(imagePath);
        imagephoto.setImageBitmap(bmpPhoto);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
