/*
 * Full-screen dialog that plays a shake animation on its image each time it starts and cancels it
 * when stopped. The animation and its listener are built in the constructor, the image is found in
 * onCreate, and onStart posts the start onto the image's queue. When the animation ends, an
 * optional delegate is told once. The context must be an Activity, since it is cast to become the
 * owner.
 */
package com.pridalia.imobpay.convenience.lottery.doublecolorball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.tongyi.zhangguibao.beepay.R;

public class Lottery_Dialog_Shake extends Dialog{
	
	Context context;
	private boolean isfinished;
	public Delegate delegate;
	
	public interface Delegate
	{
		public void shakeFinished();
	}
	
	public Lottery_Dialog_Shake(Context _context) {
		super(_context,R.style.myfullscreendialog);
		this.setOwnerActivity((Activity) _context);
		context = _context;
		
		anim = AnimationUtils.loadAnimation(_context,R.anim.lottery_shake);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isfinished = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				isfinished = false;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The flag allows one callback per run; onAnimationStart and onAnimationRepeat
				// clear it again.
				if(delegate != null && !isfinished)
				{
					delegate.shakeFinished();
					isfinished = true;
				}
			}
		});
	}

	private ImageView shake_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lottery_dialog_shake);
		shake_img = (ImageView) findViewById(R.id.shake_img);
	}
	
	private Animation anim;
	
	@Override
	protected void onStart() {
		super.onStart();
		// The image is null until onCreate has set the content view.
		if(shake_img != null)
		{
			shake_img.post(new Runnable() {

			@Override
			public void run() {
				shake_img.startAnimation(anim);
			}
		});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		anim.cancel();
	}
	
	
}
