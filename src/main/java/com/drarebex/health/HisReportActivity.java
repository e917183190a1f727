/*
 * Shows one stored report. onCreate reads a serialized UserRecord from the intent and builds the
 * layout in code: a vertical LinearLayout holding a row with an action bar titled with the
 * record's sign date, above a FrameLayout with id R.id.content. It then picks a report fragment
 * from the current device's type, hands it the record, and places it in that frame. The activity
 * also registers itself with PageViews under "HisReportActivity".
 */
package com.drarebex.health;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabReportFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightReportFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightReportFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabReportFragment;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Page.PageViews;

/**
 * 历史报告
 * @category 用户按历史报告查看单条报告
 */
public class HisReportActivity extends BaseActivity {
	private  UserRecord userRecord;
	private FragmentManager fragmentManager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Callers must supply a "UserRecord" extra; with no extras, getExtras() returns null and
		// this line throws.
		userRecord = (UserRecord)getIntent().getExtras().getSerializable("UserRecord");

		LinearLayout layLinearLayout=new LinearLayout(this);
		LayoutParams  layout=new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layLinearLayout.setLayoutParams(layout);
		layLinearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout subLayout=new LinearLayout(this);
		LayoutParams  layout1=new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		subLayout.setLayoutParams(layout1);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);

		zdyActionBar actionBar=new zdyActionBar(this, null);
		actionBar.setBackgroundResource(R.color.menuColor);
		actionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
		// The title is the record's sign date formatted with MyApp.defaultDF.
		actionBar.setTitle(MyApp.defaultDF.format(userRecord.getSignDate()));

		subLayout.addView(actionBar);

		ImageView imageView=new ImageView(this);
		LayoutParams  layoutimageView=new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams( layoutimageView);

		FrameLayout frameLayout = new FrameLayout(this);
		LayoutParams  layout3=new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		frameLayout.setLayoutParams(layout3);
		// The frame takes R.id.content so the fragment transaction below can target it; it must be
		// in the content view before the transaction commits.
		frameLayout.setId(R.id.content);
		layLinearLayout.addView(subLayout);
		layLinearLayout.addView(frameLayout);
		setContentView(layLinearLayout);
		PageViews.getInstance().addActivity("HisReportActivity", this);

		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// reportFragment starts null in each new instance, so every onCreate, including a
		// recreation, builds and installs a fresh fragment.
		if (reportFragment == null) {
			// The type comes from the currently selected device in MyApp, not from the record.
			reportFragment=DeviceTypeUI(MyApp.mDevice.getDeviceType());
			transaction.replace(R.id.content, reportFragment);
			transaction.commit();
		}
	}

	private Fragment reportFragment;

	/**
	 * Maps a device type code to a report fragment and gives each one the record before returning
	 * it. For example, 0x08 gives FatWeightReportFragment. For 0x03 the Foreign or Inland
	 * heart-fat fragment is chosen by MyApp.IsForeignVersion. Codes not listed, such as 0x07, fall
	 * through to the weight report.
	 */
	@SuppressWarnings("deprecation")
	private Fragment DeviceTypeUI(int type)
	{
		switch(type)
		{
		case 0x01://0x01 : 基础蓝牙体重秤
		case 0x05://0x05 : 基础体脂秤
		case 0x06://0x06 : 基础WIFI体脂称
			WeightTabReportFragment reportWeit = new WeightTabReportFragment();
			reportWeit.setUserRecord(userRecord);
			return reportWeit;
		case 0x02://0x02 : 基础蓝牙脂肪秤
		case 0x08://0x08 : 基础bluetoothV40脂肪秤
		case 0x09://0x09 : 基础WIFI脂肪秤
			FatWeightReportFragment reportfat = new FatWeightReportFragment();
			reportfat.setUserRecord(userRecord);
			return reportfat;
		case 0x03://0x03 : 基础心律脂肪秤
			if(MyApp.IsForeignVersion)
			{
				HeartFatWeightReportFragment myHeartfragment = new HeartFatWeightReportFragment();
				myHeartfragment.setUserRecord(userRecord);
				return myHeartfragment;
			}
			else
			{
				com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightReportFragment myHearFragment = new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightReportFragment();
				myHearFragment.setUserRecord(userRecord);
				return myHearFragment;
			}
		case 0x04://0x04 : 多功能体脂秤
			BodyCompositionTabReportFragment myFragment = new BodyCompositionTabReportFragment();
			myFragment.setUserRecord(userRecord);
			return myFragment;
		default://默认体重秤
			WeightTabReportFragment rFragment = new WeightTabReportFragment();
			rFragment.setUserRecord(userRecord);
			return rFragment;
		}
	}


}
