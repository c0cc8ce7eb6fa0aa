/*
 * Shows one skin-detection report inside a view owned by a ReportActivity. setReport takes a
 * ReportData and does the work: it picks a coloured score circle, animates the seek bar, and shows
 * the source image, the processed image and a reference image for the detection type. It also
 * fills the result and suggestion texts from ConfigUtil keys and lists matching products from the
 * activity's AllproductList. Tapping any of the three images or a product opens it in
 * LoadingDialog's image dialog. The share button offers two WeChat scenes and sends a screenshot
 * of the whole report view taken by getViewBp. typeEnum, set in setReport, drives the reference
 * image, the config keys and the product filter, so the image taps show nothing useful until
 * setReport has run.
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
import hot.com.hotskin.controls.BubbleSeekBar;
import hot.com.hotskin.controls.HorizontalListView;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.util.ConfigUtil;
import hot.com.hotskin.util.ReportData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SingleReport implements android.view.View.OnClickListener {
	private HorizontalListViewAdapter productadapter;

	private BubbleSeekBar seekBar = null;

	/**
	 * WeChat API handle, created and registered in the constructor; the share dialog checks it and
	 * ShareToFriends sends through it.
	 */
	private IWXAPI wxApi;
	private String APP_ID = "YOUR_WECHAT_APP_ID";

	private ImageView imageNormal = null;
	private ImageView imageSrc = null;
	private ImageView imageProcessed = null;
	private Bitmap bmpSrc = null;
	private Bitmap bmpNormal = null;
	private Bitmap bmpProcessed = null;
	private ImageView btnShareTo = null;
	private TextView single_result = null;
	private TextView text_organization = null;
	private TextView single_suggestion = null;
	List<Product> productlist = null;
	private HorizontalListView singleproductlist = null;
	private View mView = null;

	private int count = 0;
	/**
	 * Score from the last setReport; it decides the circle colour, the seek bar progress and the
	 * text level.
	 */
	private int targetscore = 0;
	private ImageView img_score_bg = null;
	private TextView text_score = null;

	ConfigUtil config = null;
	/**
	 * Set true by setReport, so code holding this object can tell whether a report has been shown
	 * yet.
	 */
	public boolean bShowInited = false;

	/**
	 * The constructor's context cast to ReportActivity; its AllproductList is the pool
	 * GetProductList filters.
	 */
	private ReportActivity parentActivity = null;

	/**
	 * Detection type from ReportData.detecttype, 0 to 5; it selects the type name, the reference
	 * image and the row of the result keys.
	 */
	private int typeEnum = 0;

	Context mContent = null;

	public SingleReport(Context context, View view) {
		mContent = context;
		mView = view;

		// The cast throws ClassCastException if this report is built with any context other than a
		// ReportActivity.
		parentActivity = (ReportActivity) context;
		seekBar = (BubbleSeekBar) view.findViewById(R.id.bubbleseekbar);
		imageNormal = (ImageView) view.findViewById(R.id.imagenormal);
		imageNormal.setOnClickListener(this);
		imageSrc = (ImageView) view.findViewById(R.id.imagesrc);
		imageSrc.setOnClickListener(this);
		imageProcessed = (ImageView) view.findViewById(R.id.imageprocessed);
		imageProcessed.setOnClickListener(this);
		single_suggestion = (TextView) view.findViewById(R.id.single_suggestion);
		single_result = (TextView) view.findViewById(R.id.single_result);

		img_score_bg = (ImageView) view.findViewById(R.id.img_score_bg);
		text_score = (TextView) view.findViewById(R.id.text_score);

		singleproductlist = (HorizontalListView) view.findViewById(R.id.single_productlist);

		config = new ConfigUtil(context);
		text_organization = (TextView) view.findViewById(R.id.text_organization);

		btnShareTo = (ImageView) view.findViewById(R.id.btn_share1);
		btnShareTo.setOnClickListener(this);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
		// 将该app注册到微信
		wxApi.registerApp(APP_ID);

	}

	/**
	 * Rebuilds productlist on every call. It maps typeEnum 0 to 5 to a localized type name and
	 * keeps, in list order, each product in AllproductList whose getType equals that name. Call it
	 * after typeEnum is set, as setReport does.
	 */
	public void GetProductList() {

		productlist = new ArrayList<Product>();// 初始化集合

		String type = null;
		if (typeEnum == 0) {
			type = mContent.getString(R.string.str_meibai);
		} else if (typeEnum == 1) {
			type = mContent.getString(R.string.str_kongyou);
		} else if (typeEnum == 2) {
			type = mContent.getString(R.string.str_quzhou);
		} else if (typeEnum == 3) {
			type = mContent.getString(R.string.str_xiaoyan);
		} else if (typeEnum == 4) {
			type = mContent.getString(R.string.str_quban);
		} else if (typeEnum == 5) {
			type = mContent.getString(R.string.str_quheitou);
		}

		for (int i = 0; i < parentActivity.AllproductList.size(); i++) {
			Product product = parentActivity.AllproductList.get(i);
			String producttype = product.getType();
			// type is the receiver, so a product with a null type simply does not match.
			if (type.equals(producttype)) {
				productlist.add(product);
			}
		}

	}

	public void setReport(ReportData data) {

		bShowInited = true;
		// targetscore and typeEnum are stored first because every step below reads them.
		targetscore = data.score;

		typeEnum = data.detecttype;
		// Score bands are below 50 bad, 50 to 84 normal, 85 and up good; for example, a score of
		// 72 gets circle_normal.
		if (targetscore < 50) {// 背景圆

			img_score_bg.setImageResource(R.drawable.circle_bad);
		} else if (targetscore >= 50 && targetscore < 85) {
			img_score_bg.setImageResource(R.drawable.circle_normal);
		} else {
			img_score_bg.setImageResource(R.drawable.circle_good);
		}
		text_score.setText(Integer.toString(targetscore));

		seekBar.setDetectType(typeEnum);// 设置缺失类型
		seekBar.setProgressWithAnimation(targetscore);

		// 设置三张图片
		bmpSrc = data.bmpSrc;

		imageSrc.setImageBitmap(bmpSrc);

		bmpProcessed = data.bmpProcessed;// 加载处理图
		imageProcessed.setImageBitmap(bmpProcessed);

		// Any typeEnum outside 0 to 4 falls to the last branch, so bmpNormal always gets a bitmap
		// here.
		if (typeEnum == 0) {// 美白缺失
			bmpNormal = BitmapFactory.decodeResource(mContent.getResources(), R.drawable.fs);
		} else if (typeEnum == 1) {// 控油
			bmpNormal = BitmapFactory.decodeResource(mContent.getResources(), R.drawable.yf);
		} else if (typeEnum == 2) {// 祛皱
			bmpNormal = BitmapFactory.decodeResource(mContent.getResources(), R.drawable.xw);
		} else if (typeEnum == 3) {// 消炎
			bmpNormal = BitmapFactory.decodeResource(mContent.getResources(), R.drawable.hxs);
		} else if (typeEnum == 4) {// 去斑缺失
			bmpNormal = BitmapFactory.decodeResource(mContent.getResources(), R.drawable.sb);
		} else {// 祛黑头缺失
			bmpNormal = BitmapFactory.decodeResource(mContent.getResources(), R.drawable.mk);
		}
		imageNormal.setImageBitmap(bmpNormal);

		// 设置评论内容
		int index = getlevelbyscore(targetscore);
		// getlevelbyscore gives level 0 to 4 for the result text; the suggestion sits in the same
		// row at level plus 5. For type 2 and score 72 the level is 2, giving keys result[2][2]
		// and result[2][7].
		String resultkey = String.format("result[%d][%d]", typeEnum, index);
		String suggestion = String.format("result[%d][%d]", typeEnum, index + 5);
		String strresult = config.getConfigProperties(resultkey);
		single_result.setText(strresult);
		single_suggestion.setText(config.getConfigProperties(suggestion));
		// 设置推荐产品信息
		GetProductList();
		// When nothing matches, no adapter or listener is set, so the list keeps whatever a
		// previous report gave it.
		if (productlist.size() > 0) {

			productadapter = new HorizontalListViewAdapter(mContent, productlist);
			singleproductlist.setAdapter(productadapter);
			singleproductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The product image is decoded from its stored file path on each tap, not kept
					// in memory.
					Product productinfo = (Product) parent.getItemAtPosition(position);

					String filename = productinfo.getBitmapUri();

					Bitmap bmp = BitmapFactory.decodeFile(filename);

					LoadingDialog.showImageDialog(mContent, bmp);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view identity across the four views this object registered as listener in
		// the constructor.
		if (v == imageSrc) {
			LoadingDialog.showImageDialog(mContent, bmpSrc);
		} else if (v == imageNormal) {
			LoadingDialog.showImageDialog(mContent, bmpNormal);
		} else if (v == imageProcessed) {
			LoadingDialog.showImageDialog(mContent, bmpProcessed);
		} else if (v == btnShareTo) {// 分享

			// Item order matters: index 0 shares to a chat session and index 1 to the timeline,
			// matching the which values in the callback below.
			String[] dialog_items = { mContent.getString(R.string.str_share_to_friend), mContent.getString(R.string.str_share_to_others) };

			AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
			builder.setItems(dialog_items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Only a non-null API that reports WeChat as missing stops here with a
						// toast; otherwise sharing proceeds.
						if (wxApi != null && !wxApi.isWXAppInstalled()) {
							Toast.makeText(mContent, R.string.str_wechat_not_install, Toast.LENGTH_SHORT).show();
							return;
						}

						ShareToFriends(SendMessageToWX.Req.WXSceneSession);
					} else if (which == 1) {// 分享到朋友圈
						if (wxApi != null && !wxApi.isWXAppInstalled()) {
							Toast.makeText(mContent, R.string.str_wechat_not_install, Toast.LENGTH_SHORT).show();
							return;
						}
						ShareToFriends(SendMessageToWX.Req.WXSceneTimeline);
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}
	}

	// 将当前视图截图分享到微信
	public void ShareToFriends(int scene) {

		// The screenshot of the whole report view becomes the shared image; scene is the WeChat
		// scene constant chosen in the share dialog.
		Bitmap bitmap = getViewBp(mView);

		// 设置图片
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 240, 180, true);
		msg.setThumbImage(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;// 0 为好友会话，1 为朋友圈
		// The current millisecond time, as a string, tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis());

		wxApi.sendReq(req);

	}

	/**
	 * Encodes bmp as PNG into a byte array; PNG is lossless, so the quality argument has no
	 * effect. When needRecycle is true the bitmap is recycled right after compression, so the
	 * caller must not draw it afterward.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Renders v onto a new white ARGB_8888 bitmap sized by its measured width and current height,
	 * and returns null for a null view. Before drawing it measures and lays the view out again:
	 * with zero specs on old platforms, otherwise with exact specs at its current size and
	 * position.
	 */
	public static Bitmap getViewBp(View v) {
		if (null == v) {
			return null;
		}
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();

		// 测量
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// 3.0以下measure和layout方法
			v.measure(0, 0);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		} else {
			// 3.0及以上需要传MeasureSpec参数
			v.measure(
					View.MeasureSpec.makeMeasureSpec(v.getWidth(),
							View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(v.getHeight(),
							View.MeasureSpec.EXACTLY));
			// layout()方法需要指定定点位置(left, top)
			v.layout((int) v.getX(), (int) v.getY(),
					(int) v.getX() + v.getMeasuredWidth(),
					(int) v.getY() + v.getMeasuredHeight());
		}
		Bitmap bp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		if (null == bp) {
			return null;
		}
		Canvas c = new Canvas(bp);
		// The white fill goes down first, so transparent parts of the view come out white in the
		// shared image.
		c.drawColor(Color.WHITE);
		v.draw(c);
		// Turns off and frees the drawing cache that was enabled at the start of this method.
		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();
		return bp;
	}

	/**
	 * Maps a score to a level that rises as the score falls: 90 and up gives 0, 80 to 89 gives 1,
	 * 70 to 79 gives 2, 60 to 69 gives 3 and below 60 gives 4. These bands differ from the
	 * circle-colour bands in setReport.
	 */
	public int getlevelbyscore(int score) {
		int index = 0;

		if (score < 60) {
			index = 4;
		} else if (score >= 60 && score < 70) {
			index = 3;
		} else if (score >= 70 && score < 80) {
			index = 2;
		} else if (score >= 80 && score < 90) {
			index = 1;
		} else {
			index = 0;
		}

		return index;
	}
}
