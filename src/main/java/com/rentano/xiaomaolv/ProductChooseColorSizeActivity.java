/*
 * Shows a product's color and size options as rows of tappable labels built from a JSON SKU list
 * in the Intent, lets the user set a buy count, and returns the matching SKU's fields as the
 * activity result. onCreate binds views, wires the count buttons and sets up the shared image
 * loader before getIntentDatas parses skuList, draws the label rows and calls setClickListener,
 * which needs all of these in place. defaultColor and defaultSize hold the current choice and are
 * shared by the label taps, the confirm button and the image lookup. Each label tap updates one of
 * them and re-runs setClickListener, which restyles every label and swaps the product image.
 */
package com.rentano.xiaomaolv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rentano.xiaomaolv.model.ProductProperityBean;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.StringUtil;
import com.rentano.xiaomaolv.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品详情界面，选择颜色、尺寸Activity
 */
public class ProductChooseColorSizeActivity extends BaseActivity {

	public static final int MSG_WHAT_COLOR_ITEM_CHANGED = 2001;
	public static final int MSG_WHAT_SIZE_ITEM_CHANGED = 2002 ;

	private TextView productInfoTV;
	private TextView closeTV;
	private EditText buyCountET ;
	private Button addBtn;
	private Button reduceBtn;
	private Button sureBtn;
	private ImageView productIV ;
	private LinearLayout colorRootLinearLayout;
	private LinearLayout sizeRootLinearLayout;
	private List<TextView> colorTextViewList;
	private List<TextView> sizeTextViewList;
	
	/**
	 * Filled in initView: the three color_element fields hold color values returned by getColor
	 * and go to setTextColor, while the two drawable fields are drawable resource ids for
	 * setBackgroundResource.
	 */
	private int color_element_normal_resId;
	private int color_element_pressed_resId;
	private int color_element_nostore_resId ;
	private int drawable_normal_resId;
	private int drawable_pressed_resId;
	/**
	 * These sizes are in dp and are multiplied by the display density before use; at density 2.0,
	 * TEXT_MARGIN gives 16 px on each side of a label.
	 */
	private final static int TEXT_MARGIN = 8 ;
	private final static int TEXT_PADDING_LEFT = 10 ;
	private final static int ELEMENT_HEIGHT = 32 ; //单位dp
	private final static int ROW_HEIGHT  = 40 ; //单位dp
	/**
	 * Only the add and reduce handlers check these bounds; the count sent back on confirm is read
	 * from buyCountET.
	 */
	private int minBuyCount = 1 ;
	private int maxBuyCount = 100 ;
	private int buyCount = 1 ; //默认当前购买数量=1
	//声明默认颜色、尺寸
	private String defaultColor = null ;
	/**
	 * Seeded from the Intent and replaced by label taps; if an extra is absent the value stays
	 * null, so no SKU matches and getProductImgUrl returns null.
	 */
	private String defaultSize = null ;
	private String defaultImgUrl = null ;

	/**
	 * HashSet drops duplicate colors and sizes, so labels appear in the set's iteration order, not
	 * the order of the JSON array.
	 */
	private Set<String> colorSet = null ;
	private Set<String> sizeSet = null ;
	
	private ImageLoader imageLoader ;
	DisplayImageOptions options;
	
	private String skuList = null ;
	/**
	 * Stays null when skuList is missing or fails to parse; no option rows are drawn then, and the
	 * confirm button finds no match.
	 */
	private List<ProductProperityBean> colorSizeSkuBeans = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_choose_color_size);
		//1、初始化界面控件
		initView();
		//2、设置增加、减少按钮事件
		setAddDelBtn();
		//4、初始化“图片加载器”（异步加载、加载URL图片）
		initImageLoader() ;
		//5、获取intent传过来的数据
		getIntentDatas(getIntent()) ;
		//6、设置监听器
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//首页底部，弹出Activity时，其他UI的透明度渐改变效果
		new Handler().postDelayed(new Runnable() {
			public void run() {
				closeTV.setBackgroundColor(Color.parseColor("#40000000"));
            }
        }, 400);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void getIntentDatas(Intent intent) {
		defaultColor = intent.getStringExtra("defaultColor") ;
		defaultSize = intent.getStringExtra("defaultSize") ;
		defaultImgUrl = intent.getStringExtra("defaultImgUrl") ;
		skuList = intent.getStringExtra("skuList") ;//sku集合
		//商品名
		productInfoTV.setText(intent.getStringExtra("productName") );
		//当前购买数量
		buyCountET.setText(intent.getIntExtra("buyCount", 1)+"");
		//设置当前默认商品图片
		if(defaultImgUrl != null && !defaultImgUrl.equals("")){
			imageLoader.displayImage(defaultImgUrl, productIV,options);
		}
		//解析集合
		if(! StringUtil.isNull(skuList)){
			try {
				colorSizeSkuBeans = JSONArray.parseArray(skuList, ProductProperityBean.class);
			} catch (JSONException e) {
				// A parse failure is only printed and leaves colorSizeSkuBeans null, which skips
				// the label drawing below.
				e.printStackTrace();
			}
		}
		//折叠页面中，添加颜色、尺寸的TextView
		if(colorSizeSkuBeans != null && colorSizeSkuBeans.size() > 0 ){
			// Both sets are filled in one pass over the SKUs, so every color and every size that
			// occurs in any SKU gets a label.
			colorSet = new HashSet<String>() ;
			sizeSet = new HashSet<String>() ;
			for (ProductProperityBean pp : colorSizeSkuBeans) {
				colorSet.add(pp.getColor()) ;
				sizeSet.add(pp.getSize()) ;
			}
			
			colorTextViewList = drawColorSizeTvs(colorSet, colorRootLinearLayout);
			sizeTextViewList = drawColorSizeTvs(sizeSet, sizeRootLinearLayout);
			//2、设置TextView添加、点击
			setClickListener(defaultColor,defaultSize);
		}
	}

	/**
	 * 5、设置折叠界面中，添加颜色、尺寸的TextView的点击事件
	 */
	private void setClickListener(String _chooseColor , String _chooseSize) {
		//1、颜色
		if(colorTextViewList != null && colorTextViewList.size() > 0 ){
			for (TextView color : colorTextViewList) {
				// Clearing the flag first lets the inner loop alone decide it, and isClickable
				// then serves as the has-SKU test; setOnClickListener re-marks the view clickable
				// only on the enabled branch.
				color.setClickable(false) ;
				//与当前尺寸组合存在SKU时，该颜色可点击
				for (ProductProperityBean bean : colorSizeSkuBeans) {
					if(bean.equals(new ProductProperityBean(color.getText().toString(), _chooseSize))){
						color.setClickable(true);
					}
				}
				if(color.isClickable()){
					color.setTextColor(color_element_normal_resId);
					color.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Redraws with the kept size; if that size has no SKU with the new
							// color, its label is disabled and no size shows as pressed until
							// another one is tapped.
							defaultColor = ((TextView)v).getText().toString() ;
							setClickListener(defaultColor, defaultSize);
						}
					});
					if(color.getText().toString().equals(_chooseColor)){
						color.setBackgroundResource(drawable_pressed_resId);
						color.setTextColor(color_element_pressed_resId);
						color.setClickable(true);
					}else{
						color.setBackgroundResource(drawable_normal_resId);
					}
				}else{
					color.setTextColor(color_element_nostore_resId);
				}
			}
		}
		//2、尺寸
		if(sizeTextViewList != null && sizeTextViewList.size() > 0 ){
			for (TextView size : sizeTextViewList) {
				size.setClickable(false);
				for (ProductProperityBean bean : colorSizeSkuBeans) {
					if(bean.equals(new ProductProperityBean(_chooseColor, size.getText().toString()))){
						size.setClickable(true);
					}
				}
				if(size.isClickable()){
					size.setTextColor(color_element_normal_resId);
					size.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							defaultSize = ((TextView)v).getText().toString() ;
							setClickListener(defaultColor, defaultSize);
						}
					});
					if(size.getText().toString().equals(_chooseSize)){
						size.setBackgroundResource(drawable_pressed_resId);
						size.setTextColor(color_element_pressed_resId);
						size.setClickable(true);
					}else{
						size.setBackgroundResource(drawable_normal_resId);
					}
				}else{
					size.setTextColor(color_element_nostore_resId);
				}
			}
		}
		
		//顺便设置，图片
		String imgUrl = getProductImgUrl(_chooseColor , _chooseSize) ;
		if(!StringUtil.isNull(imgUrl)){
			imageLoader.displayImage(imgUrl , productIV,options);
		}
		
	}
	
	/**
	 * 3、设置增加、减少按钮的点击事件
	 */
	private void setAddDelBtn() {
		//增加按钮
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parses the field on each tap so hand-typed counts are used; with 100 in the
				// field and maxBuyCount 100, 101 exceeds the limit and the toast appears.
				if((getBuyCountFromET() + 1) <= maxBuyCount  ){
					buyCount = getBuyCountFromET() + 1 ;
					buyCountET.setText(buyCount+"");
				}else{
					ToastUtil.showLong(ProductChooseColorSizeActivity.this, "已经是最大购买数量");
				}
			}
		});
		//减少按钮
		reduceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or non-numeric text reads as minBuyCount, so reducing from it gives 0,
				// which is below 1 and shows the toast.
				if((getBuyCountFromET() - 1) >= minBuyCount){
					buyCount = getBuyCountFromET() - 1 ;
					buyCountET.setText(buyCount+"");
				}else{
					ToastUtil.showShort(ProductChooseColorSizeActivity.this, "不能低于最小购买课时"+minBuyCount);
				}
			}
		});
	}

	/**
	 * 输入框中的购买数量；空栏或不是数字时按最小购买数量算
	 */
	private int getBuyCountFromET() {
		// Integer.valueOf throws NumberFormatException on empty text, non-digits or values beyond
		// int range, and all of these map to minBuyCount; numbers that do parse are returned as
		// typed.
		try {
			return Integer.valueOf(buyCountET.getText().toString());
		} catch (NumberFormatException e) {
			return minBuyCount;
		}
	}

	/**
	 * 2、绘制具体的颜色、尺寸选项。根据集合的每个元素生成一个控件元素
	 * @param set 参数（颜色、尺寸）的Set集合，需要拼装一套该参数，才能确定商品ID
	 * @param viewRoot 颜色、尺寸选项的根View，给该颜色、尺寸View   add(颜色、尺寸View)，添加完毕后，可以点击了
	 */
	private List<TextView> drawColorSizeTvs(Set<String> set , LinearLayout viewRoot) {
		List<TextView> list = null ;
		// An empty set shows a toast and returns null, which the null checks in setClickListener
		// allow for.
		if(set == null ||  set.size() == 0){
			ToastUtil.showShort(this, "信息为空");
		}else{//如果不为空，则开始绘制颜色+尺寸元素
			if(set != null && set.size() > 0 ){
				//绘制本颜色尺寸
				list = drawColorSizeElements(viewRoot , set) ;
			}
		}
		return list ;
	}
	
	private void initView(){
		//商品名
		productInfoTV = (TextView) findViewById(R.id.productInfoTV);
		//关闭
		closeTV = (TextView)findViewById(R.id.closeTV) ;
		closeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the backdrop before finishing so the exit animation does not run over the
				// dim color.
				closeTV.setBackgroundColor(Color.parseColor("#00000000"));
				finish();
				overridePendingTransition(R.anim.back_color_enter, R.anim.back_color_exit);// overridePendingTransition（进入动画id,退出动画id）；
			}
		});
		//购买数量
		buyCountET= (EditText) findViewById(R.id.buyCountET) ;
		//数量：增加按钮
		addBtn= (Button) findViewById(R.id.addBtn) ;
		//数量：减少按钮
		reduceBtn= (Button) findViewById(R.id.reduceBtn) ;
		//确定按钮
		sureBtn= (Button)findViewById(R.id.sureBtn) ;
		productIV = (ImageView) findViewById(R.id.productIV);
		
		//颜色的根View
		colorRootLinearLayout = (LinearLayout) findViewById(R.id.colorRootView);
		//尺寸的根View
		sizeRootLinearLayout = (LinearLayout) findViewById(R.id.sizeRootView);
		//颜色、尺寸 相关的资源ID
		color_element_normal_resId = getResources().getColor(R.color.color_size_store);//元素普通状态下，颜色
		color_element_pressed_resId = getResources().getColor(R.color.white) ; //元素被选中状态，颜色
		color_element_nostore_resId = getResources().getColor(R.color.color_size_nostore) ;  //元素无库存状态下，颜色
		drawable_normal_resId = R.drawable.grid_item_normal ; //元素普通状态，背景drawable
		drawable_pressed_resId = R.drawable.grid_item_pressed ; //元素被选中状态，背景drawable
		
	}
 
	
	/**
	 * 绘制具体的颜色、尺寸选项
	 * @param root : 根view
	 */
	private List<TextView> drawColorSizeElements(ViewGroup root , Set<String> set) {
		List<TextView> childViewList = null ;
		if(set == null ||  set.size() ==0 ){
		}else{
			childViewList = new ArrayList<TextView>() ;
			int elementsTotalWidth = 0 ;//累计宽度
			float dp = this.getResources().getDisplayMetrics().density ;//dp
			// The usable row width is the screen width minus 20 dp; the root view's actual width
			// is not consulted.
			int maxContentWidth =(int) (this.getResources().getDisplayMetrics().widthPixels - 20 * dp);//view总宽度 - 2边的间距， 获得最大完全显示的宽度
			LinearLayout row = new LinearLayout(this) ;//当前第一行布局，默认第一行
			row.setOrientation(LinearLayout.HORIZONTAL) ;
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(ROW_HEIGHT * dp)));
			root.addView(row) ;
			LinearLayout currentRow = row ;//当前行
			
			// Greedy wrap: each label is added to the current row and measured, and its width plus
			// both margins is added to a running total. Once the total reaches maxContentWidth the
			// label moves to a new row, whose total restarts from that label. Example at density 2
			// with maxContentWidth 700 px and 200 px labels: totals of 232, 464 and 696, then 928
			// moves the fourth label to row two at 232.
			for (String s : set) {
				TextView element = new TextView(this) ;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(ELEMENT_HEIGHT*dp));
				lp.setMargins((int)(TEXT_MARGIN * dp), 0, (int)(TEXT_MARGIN * dp), 0);
				element.setLayoutParams(lp);
				element.setPadding((int)(TEXT_PADDING_LEFT*dp), 0, (int)(TEXT_PADDING_LEFT * dp), 0);
				element.setGravity(Gravity.CENTER);
				element.setBackgroundResource(drawable_normal_resId);
				element.setText(s);
				element.setTextColor(color_element_normal_resId);
				currentRow.addView(element);
				// measure(0, 0) passes UNSPECIFIED specs, which yields the label's natural width
				// including its padding.
				element.measure(0, 0);
				elementsTotalWidth += ((int) (2 * TEXT_MARGIN * dp))+ element.getMeasuredWidthAndState(); ; //计算总宽度,累加每个文字的宽度 + 左右两个margin
				LogUtil.i(TAG,"elementWidth="+element.getMeasuredWidthAndState()+";  totalWidth="+elementsTotalWidth+";"+"maxContentWidth="+maxContentWidth);
				
				// Using >= means a row that exactly fills the width also wraps; a label wider than
				// the limit still goes alone on a new row, because the check runs once per label.
				if(elementsTotalWidth >= maxContentWidth ){ //（一行超出最大宽度）则移动到下一行
					LogUtil.i(TAG,"elementWidth="+element.getMeasuredWidthAndState()+";  totalWidth="+elementsTotalWidth+";"+"maxContentWidth="+maxContentWidth+";"+"开始换行");
					//1、将当前元素从旧行中移除
					currentRow.removeView(element) ;
					//2、创建新行+元素
					elementsTotalWidth = 0 ;
					LinearLayout row2 = new LinearLayout(this) ;
					row2.setOrientation(LinearLayout.HORIZONTAL) ;
					row2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(ROW_HEIGHT * dp)));
					root.addView(row2) ;
					currentRow = row2;
					currentRow.addView(element);
					element.measure(0, 0);
					elementsTotalWidth += ((int) (2 * TEXT_MARGIN * dp))+ element.getMeasuredWidthAndState();
				}
				// The list keeps the set's iteration order, the same order in which labels fill
				// the rows.
				childViewList.add(element) ;
			}
		}
		return childViewList ;
	}
	
	/**
	 * 5、设置监听器
	 * 点击“确定”按钮为整个Activity组合之后得结果选项
	 */
	private void setListener() { 
		//确定按钮的事件
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//遍历所有的SKU选项，得出与选择的颜色、尺寸对应的数据实体
				ProductProperityBean chooseProperityBean = null ;
				// The current pair is compared with every SKU and the last equal entry is kept.
				ProductProperityBean temp = new ProductProperityBean(defaultColor, defaultSize) ;
				if(colorSizeSkuBeans != null && colorSizeSkuBeans.size() > 0 ){
					for (ProductProperityBean csb : colorSizeSkuBeans) {
						if(csb.equals(temp)){
							chooseProperityBean = csb ;
						}
					}
				}
				
				if(chooseProperityBean != null ){ //该颜色、尺寸的商品有库存
					Intent intent = new Intent() ;
					intent.putExtra("ssid", chooseProperityBean.getSsid()) ;//SSID
					intent.putExtra("color", chooseProperityBean.getColor()) ;
					intent.putExtra("size", chooseProperityBean.getSize()) ;
					intent.putExtra("imgUrl", chooseProperityBean.getImgUrl()) ;
					// The count is read again from the field, so a typed value is returned as well
					// as a button-adjusted one.
					intent.putExtra("buyCount", getBuyCountFromET()) ;
					intent.putExtra("price", chooseProperityBean.getPrice()) ;
					intent.putExtra("discountedPrice", chooseProperityBean.getDiscountedPrice()) ;
					
					// The result is set before finish so the calling activity receives this data
					// in its result callback.
					ProductChooseColorSizeActivity.this.setResult(Activity.RESULT_OK, intent);//返回到源Activity
					closeTV.setBackgroundColor(Color.parseColor("#00000000"));
					finish();
					overridePendingTransition(R.anim.back_color_enter, R.anim.back_color_exit);// overridePendingTransition（进入动画id,退出动画id）；
				}else{
					ToastUtil.showShort(ProductChooseColorSizeActivity.this, "所选颜色、尺寸的商品无库存，请重选");
				}
			} 
		});
	}
	
	
	/**
	 * 根据颜色、尺寸，获取对应的商品图片URL
	 * @param color 第一个选择框，当前选中的颜色
	 * @param size 第二个选择框，当前选中的尺寸
	 * @return 商品图片URL
	 */
	private String getProductImgUrl(String color,String size){
		String s = null ;
		// If either part is null there is no complete choice, so no SKU is searched.
		if(color == null || size == null){
			s =  null ; //没有选中，也没有默认颜色、尺寸
		}else{
			ProductProperityBean productProperityBean = new ProductProperityBean(color, size) ;
			//当前
			if(colorSizeSkuBeans != null && colorSizeSkuBeans.size() > 0 ){
				for (ProductProperityBean csb : colorSizeSkuBeans) {
					// Takes the first equal SKU and stops, while the confirm loop keeps scanning
					// to the last one.
					if(csb.equals(productProperityBean)){
						s = csb.getImgUrl() ;
						break ;
					}
				}
			}
		}
		return s ;
	}
	
	/**
	 * 监听手机按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false ;
		switch (keyCode) {
            // Back closes the same way as the close label: it clears the backdrop, finishes and
            // uses the same exit animation.
            case KeyEvent.KEYCODE_BACK : //退出
            	closeTV.setBackgroundColor(Color.parseColor("#00000000"));
        		finish();
        		overridePendingTransition(R.anim.back_color_enter, R.anim.back_color_exit);// overridePendingTransition（进入动画id,退出动画id）；
                result = false ;
                break;
            default:
                result = super.onKeyDown(keyCode, event); // 系统处理的事件
                break;
		}
		return result ;
	}
	
	
	/**
	 * Builds per-activity display options that use one placeholder for loading, an empty URI and
	 * failure, then configures the ImageLoader singleton if it has not been initialized yet.
	 */
	private void initImageLoader() {
		//获取图片加载器实例
		imageLoader = ImageLoader.getInstance();
		//配置并创建本地默认选项，可给imageLoader使用
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_listview_def)//加载中显示一个默认图片
			.showImageForEmptyUri(R.drawable.img_listview_def)//显示一个默认图片，当URL为空时
			.showImageOnFail(R.drawable.img_listview_def)//显示一个默认图片，当加载失败时
			.cacheInMemory(true)//加载后的图片，是否被缓存到内存中
			.cacheOnDisc(true)//加载后的图片，是否被缓存到磁盘中
			.delayBeforeLoading(10)//延迟加载
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
		File cacheDir = StorageUtils.getCacheDirectory(ProductChooseColorSizeActivity.this);
		LogUtil.i("Img Loader", "文件缓存的路径："+cacheDir.getAbsolutePath());
		//配置并创建图片加载器
		
		if(imageLoader.isInited()){// 共享的加载器不销毁重建，其他界面的加载和内存缓存仍在
			return;
		}
		// First-time setup uses two loader threads in FIFO order, a 20 MB LRU memory cache capped
		// to screen size, and an unlimited disc cache in the app cache directory that saves images
		// as PNG at quality 100.
		ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
			.discCacheExtraOptions(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, Bitmap.CompressFormat.PNG, 100, null)
			.threadPoolSize(2)//线程池运行时最大线程数
			.threadPriority(6) //加载图片的线程优先级
			.tasksProcessingOrder(QueueProcessingType.FIFO) //加载图片任务的处理顺序：先进先出（FIFO）
			.denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片、缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
			.memoryCache(new LruMemoryCache(20 * 1024 * 1024))//可以通过自己的内存缓存实现 内存缓存的大小
			.discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
			.imageDownloader(new BaseImageDownloader(this)) // default
			.imageDecoder(new BaseImageDecoder(true)) // default
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // default
			.build();
		imageLoader.init(conf);  
	}
}
