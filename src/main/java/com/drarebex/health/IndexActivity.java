/*
 * Shows a three-page swipeable intro. onCreate decodes three bundled images into bitmaps, wraps
 * each in an ImageView and hands the list to a pager adapter. Changing page moves the highlighted
 * indicator dot, where a disabled dot marks the current page, and shows the use button only on the
 * last page. Tapping that button clears the "IndexShow" flag in the "sp" preferences and opens the
 * device scan screen. onDestroy empties the shared view list and recycles the bitmaps.
 */
package com.drarebex.health;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarebex.health.relative.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class IndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	/**
	 * The length of this array sets how many pages and indicator dots exist; initPoint reads that
	 * many children from the dot layout.
	 */
	private int[] pics = {R.mipmap.bg_index_1,R.mipmap.bg_index_2,R.mipmap.bg_index_3};
	private Bitmap bgIndex1,bgIndex2,bgIndex3;
	private ArrayList<View> views;
	private CustomViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private Button useBtn;
	private ImageView[] points;
	/**保存当前 选中的 下标*/
	private int currentIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		InputStream in1 = getResources().openRawResource(pics[0]);
		InputStream in2 =  getResources().openRawResource(pics[1]);
		InputStream in3 =  getResources().openRawResource(pics[2]);
		bgIndex1 = BitmapFactory.decodeStream(in1);
		bgIndex2 = BitmapFactory.decodeStream(in2);
		bgIndex3 = BitmapFactory.decodeStream(in3);
		// A failure while closing a stream is ignored; the bitmaps are already decoded by then.
		try {
			in1.close();
			in2.close();
			in3.close();
		} catch (IOException e) {
		}
		// Decoding has to come first because initData puts these bitmaps into the page views.
		initView();
		initData();
	}
	private void initView() {
		views = new ArrayList<View>();
		viewPager = (CustomViewPager) findViewById(R.id.viewPage);
		// The adapter keeps this same list object, so the views that initData adds later are the
		// pages it serves.
		vpAdapter = new ViewPagerAdapter(views);
		useBtn = (Button) findViewById(R.id.useBtn);
	}
	private void initData() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
		ImageView iv1 = new ImageView(this);
		ImageView iv2 = new ImageView(this);
		ImageView iv3 = new ImageView(this);
		iv1.setImageBitmap(bgIndex1);
		iv2.setImageBitmap(bgIndex2);
		iv3.setImageBitmap(bgIndex3);
		views.add(iv1);
		views.add(iv2);
		views.add(iv3);
		// setAdapter runs after the three views are added, so getCount already returns 3 when the
		// pager attaches.
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		initPoint();
	}
	/**
	 * 初始化 点点
	 */
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[pics.length];
		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			// The dot layout must hold at least pics.length ImageView children, in page order.
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			// The tag stores the page index so a click handler can read it back with getTag.
			points[i].setTag(i);
		}
		currentIndex = 0;
		// A disabled dot marks the selected page; all other dots stay enabled.
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}	
	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
		// Index 2 is the last of the three pages, so the button is visible only there.
		if(position!=2){
			useBtn.setVisibility(View.GONE);
		}else{
			useBtn.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.viewPage:
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
			break;
		case R.id.useBtn:
			// Writing IndexShow as false makes MainActivity's router skip this intro on later
			// launches.
			finish();
			SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("IndexShow", false);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, DeviceScanIndexActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 这只当前引导小点的选中
	 */
	private void setCurDot(int positon) {
		// Out-of-range positions and the already selected dot return early. Example: with
		// currentIndex 0 and positon 2, dot 2 is disabled, dot 0 is re-enabled and currentIndex
		// becomes 2.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	@Override
	protected void onDestroy() {
		// The list is emptied and the adapter notified before the bitmaps are recycled, so the
		// pager holds no pages showing them.
		views.removeAll(views);
		vpAdapter.notifyDataSetChanged();
		bgIndex1.recycle();
		bgIndex2.recycle();
		bgIndex3.recycle();
		super.onDestroy();
	}
	/**
	 * Serves pages straight from the shared list. Each page object is the view itself, so
	 * isViewFromObject compares by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter{
		private ArrayList<View> views;
		public ViewPagerAdapter(ArrayList<View> views){
			this.views = views;
		}
		@Override
		public int getCount() {
			// A null list gives zero pages.
			if(views != null){
				return views.size();
			}
			return 0;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position),0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
