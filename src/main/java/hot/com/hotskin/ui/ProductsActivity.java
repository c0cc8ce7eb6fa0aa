/*
 * Lists the products stored in the local product.db database, searches them by name, and opens add
 * and detail screens whose results it writes back to the database. onCreate picks a layout by
 * screen orientation, wires the three buttons and the list, opens the database and fills the list
 * through query(). The search branch and query() both end in loadData, which swaps the adapter's
 * rows. productlist is always reassigned in step with loadData, so a list position maps to the
 * right Product. Child screens return a serialized Product or an id in the result Intent, and
 * onActivityResult inserts, updates, deletes or searches before reloading the list.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hot.com.hotskin.R;
import hot.com.hotskin.adapter.ProductAdapter;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.database.ProductSQLlite;
import hot.com.hotskin.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends Activity implements View.OnClickListener{
	private Button btnAdd=null;
	private Button btnAll=null;
	private Button btnFind=null;
	private ProductAdapter listAdapter;
	private ProductSQLlite db;
	private ListView product_list = null;
    private TextView textName = null;
    private TextView textType = null;
    private TextView textEffect = null;
    private TextView textPrice = null;
    private EditText nameView = null;
    /**
     * Rows the list currently shows; item clicks index into it, so every loadData call must be
     * paired with an assignment to this field.
     */
    List<Product> productlist = null;
    private PreferenceUtil preferenceUtil;
    
    /**
     * Each request code has a result code of the same value; onActivityResult switches on the
     * result code and then compares it with the request constant that shares its value.
     */
    private static final int INSERT_RESULTCODE = 1;
    private static final int INSERT_REQUESTCODE = 1;//添加数据
    private static final int DELETE_RESULTCODE = 2;
    private static final int DELETE_REQUESTCODE = 2;//删除数据
    private static final int UPDATE_RESULTCODE = 3;
    private static final int UPDATE_REQUESTCODE = 3;//修改数据
    private static final int SEARCH_RESULTCODE = 4;
    private static final int SEARCH_REQUESTCODE = 4;//搜索数据
    private static final int START_REQUESTCODE = 5;//打开数据
    private static final int START_RESULTCODE = 5;//打开数据
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window flags are set before setContentView, so the layout is inflated into a
		// fullscreen window that keeps the screen on.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Orientation is read only once, at creation; landscape gets products_layout and any other
		// value gets products_layout_port.
		int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        	setContentView(R.layout.products_layout);
        else
        	setContentView(R.layout.products_layout_port);
        btnAdd = (Button) this.findViewById(R.id.btn_product_add);
        btnFind = (Button) this.findViewById(R.id.btn_product_find);
        btnAll = (Button) this.findViewById(R.id.btn_product_all);
		btnAdd.setOnClickListener(this);
		btnFind.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		
		product_list = (ListView)this.findViewById(R.id.list_product);
		textName = (TextView)this.findViewById(R.id.product_name);
		textType = (TextView)this.findViewById(R.id.product_type);
		textPrice = (TextView)this.findViewById(R.id.product_price);
		textEffect = (TextView)this.findViewById(R.id.product_function);
		nameView = (EditText)this.findViewById(R.id.edit_product_find);
		preferenceUtil = new PreferenceUtil(getApplicationContext());
		textName.setText(R.string.str_product_name);
		textType.setText(R.string.str_type);
		textPrice.setText(R.string.str_price);
		textEffect.setText(R.string.str_effect);
		// Opens product.db at version 1; every query, insert, update and delete below goes through
		// this one helper.
		db = new ProductSQLlite(this, "product.db", null, 1);
		// The adapter starts empty and query() fills it at once, so productlist is assigned before
		// any item click can arrive.
		listAdapter = new ProductAdapter(new ArrayList<Product>(),this);
		product_list.setAdapter(listAdapter);
		query();
		
		product_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// The detail screen gets the clicked Product as a serializable extra and is
            	// started with UPDATE_REQUESTCODE, so what it returns reaches the UPDATE or DELETE
            	// branch of onActivityResult.
            	Product product = productlist.get(position);
                Intent intent = new Intent(ProductsActivity.this ,product_detail_activity.class);
                intent.putExtra("product", product);
                startActivityForResult(intent, UPDATE_REQUESTCODE);
            }
        });
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{
		if(v==btnAdd)
		{
			startActivityForResult(new Intent(this ,product_add_activity.class), INSERT_REQUESTCODE);
		}
		else if(v==btnFind)
		{
			// An empty field starts no search, so the list is left as it is.
			String name = String.valueOf(nameView.getText());
			if(!name.equals(""))
			{
				List<Product> found = db.queryProduct(name);
				// When nothing matches, only a toast is shown, and the adapter and productlist keep
				// their previous rows.
				if(found.size()==0)
					Toast.makeText(ProductsActivity.this, R.string.str_product_not_find,
                        Toast.LENGTH_SHORT).show();
				else
				{
					// The assignment inside the call keeps productlist and the adapter holding the
					// same rows.
					loadData(productlist = found);
				}
			}
		}
		else if(v==btnAll)
		{
			query();
		}
	}
	/**
	 * Reloads every stored row and shows it, which resets any earlier search result.
	 */
	private void query(){
		productlist = db.queryAllProduct();
        loadData(productlist);
	}
	
	/**
	 * Replaces the adapter's rows and tells the ListView to redraw; the caller is responsible for
	 * keeping productlist equal to the list passed here.
	 */
	private void loadData(List<Product> list)
	{
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Scales uniformly so that wide images (aspect above 1.33) end 640 wide and the rest end 480
	 * high. Example: 1280x720 has ratio 1.78, scale 0.5, result 640x360; 800x1000 has ratio 0.8,
	 * scale 0.48, result 384x480.
	 */
	private Bitmap reSizeBmp(Bitmap bmp)
	{
		int w = bmp.getWidth(); // 得到图片的宽，高
		int h = bmp.getHeight();
		float deltaScale = 0;
		if(w*1.0/h >1.33)
			deltaScale = 640.0f/w;
		else
			deltaScale = 480.0f/h;
		Matrix matrix = new Matrix();
		matrix.postScale(deltaScale, deltaScale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix,true);
		return resizeBmp;
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatch is on resultCode, not requestCode; because each pair of constants is equal, the
        // inner checks pass whenever the case matches, and only the data!=null test filters.
        switch(resultCode)
        {
        	case INSERT_RESULTCODE:
                if(resultCode==INSERT_REQUESTCODE && data!=null)
                {
                	Product product =(Product)data.getSerializableExtra("product");
                    ContentValues values=new ContentValues();
                    // The stored photo comes from the file at the product's bitmap path and is
                    // encoded into the row as bytes through db.bmpToByteArray.
                    Bitmap bmp = BitmapFactory.decodeFile(product.getBitmapUri());
                    values.put("_id", product.get_id());
                    values.put("name", product.getName());
                    values.put("type", product.getType());
                    values.put("price", product.getPrice());
                    values.put("effect", product.getEffect());
                    // 超过640x480的图片先缩小再存储
                    if(bmp.getWidth()<=640&&bmp.getHeight()<=480)
                    	values.put("photo",db.bmpToByteArray(bmp));
                    else
                    	values.put("photo", db.bmpToByteArray(reSizeBmp(bmp)));
                    // The list is reloaded only after the insert, so the new row shows up with the
                    // rest.
                    db.insert(values);
                    Toast.makeText(ProductsActivity.this, R.string.str_add_ok,
                    Toast.LENGTH_SHORT).show();
                    query();
                }
                break;
            case DELETE_RESULTCODE:
                if(resultCode==DELETE_REQUESTCODE && data!=null)
                {
                    // -1 is the default when the Intent has no "_id" extra, and it leads to the
                    // delete-failed toast.
                    int id=data.getIntExtra("_id",-1);
                    if(id!=-1)
                    {
                    	// The row is looked up first, so an id with no stored row gives a "does
                    	// not exist" toast instead of a delete.
                    	Product temp = db.queryProductById(id);
                    	if(temp!=null)
                    	{
	                        db.deleteProduct(id);
	                        Toast.makeText(ProductsActivity.this, R.string.str_delete_ok,
	                        Toast.LENGTH_SHORT).show();
	                        query();
                    	}
                    	else
                    	{
                    		Toast.makeText(ProductsActivity.this, getString(R.string.str_product_id_delete)+":"+id+getString(R.string.str_no_exist),
                            Toast.LENGTH_SHORT).show();
                    	}
                    }
                    else
                    {
                      Toast.makeText(ProductsActivity.this, R.string.str_delete_failed,
                              Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case UPDATE_RESULTCODE:
                if(resultCode==UPDATE_REQUESTCODE&&data!=null)
                {
                  Product product =(Product)data.getSerializableExtra("product");
                  int id=product.get_id();
                  // The update goes ahead only if a row with this id still exists.
                  Product temp = db.queryProductById(product.get_id());
                  if(temp!=null)
                  {
                	  ContentValues values=new ContentValues();
                	  // Unlike insert, the photo is stored at its decoded size without the 640x480
                	  // reduction.
                	  Bitmap bmp = BitmapFactory.decodeFile(product.getBitmapUri());
                	  values.put("name", product.getName());
                      values.put("type", product.getType());
                      values.put("price", product.getPrice());
                      values.put("effect", product.getEffect());
                      values.put("_id", product.get_id());
                      values.put("photo",db.bmpToByteArray(bmp));
                      // The row is matched by its id passed as a string; _id is also written back
                      // with its same value.
                      db.updateProduct(values,String.valueOf(product.get_id()));

                      Toast.makeText(ProductsActivity.this, R.string.str_modify_ok,
                              Toast.LENGTH_SHORT).show();
                      query();
                  }
                  else
                  {
                	  Toast.makeText(ProductsActivity.this, getString(R.string.str_product_id_update)+":"+id+getString(R.string.str_no_exist),
                      Toast.LENGTH_SHORT).show();
                  }
                }
                break;
            case SEARCH_RESULTCODE:
                if(resultCode==SEARCH_REQUESTCODE&&data!=null)
                {
                  Product product =(Product)data.getSerializableExtra("product");
                  String name = product.getName();
                  // Unlike the search button, an empty result here still replaces productlist and
                  // the adapter, so the list is cleared and the toast is shown.
                  if(!name.equals(""))
      			  {
      				productlist = db.queryProduct(name);
      				if(productlist.size()==0)
      					Toast.makeText(ProductsActivity.this, R.string.str_product_not_find,
                          Toast.LENGTH_SHORT).show();
      				loadData(productlist);
      			  }
                }
                break;
            default:
                break;
        }
    }
}
