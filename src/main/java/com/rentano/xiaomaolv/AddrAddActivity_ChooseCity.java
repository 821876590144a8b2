/*
 * Lets the user pick a province and then one of its cities from a local SQLite database, and
 * returns both to the caller. Provinces are the rows with parent code "0"; tapping one loads its
 * cities by that province's code into the second list, and tapping a city sends the pair back with
 * RESULT_OK and finishes. The values passed in by the caller are kept until changed, so back can
 * hand them back unchanged.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentano.xiaomaolv.adapter.CityAdp;
import com.rentano.xiaomaolv.model.CityBean;
import com.rentano.xiaomaolv.sqlite.DaoSQL;
import com.rentano.xiaomaolv.util.ToastUtil;

import java.util.List;

/**
 * Description :新增收货地址时选择省、市的Activity</b><br/>
 */
public class AddrAddActivity_ChooseCity extends BaseActivity{

	private ListView provinceListView = null;
	private ListView cityListView = null;
	private CityAdp adapter = null;
	private CityAdp adapter2 = null;
	private List<CityBean> provinces = null;
	private List<CityBean> citys = null;
	DaoSQL daoSQL = null;
	private String chooseProvince = null ;
	private String chooseCity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_add_choose_city);
    	findView();
    	initActivityTitle("选择城市");
    	// Opened here and closed in onDestroy; both list listeners query it.
    	daoSQL = new DaoSQL(this, "arrivehome.db", 1);
    	initProvinceDatas();
    	// Read after the lists are set up, which is fine because the listeners only run on later
    	// taps.
    	chooseProvince = getIntent().getStringExtra("chooseProvince");
		chooseCity = getIntent().getStringExtra("chooseCity");
	}
	
	/**
	 * 初始化省市数据。<br/>
	 */
	private void initProvinceDatas() {
		// Parent code "0" selects the top-level rows, the provinces.
		provinces = daoSQL.getCitysByParentCode("0");
		if (provinces != null && provinces.size() > 0) {
			adapter = new CityAdp(this, provinces);
			provinceListView.setAdapter(adapter);
			provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CityBean provinceBean = (CityBean) provinceListView.getItemAtPosition(position);
					// The province is stored at once, and its city has to be chosen again. The city
					// list is replaced only when the province has cities; otherwise the previous
					// list stays.
					chooseProvince = provinceBean.toString(); // 选择省
					chooseCity = null;
					// Marks the tapped province in the adapter so the redrawn list can highlight
					// it.
					adapter.setSelectedPos(position);
					adapter.notifyDataSetChanged();
					if (provinceBean != null && provinceBean.getCode() != null) {
						citys = daoSQL.getCitysByParentCode(provinceBean.getCode());
						if (citys != null && citys.size() > 0) {
							adapter2 = new CityAdp(AddrAddActivity_ChooseCity.this, citys);
							cityListView.setAdapter(adapter2);
						}
					}
				}
			});
		} else {
			ToastUtil.showLong(this, "城市信息查询失败");
		}
		
		// Set even when the province query fails, in which case the city list has no items to tap.
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityBean bean = (CityBean) cityListView.getItemAtPosition(position);
				// The city is paired with the province tapped last, or with the one passed in when
				// no province was tapped.
				chooseCity = bean.toString();
				setBackData();
			}
		});
	}
	
	/**
	 * 找到View。<br/>
	 */
	private void findView(){
		provinceListView = (ListView) findViewById(R.id.listView);
		cityListView = (ListView) findViewById(R.id.listView2);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		daoSQL.closeDataBase();
	}

	@Override
	public void back(View view) {
		// Back also returns RESULT_OK, unless a province was tapped and no city after it: then
		// nothing is returned and the address keeps its province and city.
		if (chooseCity == null) {
			super.back(view);
			return;
		}
		setBackData();
	}
	
	/**
	 * Uses the same extra keys AddrAddActivity sends and reads back in onActivityResult.
	 */
	private void setBackData() {
    	Intent intent = new Intent();
        intent.putExtra("chooseProvince", chooseProvince);
        intent.putExtra("chooseCity", chooseCity);
        setResult(RESULT_OK, intent);
        finish();
	}
}
