/*
 * Draws a translucent black mask over everything outside a central rectangle, leaving a clear crop
 * window. onDraw uses a fixed window, while reDraw uses one of caller-given size. Both build the
 * mask from four rectangles above, left of, right of and below the hole.
 */
package com.pridalia.imobpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View{

	public ClipView(Context context) {
		super(context);
	}
	
	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int width = this.getWidth();
		int height = this.getHeight();
		Paint paint = new Paint();
		paint.setColor(0xaa000000);
		//上面矩形
		canvas.drawRect(0, 0, width, height/2 - width*13/50, paint);
		//左侧矩形
		canvas.drawRect(0, height/2 - width*13/50, width*1/10, height/2 + width*13/50, paint);
		//右侧矩形
		canvas.drawRect(width*9/10, height/2 - width*13/50, width, height/2 + width*13/50, paint);
		//底部矩形
		canvas.drawRect(0, height/2 + width*13/50, width, height, paint);
	}
	
	//在canvas上绘制裁剪框外的遮罩
	public void reDraw(Canvas canvas,int cropW,int cropH) {
		
		int width = this.getWidth();
		int height = this.getHeight();
		Paint paint = new Paint();
		paint.setColor(0xaa000000);
		//上面矩形
		canvas.drawRect(0, 0, width, height/2 - cropH/2, paint);
		//左侧矩形
		canvas.drawRect(0, height/2 - cropH/2, width/2 - cropW/2, height/2 + cropH/2, paint);
		//右侧矩形
		canvas.drawRect(width/2 + cropW/2, height/2 - cropH/2, width, height/2 + cropH/2, paint);
		//底部矩形
		canvas.drawRect(0, height/2 + cropH/2, width, height, paint);
	}
}
