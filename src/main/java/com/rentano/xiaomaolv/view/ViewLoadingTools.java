/*
 * Drives a loading overlay that already sits in the caller's layout. The constructor finds the
 * overlay's image and two text views inside the given RelativeLayout. showLoadingDig then switches
 * between an animated first-load state, an empty-result state, a network-error state with a
 * tap-to-retry text, and hidden. Retries go to the listener set through setOnReloadDataListener,
 * and only when the network check passes.
 */
package com.rentano.xiaomaolv.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.xiaomaolv.Constants;
import com.rentano.xiaomaolv.R;
import com.rentano.xiaomaolv.util.MobileState;
import com.rentano.xiaomaolv.util.ToastUtil;

/**
 * 加载动画帮助类
 */

public class ViewLoadingTools {
	
	private RelativeLayout loadingRL;
	private ImageView loadingIV;
	private TextView loadingTV,reloadingTV;
	private Context mCnt;
	private OnReloadDataListener mReloadDataListener;
	private AnimationDrawable fristLoadAnim=null;
	public interface OnReloadDataListener{
		void onReload();
	}
	
	/**
	 * parent must contain the loadingIV, loadingTV and reloadingTV views. A no-op listener keeps
	 * retries valid until a real one is set.
	 */
	public  ViewLoadingTools(Context _mCnt,RelativeLayout parent)
	{
		this.loadingRL=parent;
		this.mCnt=_mCnt;
		loadingIV=(ImageView) loadingRL.findViewById(R.id.loadingIV);
		loadingTV=(TextView) loadingRL.findViewById(R.id.loadingTV);
		reloadingTV=(TextView) loadingRL.findViewById(R.id.reloadingTV);
		
		mReloadDataListener=new OnReloadDataListener() {
			@Override
			public void onReload() {
			}
		};
	}
	
	public void setOnReloadDataListener(OnReloadDataListener _mReloadDataListener){
		this.mReloadDataListener=_mReloadDataListener;
	}
	
	
    public void showLoadingDig(Constants.LoadingAnimationStyle animationStyle,String showText){
    	// A null or empty text keeps the previous label.
    	if(null!=showText && !showText.equals(""))
    		loadingTV.setText(showText);
		if(animationStyle==Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST){
			loadingRL.setVisibility(View.VISIBLE);
			loadingTV.setVisibility(View.VISIBLE);
			reloadingTV.setVisibility(View.GONE);
			loadingIV.setImageResource(R.drawable.loading_frame_anim);
			
			// The running animation is kept so the no-result and network-error states can stop it.
			fristLoadAnim=(AnimationDrawable) loadingIV.getDrawable();
			fristLoadAnim.start();
		}
		else if(animationStyle==Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC){
			loadingRL.setVisibility(View.VISIBLE);
			if(null!=fristLoadAnim)fristLoadAnim.stop();
			loadingIV.setImageResource(R.drawable.ic_loading_faiiled);
			
			loadingTV.setVisibility(View.VISIBLE);
			reloadingTV.setVisibility(View.GONE);
		}
		else if(animationStyle==Constants.LoadingAnimationStyle.LOAD_TYPE_NET_ERROR){
			loadingRL.setVisibility(View.VISIBLE);
			loadingTV.setVisibility(View.GONE);
			reloadingTV.setVisibility(View.VISIBLE);
			if(null!=fristLoadAnim)fristLoadAnim.stop();
			loadingIV.setImageResource(R.drawable.ic_loading_faiiled);
			
			// Connectivity is checked at tap time: with a network the listener reloads, otherwise
			// a short toast is shown.
			reloadingTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( MobileState.checkNetworking(mCnt) ){
						mReloadDataListener.onReload();
					}else{
						ToastUtil.showShort(mCnt, "亲，您的网络没开启");
					}
				}
			});
		}
		else{
			// Any other style, including null, only hides the overlay and does not stop the frame
			// animation.
			loadingRL.setVisibility(View.GONE);
		}
    }

	

}
