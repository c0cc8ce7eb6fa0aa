/*
 * Fills a report view with six detection scores, a verdict and suggestion text, and up to three
 * recommended products, and shares a snapshot of that view through the WXAPI share interface. The
 * constructor binds to widgets inside the given view and needs the Context to be a ReportActivity,
 * whose AllproductList it reads and whose suggestion_product list it rebuilds. setScore pushes the
 * same score array to both charts, sorts a copy of the report items and uses the first one for the
 * text and the first three for product picks. Sharing goes from onClick through a choice dialog to
 * ShareToFriends, which renders the view into a bitmap with getViewBp and sends it.
 */
package hot.com.hotskin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hot.com.hotskin.R;
import hot.com.hotskin.adapter.HorizontalListViewAdapter;
import hot.com.hotskin.controls.HorizontalListView;
import hot.com.hotskin.controls.NetView;
import hot.com.hotskin.controls.ZhuzhuangView;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.util.ReportData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Report implements View.OnClickListener
{
    ZhuzhuangView zhuzhuangview = null;
    NetView netView = null;
    /**
     * Indexed by ReportData.detecttype (0 to 5); filled in the constructor in the same order as
     * the suggestion switch in setScore.
     */
    String[] result = null;
    private String APP_ID = "YOUR_WECHAT_APP_ID";//你注册的appid
    private IWXAPI wxApi;//微信分享接口
    private TextView resultView = null;
    private TextView resultSuggestion = null;
    /**
     * Written only by setScore, from its argument.
     */
    public Boolean bDataInit = false;
    private ImageView btnShareTo = null;
    private Context mContext = null;
    private View mView = null;
    private ImageView img_gongzonghao = null;
    private List<Bitmap> product_bmp;
    private List<String> product_name;
    private HorizontalListView product_list = null;
    private HorizontalListViewAdapter hListViewAdapter = null;
    ReportActivity parentActivity = null;
    public Report(Context context , View view)
    {
    	mContext = context;
    	// The cast throws ClassCastException unless the Context is a ReportActivity, so this
    	// helper can only be built by that activity.
    	parentActivity = (ReportActivity)context;
    	mView = view;
    	zhuzhuangview = (ZhuzhuangView)mView.findViewById(R.id.zhuzhuangview);
		netView = (NetView)mView.findViewById(R.id.pathView);
		resultView = (TextView)mView.findViewById(R.id.result_string);
		resultSuggestion = (TextView)mView.findViewById(R.id.report_suggestion);
		product_list = (HorizontalListView)mView.findViewById(R.id.product_list);
		product_bmp = new ArrayList<Bitmap>();
		product_name = new ArrayList<String>();
		btnShareTo = (ImageView)mView.findViewById(R.id.btn_share1);
    	btnShareTo.setOnClickListener(this);
		img_gongzonghao = (ImageView)mView.findViewById(R.id.img_gongzonghao);
		img_gongzonghao.setOnClickListener(this);
		// The app is registered once here; sendReq in ShareToFriends goes through this same
		// instance.
		wxApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
    	wxApi.registerApp(APP_ID);
    	result = new String[6];
    	result[0] = mContext.getString(R.string.str_skincolor_bad);
    	result[1] = mContext.getString(R.string.str_wateroil_bad);
    	result[2] = mContext.getString(R.string.str_texttrue_bad);
    	result[3] = mContext.getString(R.string.str_redblood_bad);
    	result[4] = mContext.getString(R.string.str_seban_bad);
    	result[5] = mContext.getString(R.string.str_maokong_bad);
    }
    
	public void setScore(ArrayList<ReportData> reportdata ,boolean bDataInit)
	{
		// reportdata must hold at least six items; item i supplies score[i], and both charts get
		// the same array in the caller's order.
		int score[] = new int[6];
		score[0] = reportdata.get(0).score;
		score[1] = reportdata.get(1).score;
		score[2] = reportdata.get(2).score;
		score[3] = reportdata.get(3).score;
		score[4] = reportdata.get(4).score;
		score[5] = reportdata.get(5).score;
		zhuzhuangview.updateThisData(score);
		netView.setData(score);
		this.bDataInit= bDataInit;
		
		// Sorting a copy leaves the caller's list, and so the chart order, untouched; the order
		// comes from ReportData's own comparison.
		ArrayList<ReportData> reportdata_copy = new ArrayList<ReportData>(reportdata);
		Collections.sort(reportdata_copy);
		// detecttype must be 0 to 5 to index result; a value outside that range throws before the
		// switch, whose default would leave the old suggestion text.
		int class_id = reportdata_copy.get(0).detecttype;
		resultView.setText(result[class_id]);
		switch(class_id)
		{
		case 0:resultSuggestion.setText(mContext.getString(R.string.str_suggestion1));break;
		case 1:resultSuggestion.setText(mContext.getString(R.string.str_suggestion2));break;
		case 2:resultSuggestion.setText(mContext.getString(R.string.str_suggestion3));break;
		case 3:resultSuggestion.setText(mContext.getString(R.string.str_suggestion4));break;
		case 4:resultSuggestion.setText(mContext.getString(R.string.str_suggestion5));break;
		case 5:resultSuggestion.setText(mContext.getString(R.string.str_suggestion6));break;
		default:break;
		}
		// 为排序后的前三项各推荐第一个同类型产品
		parentActivity.suggestion_product.clear();
		for(int i = 0;i<parentActivity.AllproductList.size();i++)
		{
			Product temp  = parentActivity.AllproductList.get(i);
			if(reportdata_copy.get(0).getTypeName().equals(temp.getType()))
			{
				parentActivity.suggestion_product.add(temp);
				break;
			}
		}
		for(int i = 0;i<parentActivity.AllproductList.size();i++)
		{
			Product temp  = parentActivity.AllproductList.get(i);
			if(reportdata_copy.get(1).getTypeName().equals(temp.getType()))
			{
				parentActivity.suggestion_product.add(temp);
				break;
			}
		}
		for(int i = 0;i<parentActivity.AllproductList.size();i++)
		{
			Product temp  = parentActivity.AllproductList.get(i);
			if(reportdata_copy.get(2).getTypeName().equals(temp.getType()))
			{
				parentActivity.suggestion_product.add(temp);
				break;
			}
		}
		// A fresh adapter over the shared list is set on each call, so the strip shows this call's
		// picks.
		hListViewAdapter = new HorizontalListViewAdapter(parentActivity,parentActivity.suggestion_product);
        product_list.setAdapter(hListViewAdapter);
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// The position indexes the same suggestion_product list the adapter shows, and the
            	// image is decoded from its file only when tapped.
            	Bitmap bmpOut = BitmapFactory.decodeFile(parentActivity.suggestion_product.get(position).getBitmapUri());
            	LoadingDialog.showImageDialog(mContext, bmpOut);
            }
        });
	}
    
    /**
     * Reports whether the bar chart view has finished its own setup.
     */
    public boolean getViewInited()
    {
    	return zhuzhuangview.bInited;
    }
    
    @Override
    public void onClick(View v)
    {
    	if(v==btnShareTo)
		{
    		// The dialog's item index (0 or 1) is passed on unchanged as the share scene.
    		String[] lst_string ={mContext.getString(R.string.str_share_to_friend), mContext.getString(R.string.str_share_to_others)};
    		(new android.app.AlertDialog.Builder(mContext)).setItems(lst_string, 
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int which) 
    					{     
    						if (which == 0) 
    						{
    							// If WeChat is not installed, a toast is shown and no share
    							// request is built.
    							if(wxApi!=null && !wxApi.isWXAppInstalled()){
    								Toast.makeText(mContext, R.string.str_wechat_not_install,
    										Toast.LENGTH_SHORT).show();
    								return;
    							}
    							ShareToFriends(0);
    						}
    						else if (which == 1) 
    						{
    							if(wxApi!=null && !wxApi.isWXAppInstalled()){
    								Toast.makeText(mContext, R.string.str_wechat_not_install,
    										Toast.LENGTH_SHORT).show();
    								return;
    							}
    							ShareToFriends(1);
    						}
    					};
    				} ).create().show(); 
		}
    	else if(v == img_gongzonghao)
		{
    		// Decodes the bundled image only on tap and shows it in the image dialog.
    		Bitmap bmpOut = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gongzonghao);
        	LoadingDialog.showImageDialog(mContext, bmpOut);
		}
    }
    
 
    
    public void ShareToFriends(int scene)
    {
    	// The shared image is the whole report view as currently drawn.
    	Bitmap bmp = getViewBp(mView);
    	WXImageObject imgObj = new WXImageObject(bmp);
    	
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = imgObj;
    	// The thumbnail is forced to 240x180 whatever the snapshot's aspect ratio.
    	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 240, 180, true);
    	msg.setThumbImage(thumbBmp);
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.message = msg;
    	req.scene = scene;
    	// The current time in milliseconds serves as the request's transaction string.
    	req.transaction = String.valueOf(System.currentTimeMillis());
    	wxApi.sendReq(req);
    }
    
    
    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect; with needRecycle
     * the bitmap is recycled after compress has already copied its pixels, so the caller must not
     * use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,final boolean needRecycle){  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle){
                bmp.recycle();  
        }
        byte[] result = output.toByteArray();
        try{
            output.close();
        }catch (Exception e){  
            e.printStackTrace();  
        }  
        return result;
    }
    
    /**
     * Returns null for a null view; otherwise draws the view onto a new white ARGB_8888 bitmap.
     */
    public static Bitmap getViewBp(View view)
    {
    	if(view == null)
    	{
    		return null;
    	}
    	
    	view.setDrawingCacheEnabled(true);
    	view.buildDrawingCache();
    	
    	// From API 11 the view is re-measured at exactly its current size and laid out at its
    	// current position; older versions measure unconstrained and lay out at the origin.
    	if(Build.VERSION.SDK_INT >= 11)
    	{
    		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), 
    				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
    		view.layout((int)view.getX(),(int)view.getY(),(int)view.getX()+view.getMeasuredWidth(),(int)view.getY()+view.getMeasuredHeight());
    	}
    	else
    	{
    		view.measure(View.MeasureSpec.makeMeasureSpec(0, 
    				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, 
    						View.MeasureSpec.UNSPECIFIED));
    		view.layout(0, 0, view.getMeasuredWidth(), view .getMeasuredHeight());
    	}
    	
    	 // Width comes from the measured width and height from the current height; the white fill
    	 // makes transparent areas white in the snapshot.
    	 Bitmap bp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
         if (bp == null) 
         {
          return null;
         }
         Canvas c = new Canvas(bp);
         c.drawColor(Color.WHITE);
         view.draw(c);
         // The drawing cache turned on at the start is turned off and freed once the canvas holds
         // the image.
         view.setDrawingCacheEnabled(false);
         view.destroyDrawingCache();
         return bp;
    }
}
