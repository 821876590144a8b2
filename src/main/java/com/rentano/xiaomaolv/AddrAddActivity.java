/*
 * Edits one delivery address, either creating a new one or modifying the one passed in as
 * "addrBean", and submits it to the server on a background thread. Four row helpers hold receiver,
 * phone, region and street; the region row opens the province/city picker, whose result updates
 * chooseProvince and chooseCity. Submit stays greyed and unclickable until receiver, phone and
 * street are non-empty, and each field is then validated in order before addAddr sends the
 * request. uaid decides the mode: 0 means add (add URL, "新增" texts, default region), any other
 * value means modify. The handler reacts to the server reply and navigates according to fromTag.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.model.AddrBean;
import com.rentano.xiaomaolv.util.AddrEditHelper;
import com.rentano.xiaomaolv.util.StringUtil;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Description :新增收货地址Activity</b><br/>
 */
public class AddrAddActivity extends BaseActivity {
	
	/**
	 * Request code matched in onActivityResult to pick up the province and city returned by the
	 * picker.
	 */
	private static final int REQ_CODE_CHOOSE_CITY = 1001;	//选择省市返回码
	private static final String URL_ADD_ADDR = Constants.API_URL + "/me/address/add";
	private static final String URL_MODIFY_ADDR = Constants.API_URL + "/me/address/mod";   //修改地址
	private RelativeLayout row1, row2, row3, row4;
	private AddrEditHelper helper1, helper2, helper3, helper4;
	private Button submitButton;
	private Button backBtn;    //返回按钮
	
	private List<AddrEditHelper> helperList;
	/**
	 * Despite the names, these hold resolved color values from getColor, not resource IDs, and go
	 * straight to setTextColor to show submit as enabled (white) or disabled (half-transparent
	 * white).
	 */
	private int white_51_color_resId = 0, white_color_resId = 0; //白色、半透明白色
	/**
	 * 0 means a new address; it is set from the passed bean's uaid and selects the request URL,
	 * the toasts and the title.
	 */
	private int uaid = 0; //地址ID
	private AddrBean addrBean = null;
	
	/**
	 * Default region for a new address; replaced by the bean's values when modifying and by the
	 * picker's result, and sent as addPro and addCity.
	 */
	private String chooseProvince = "浙江省";
	private String chooseCity = "杭州市";
	private String fromTag=null;   //这个tag主要用来区分来自注册页面的地址编辑，还是来自收货地址列表的地址编辑
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_add);
        
        // Views must be found before the helpers wrap the rows, and the handler must exist before
        // any submit can use it.
        findView(); //初始化View
        initHandler();
        initViewHelper();  //初始化编辑帮助类
        setListener();     //监听
        
        //修改地址
        Intent intent = getIntent();
        //获取地址
        addrBean= (AddrBean)intent.getSerializableExtra("addrBean");
        // "RegisterActivity" hides the back button and blocks the back key;
        // "CommodityDetailActivity" makes a successful save return the address to the caller.
        fromTag = getIntent().getStringExtra("fromTag");
        if(fromTag!=null&&fromTag.equals("RegisterActivity")){
        	backBtn.setVisibility(View.GONE);
        }else{
        	backBtn.setVisibility(View.VISIBLE); 
        }
        if (addrBean != null) { //修改
	        	uaid = addrBean.getUaid();
	        	initDataByBean(addrBean);
	        }
        	
        // 如果含其他页面传递的手机号，则设置手机号
        if (getIntent().getStringExtra("phone") != null && !getIntent().getStringExtra("phone").equals("")) {
        	helper2.setDefaultEditValue(getIntent().getStringExtra("phone"));
        }
	        
        	//如果是新增，设置默认城市
        if (uaid == 0){
    		helper3.setDefaultEditValue(chooseProvince + chooseCity);
        }
        
        //设置标题文字为'新增收货地址'、'修改收货地址'
        initActivityTitle((uaid == 0 ? "新增" : "修改") + "收货地址");
	}
    
    	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Swallowing the back key in the registration flow keeps the user here until an address is
    	// saved.
    	if (keyCode == KeyEvent.KEYCODE_BACK && fromTag!= null&&fromTag.equals("RegisterActivity"))
    		return true;
    	else
    		return super.onKeyDown(keyCode, event);
    }	
    
  //修改用户信息，初始化数据
    private void initDataByBean(AddrBean bean) {
    	if (bean != null) {
	    	helper1.setDefaultEditValue(bean.getReceiver());
	    	helper2.setDefaultEditValue(bean.getPhone());
	    	// The region row shows province and city joined with no separator, while the two
	    	// fields keep the separate values used by the request.
	    	helper3.setDefaultEditValue(bean.getAddPro() + bean.getAddCity());
	    	helper4.setDefaultEditValue(bean.getDetailAddr());
	    	
	    	//省市，先从后台读出，防止为空时值为null
	    	this.chooseProvince = bean.getAddPro();
	    	this.chooseCity = bean.getAddCity();
	    }
	}
       
    /**
     * 初始化Handler。<br/>
     */
    private void initHandler() {
		// Only succ and otherBis act on the reply; the other callbacks do nothing here.
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ_pn(Message msg) {}
			
			@Override
			public void succ3(Message msg) {}

			@Override
			public void succ2(Message msg) {}

			@Override
			public void succ(Message msg) {
				ToastUtil.showShort(AddrAddActivity.this, (uaid == 0) ? "新增地址成功" : "修改地址成功");
				if(fromTag!=null&&fromTag.equals("RegisterActivity")){
					//回到主界面
					Intent intent = new Intent();
					intent.setClass(AddrAddActivity.this, MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity forward and closes the activities
					// above it, including the registration screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关键的一句，将新的activity置顶
					startActivity(intent);
				}
				else if (fromTag != null && fromTag.equals("CommodityDetailActivity")) {// 从商品详情跳入
					Intent intent = new Intent();
					// The reply in msg.obj is parsed as JSON; a missing "uaid" key yields 0, so
					// the caller always gets that extra.
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					if (json.containsKey("uaid"))
						intent.putExtra("uaid", json.getIntValue("uaid"));
					else
						intent.putExtra("uaid", 0);
					intent.putExtra("receiver", helper1.getInputString());
					intent.putExtra("phone", helper2.getInputString());
					// The caller receives one address string made of region plus street, e.g.
					// "浙江省杭州市" followed by the street text.
					intent.putExtra("address", helper3.getInputString() + helper4.getInputString());
					setResult(RESULT_OK, intent);
				}
				// Reached for every fromTag, so any other caller simply sees this screen close
				// after the success toast.
				finish();
			}
		
			@Override
			public void relogin(Message msg) {}
			
			@Override
			public void otherBis(Message msg)
			{
				// Only what == 1 shows a failure toast; other codes show nothing here.
				if (msg.what == 1) ToastUtil.showShort(AddrAddActivity.this, (uaid == 0) ? "新增地址失败" : "修改地址失败");
			}
		};
    }

    
    private void findView() {	
		row1 = (RelativeLayout)findViewById(R.id.row1);
		row2 = (RelativeLayout)findViewById(R.id.row2);
		row3 = (RelativeLayout)findViewById(R.id.row3);
		row4 = (RelativeLayout)findViewById(R.id.row4);
		// The layout reuses the login button's ID for the submit button.
		submitButton = (Button)findViewById(R.id.loginBtn); // 提交按钮
		submitButton.setText("确    定");
		backBtn = (Button) findViewById(R.id.backBtn);
		white_51_color_resId = getResources().getColor(R.color.white_alpha_51);
		white_color_resId = getResources().getColor(R.color.white);
	}
    
    
    
	/**
     * 创建编辑帮助类，及设置验证监听。<br/>
     */
    private void initViewHelper(){
    	helper1 = new AddrEditHelper(this, row1);
    	helper1.setLabelTextAndEditHint("收货人：", "请输入您的姓名");
    	helper1.setInputMethodType(InputType.TYPE_CLASS_TEXT);
    	helper2 = new AddrEditHelper(this, row2);
    	helper2.setLabelTextAndEditHint("手机号：", "请输入您的手机号");
    	helper2.setInputMethodType(InputType.TYPE_CLASS_PHONE);
    	helper3 = new AddrEditHelper(this, row3);
    	helper3.setLabelTextAndEditHint("所在区域：", "点击选择省市");
    	helper3.setInputMethodType(InputType.TYPE_CLASS_TEXT);
    	helper3.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddrAddActivity.this, AddrAddActivity_ChooseCity.class);
	            intent.putExtra("chooseProvince", chooseProvince);
	            intent.putExtra("chooseCity", chooseCity);
				startActivityForResult(intent, REQ_CODE_CHOOSE_CITY);
				
			}
		});
    	helper4 = new AddrEditHelper(this, row4);
    	helper4.setLabelTextAndEditHint("收货地址：", "请输入详细街道地址");
    	
    	// The region row is left out, so it has no effect on whether submit is enabled; province
    	// and city are checked on submit instead.
    	helperList = new ArrayList<AddrEditHelper>();
    	helperList.add(helper1);
    	helperList.add(helper2);
    	helperList.add(helper4);
    	// Each of the three listeners makes submit clickable only when every helper in helperList
    	// is non-empty; with receiver and phone filled but street empty the count is 2 of 3, so it
    	// stays greyed.
    	helper1.setSubmitButtonUseableListener(new AddrEditHelper.SubmitButtonUseable() {
			
			@Override
			public void useable(List<AddrEditHelper> _helperList) {
				if (_helperList != null && _helperList.size() > 0) {
					boolean mClickable = false;
					int mNotNullCount = 0;
					for (AddrEditHelper mHelper : _helperList)
						if (!mHelper.isNull())
							mNotNullCount++;
					
					if (mNotNullCount == _helperList.size())
						mClickable = true;
					
					submitButton.setTextColor(mClickable ? white_color_resId : white_51_color_resId);
					submitButton.setClickable(mClickable);
				}
			}
		}, helperList);
    	
    	helper2.setSubmitButtonUseableListener(new AddrEditHelper.SubmitButtonUseable() {
			
			@Override
			public void useable(List<AddrEditHelper> _helperList) {
				if (_helperList != null && _helperList.size() > 0) {
					boolean mClickable = false;
					int mNotNullCount = 0;
					for (AddrEditHelper mHelper : _helperList)
						if (!mHelper.isNull())
							mNotNullCount++;
					
					if (mNotNullCount == _helperList.size())
						mClickable = true;
					
					submitButton.setTextColor(mClickable ? white_color_resId : white_51_color_resId);
					submitButton.setClickable(mClickable);
				}
			}
		}, helperList);
    	
    	helper4.setSubmitButtonUseableListener(new AddrEditHelper.SubmitButtonUseable() {
			
			@Override
			public void useable(List<AddrEditHelper> _helperList) {
				if (_helperList != null && _helperList.size() > 0) {
					boolean mClickable = false;
					int mNotNullCount = 0;
					for (AddrEditHelper mHelper : _helperList)
						if (!mHelper.isNull())
							mNotNullCount++;
					
					if (mNotNullCount == _helperList.size())
						mClickable = true;
					
					submitButton.setTextColor(mClickable ? white_color_resId : white_51_color_resId);
					submitButton.setClickable(mClickable);
				}
			}
		}, helperList);
    	
    	helper1.setEdittextDataCheckListener(new AddrEditHelper.EidttextDataCheck() {
			
			@Override
			public boolean isValidate(String editTextValue) {
				return !StringUtil.isBlank(editTextValue);
			}
		});
    	
    	helper2.setEdittextDataCheckListener(new AddrEditHelper.EidttextDataCheck() {
			
			@Override
			public boolean isValidate(String editTextValue) {
				// The phone row is valid only when Validation.isMobileNO accepts it, while the
				// other rows only need non-blank text.
				return Validation.isMobileNO(editTextValue);
			}
		});
    	
    	helper3.setEdittextDataCheckListener(new AddrEditHelper.EidttextDataCheck() {
			
			@Override
			public boolean isValidate(String editTextValue) {
				return !StringUtil.isBlank(editTextValue);
			}
		});
    	
    	helper4.setEdittextDataCheckListener(new AddrEditHelper.EidttextDataCheck() {
			
			@Override
			public boolean isValidate(String editTextValue) {
				return !StringUtil.isBlank(editTextValue);
			}
		});
    }
    
	private void setListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run receiver, phone, province/city, street; the first failure shows its
				// toast and nothing is sent.
				if (helper1.isValidate() == false) {
					ToastUtil.showShort(AddrAddActivity.this, "收货人不能为空");
				} else {

					if (helper2.isValidate() == false) {
						ToastUtil.showShort(AddrAddActivity.this,
								"手机号为空或格式错误");

					} else {

						// The region row's own validity is not checked; the two fields set from
						// the bean or the picker are what get sent.
						if (StringUtil.isNull(chooseProvince) || StringUtil.isNull(chooseCity)) {
							ToastUtil.showShort(AddrAddActivity.this, "省、市信息不能为空");
						} else {
						    if (helper4.isValidate() == false) {
								ToastUtil.showShort(AddrAddActivity.this,
										"街道信息不能为空");
							} else {
								addAddr(uaid);
							}
						}
					}
				}
			}
		});
		
	}
	
	
	 /**
		 * 新增和修改地址<br/>
		 */
		private void addAddr(int uaid) {		
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			// uaid is sent only when modifying: uaid 37 adds "uaid"="37" and targets
			// /me/address/mod, while 0 omits it and targets /me/address/add.
			if (uaid != 0)
				params.add(new BasicNameValuePair("uaid", "" + uaid));
			params.add(new BasicNameValuePair("rid", gapp.getRid()));
			params.add(new BasicNameValuePair("title", ""));// 地址标题，暂不处理
			params.add(new BasicNameValuePair("address", ""));//完整地址、暂不处理
			params.add(new BasicNameValuePair("addPro", chooseProvince));// 省
			params.add(new BasicNameValuePair("addCity", chooseCity));// 市
			params.add(new BasicNameValuePair("addZone", ""));// 街道、暂不处理
			params.add(new BasicNameValuePair("detailAddr", helper4.getInputString()));// 详细地址
			params.add(new BasicNameValuePair("postCode", ""));// 邮编
			params.add(new BasicNameValuePair("phone", helper2.getInputString()));
			params.add(new BasicNameValuePair("receiver", helper1.getInputString()));

			SubmitRequestThread mThread = new SubmitRequestThread(this,
					1, uaid == 0 ? URL_ADD_ADDR : URL_MODIFY_ADDR, TAG, mHandler, params, 1);
			// The progress dialog is shown before the request thread starts; the reply comes back
			// through mHandler.
			dig.show();
			mThread.start();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK)
			{
				switch (requestCode)
				{
					case REQ_CODE_CHOOSE_CITY:
						// Null or empty extras leave the previous value, so a result missing one
						// part keeps the old province or city.
						if (data.getStringExtra("chooseProvince") != null && !data.getStringExtra("chooseProvince").equals("")) 
							chooseProvince = data.getStringExtra("chooseProvince");
						if (data.getStringExtra("chooseCity") != null && !data.getStringExtra("chooseCity").equals(""))
							chooseCity = data.getStringExtra("chooseCity");
					
						// The region row is refreshed only when both parts are non-null, e.g. to
						// "浙江省杭州市".
						if (chooseProvince != null && chooseCity != null) 							
							helper3.setDefaultEditValue(chooseProvince + chooseCity);
					
		            break;

				default:
					break;
		        }
			}
		}
}
