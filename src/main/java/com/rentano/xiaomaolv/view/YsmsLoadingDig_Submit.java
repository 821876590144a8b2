/*
 * Modal spinner dialog. The constructor inflates a layout with one icon and loads the
 * loading_progress_bar_anim animation; show starts that animation on the icon and dismiss clears
 * it. Touches outside the dialog do not cancel it.
 */
package com.rentano.xiaomaolv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.rentano.xiaomaolv.R;

public class YsmsLoadingDig_Submit extends Dialog {
	private ImageView icon=null;
	private Animation anim=null;
	
	public YsmsLoadingDig_Submit(Context context) {
        super(context,R.style.dialog_submit);
        
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_circle_loading, null);
        icon = (ImageView) view.findViewById(R.id.icon);
        // The same Animation object is reused on every show.
        anim = AnimationUtils.loadAnimation(context,R.anim.loading_progress_bar_anim);
        super.setContentView(view);
        
        this.setCanceledOnTouchOutside(false);
	}
	
	@Override
    public void show() {
    	super.show();
    	icon.startAnimation(anim);
    }

	@Override
	public void dismiss() { 
		super.dismiss();
		icon.clearAnimation();
	}

}
