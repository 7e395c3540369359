/*
 * 自动轮播 ViewPager 的替身（stand-in）：原库只以 apklib/AAR 发布，拿不到 jar。
 * 这里只做应用调用到的部分：每隔 interval 毫秒翻到下一页，翻到最后一页后回到第一页。
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Unlike the library, which by default pauses scrolling while the pager is touched, this stub
 * keeps turning pages during touches.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private final Handler handler = new Handler();

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔（毫秒） */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 开始自动翻页（已在翻页时重新计时） */
	public void startAutoScroll() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
