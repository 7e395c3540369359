/*
 * Supplies pager pages that each show one image fetched by URL, all loaded through the single
 * AsyncImageLoader built in the constructor. The constructor picks the placeholder and error
 * bitmaps from the type argument. getCount and getPosition together let the pager run over a
 * virtual range when looping is on, and getView builds a new ImageView for the mapped URL and
 * hands it to the loader. setInfiniteLoop returns the adapter so it can be chained after
 * construction.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.ListUtils;

import java.util.List;

public class ImageUrlPagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private List<String> imageUrlList;
	/**
	 * Captured once at construction and read only by getPosition, while getCount reads the list
	 * size on each call.
	 */
	private int size;
	private boolean isInfiniteLoop;
	private Bitmap defaultBitmap;
	private Bitmap errorBitmap;
	private AsyncImageLoader loader;

	public ImageUrlPagerAdapter(Context context, List<String> imageUrlList, String type) {
		this.context = context;
		this.imageUrlList = imageUrlList;
		this.size = ListUtils.getSize(imageUrlList);
		isInfiniteLoop = false;
		// "shop" selects the shop banner, and any other type, including null, selects the general
		// banner; calling equals on the literal keeps a null type from throwing.
		if ("shop".equals(type)) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shop_banner_00);
			errorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shop_banner_00);
		} else {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner00);
			errorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner00);
		}
		loader = new AsyncImageLoader(new Handler(), defaultBitmap, errorBitmap);
	}

	@Override
	public int getCount() {
		// With looping on, the count is Integer.MAX_VALUE so the pager can keep scrolling, and
		// getPosition folds each position back into the list.
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageUrlList);
	}

	/**
	 * Maps a pager position to the real list position.
	 */
	private int getPosition(int position) {
		// Example: with 3 URLs and looping on, pager position 7 gives 7 % 3 = 1, the second URL.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder = new ViewHolder();
		ImageView imageView = new ImageView(context);
        holder.imageView = imageView;
		imageView.setTag(holder);
		// This replaces the holder tag set just above, so the view reaches loadBitmap with its tag
		// holding the URL for this position.
		holder.imageView.setTag(imageUrlList.get(getPosition(position)));
		loader.loadBitmap(holder.imageView);
		return imageView;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop the isInfiniteLoop to set
	 */
	public ImageUrlPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
