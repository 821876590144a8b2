/*
 * Modal loading dialog with a text line and an icon. show swaps the icon for a frame animation and
 * starts it, and dismiss stops the animation and drops it. Touches outside the dialog do not
 * cancel it.
 */
package com.rentano.xiaomaolv.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;

public class YsmsLoadingDig extends Dialog {
	private TextView showTV;
	private Context mCnt;
	private ImageView icon;
	private AnimationDrawable animationDrawable;
	
    public YsmsLoadingDig(Context context) {
        super(context,R.style.cancel_dialog);
        mCnt=context;
        initDigView();
        this.setCanceledOnTouchOutside(false);
    }

    private void initDigView() {
    	View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_loading, null);
    	showTV=(TextView) mView.findViewById(R.id.tv_dialog_loading);
        icon=(ImageView) mView.findViewById(R.id.icon);
        
        super.setContentView(mView);
    }
    
    /**
     * The image set here stays only until show() replaces it with the frame animation.
     */
    public void setDialogResId_showText(int loadingImgResId,String showText){
    	showTV.setText(showText);
    	icon.setImageResource(loadingImgResId);
    }
    public void updateText(String showText){
    	showTV.setText(showText);
    }
    
    @Override
    public void show() {
    	super.show();
    	
    	// The drawable is set after super.show() and fetched again on each call, so every show
    	// starts the animation from the newly set drawable.
    	icon.setImageResource(R.drawable.loading_frame_anim);
        animationDrawable = (AnimationDrawable) icon.getDrawable();
    	
    	animationDrawable.start();
    }

	@Override
	public void dismiss() {
		super.dismiss();
		// The null check lets dismiss run before any show, or twice, without a null dereference.
		if(animationDrawable!=null){
			animationDrawable.stop();
			animationDrawable=null;
		}
	}
}
