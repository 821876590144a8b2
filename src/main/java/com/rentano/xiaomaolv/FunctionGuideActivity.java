/*
 * Shows a two-page, non-cycling image guide and then routes the user onward. onCreate inflates the
 * layout, then finds the goBtn button and the CycleViewPager fragment, and builds the banner from
 * two drawable ImageViews. The selection listener shows goBtn only on the last page. start then
 * opens MainActivity or LoginActivity depending on the application's getRid value.
 */
package com.rentano.xiaomaolv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrinor.cyclebanner.adapter.CycleBannerItemListener;
import com.talrinor.cyclebanner.view.CycleViewPager;
import com.rentano.xiaomaolv.view.ImageViewFactory;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FunctionGuideActivity extends BaseActivity {
	public ViewPager welcomeVP;
	private Button goBtn = null;
	private CycleViewPager banner;
	private List<ImageView> views = new ArrayList<>(2);
	
	/**
	 * Must equal the number of images added to views, since the listener uses IMAGE_SIZE-1 as the
	 * last page index.
	 */
	private final int IMAGE_SIZE=2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_guide);
		goBtn = (Button) findViewById(R.id.goBtn);
		// The fragment is looked up by id inside the inflated layout, so this must run after
		// setContentView.
		banner = (CycleViewPager) getFragmentManager().findFragmentById(R.id.cycleViewPager);
		initUnCycleBanner();
	}
	
	/**
	 * 初始化轮播banner
	 */
	private void initUnCycleBanner(){
		ImageView img1 = ImageViewFactory.getImageViewDrawabelSource(this, R.drawable.img_guide1);
		ImageView img2 = ImageViewFactory.getImageViewDrawabelSource(this, R.drawable.img_guide2);
		views.add(img1);views.add(img2);
		
		banner.setCycle(false);
		banner.setIndicatorPointStyle(R.drawable.p_off,R.drawable.p_on);
		banner.setData(views, 0);
		banner.setAutoRunning(false);
		banner.setIndicatorGravity(Gravity.CENTER_HORIZONTAL);
		
		banner.setOnCycleBannerItemListener(new CycleBannerItemListener() {
			
			@Override
			public void onImageSelected(View imageView, int position) {
				// With IMAGE_SIZE 2, position 1 shows goBtn and position 0 hides it again when the
				// user swipes back.
				if(position==IMAGE_SIZE-1){
					goBtn.setVisibility(View.VISIBLE);
				}else{
					goBtn.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onImageClick(View imageView, int position) {
			}
		});
		
	}

	public void start(View view) {
		// gapp may not be set yet, so it is taken from the application on first use.
		if(gapp==null){
			gapp=(GlobalApplication)getApplication();
		}
		// A non-null, non-empty rid goes to MainActivity with firstBoot set to true; otherwise the
		// user goes to LoginActivity. Both branches finish this activity so Back does not return
		// to the guide.
		if (null != gapp.getRid() && !gapp.getRid().equals("")) {
            Intent i = new Intent();
            i.putExtra("firstBoot",true);
            i.setClass(FunctionGuideActivity.this, MainActivity.class);
            this.startActivity(i);
            FunctionGuideActivity.this.finish();
        } else {
            Intent i = new Intent();
            i.setClass(FunctionGuideActivity.this, LoginActivity.class);
            this.startActivity(i);
            FunctionGuideActivity.this.finish();
        }
	}
}
