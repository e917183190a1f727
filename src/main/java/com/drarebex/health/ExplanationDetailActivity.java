/*
 * Shows one of seven explanation pages, chosen by an int intent extra. onCreate reads that number,
 * init binds the two text fields, five tables and the action bar from the layout, and initData
 * shows and hides views and fills the title and text from string resources. init must run before
 * initData, because initData uses every field that init assigns. The action bar gets its colour
 * and back action last.
 */
package com.drarebex.health;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class ExplanationDetailActivity extends BaseActivity {
	/**
	 * Intent extra key; callers must put an int under this name or the page falls back to the
	 * default number.
	 */
	private final String INTENT_NAME="Explanation";
	/**
	 * Only 1 to 7 select a page; any other value reaches the default branch of initData.
	 */
	private int explanationNum;//说明编号
	
	private zdyActionBar zdyActionBar;
	private TableLayout table_bmi,table_fat_man,table_hy_man, table_muscle_man, table_muscle_woman;
	private EditText tv1,tv2;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_exdetail);
		
		// A missing extra yields 1, so the BMI page is shown.
		explanationNum = getIntent().getIntExtra(INTENT_NAME,1);
		init();
		initData();
		
		zdyActionBar.setBackgroundResource(R.color.menuColor);
		zdyActionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
	}
	private void initData() {
		// Each numbered case sets all seven views explicitly, so the result never depends on what
		// the layout makes visible by default.
		switch (explanationNum) {
		case 1:
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
			table_bmi.setVisibility(View.VISIBLE);
			table_fat_man.setVisibility(View.GONE);
			table_hy_man.setVisibility(View.GONE);
			table_muscle_man.setVisibility(View.GONE);
			table_muscle_woman.setVisibility(View.GONE);
			
			zdyActionBar.setTitle(R.string.exBMI);
			tv1.setText(R.string.exdetailBMI);
			break;
		// Cases 2 and 3 are the only ones that use both text fields together with one table.
		case 2:
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			table_bmi.setVisibility(View.GONE);
			table_fat_man.setVisibility(View.VISIBLE);
			table_hy_man.setVisibility(View.GONE);
			table_muscle_man.setVisibility(View.GONE);
			table_muscle_woman.setVisibility(View.GONE);
			
			zdyActionBar.setTitle(R.string.exFat);
			tv1.setText(R.string.exdetailFat1);
			tv2.setText(R.string.exdetailFat2);
			break;
		case 3:
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			table_bmi.setVisibility(View.GONE);
			table_fat_man.setVisibility(View.GONE);
			table_hy_man.setVisibility(View.VISIBLE);
			table_muscle_man.setVisibility(View.GONE);
			table_muscle_woman.setVisibility(View.GONE);
			
			zdyActionBar.setTitle(R.string.exHydration);
			tv1.setText(R.string.exdetailHydration1);
			tv2.setText(R.string.exdetailHydration2);
			break;
		// Case 4 shows two tables at once, the male and female muscle tables, with a single text
		// field.
		case 4:
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
			table_bmi.setVisibility(View.GONE);
			table_fat_man.setVisibility(View.GONE);
			table_hy_man.setVisibility(View.GONE);
			table_muscle_man.setVisibility(View.VISIBLE);
			table_muscle_woman.setVisibility(View.VISIBLE);
			
			zdyActionBar.setTitle(R.string.exMuscle);
			tv1.setText(R.string.exdetailMuscle);
			break;
		// Cases 5 to 7 are text only: tv1 visible, tv2 and every table hidden.
		case 5:
			tv2.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			table_bmi.setVisibility(View.GONE);
			table_fat_man.setVisibility(View.GONE);
			table_hy_man.setVisibility(View.GONE);
			table_muscle_man.setVisibility(View.GONE);
			table_muscle_woman.setVisibility(View.GONE);
			
			zdyActionBar.setTitle(R.string.exBone);
			tv1.setText(R.string.exdetailBone);
			break;
		case 6:
			tv2.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			table_bmi.setVisibility(View.GONE);
			table_fat_man.setVisibility(View.GONE);
			table_hy_man.setVisibility(View.GONE);
			table_muscle_man.setVisibility(View.GONE);
			table_muscle_woman.setVisibility(View.GONE);
			
			zdyActionBar.setTitle(R.string.exBMR);
			tv1.setText(R.string.exdetailBMR);
			break;
		case 7:
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
			table_bmi.setVisibility(View.GONE);
			table_fat_man.setVisibility(View.GONE);
			table_hy_man.setVisibility(View.GONE);
			table_muscle_man.setVisibility(View.GONE);
			table_muscle_woman.setVisibility(View.GONE);
			
			zdyActionBar.setTitle(R.string.exAMR);
			tv1.setText(R.string.exdetailAMR);
			break;
		// Nothing is changed here, so visibility stays as inflated and the action bar keeps no
		// title.
		default:
			break;
		}
	}
	/**
	 * The casts assume these ids hold EditText, TableLayout and zdyActionBar views; a different
	 * view type throws ClassCastException.
	 */
	private void init() {
		tv1 = (EditText) findViewById(R.id.tv1_exdetail);
		tv2 = (EditText) findViewById(R.id.tv2_exdetail);
		table_bmi = (TableLayout) findViewById(R.id.t_bmi);
		table_fat_man = (TableLayout) findViewById(R.id.t_fat_man);
		table_hy_man = (TableLayout) findViewById(R.id.t_hydration_man);
		table_muscle_man = (TableLayout) findViewById(R.id.t_muscle_man);
		table_muscle_woman = (TableLayout) findViewById(R.id.t_muscle_woman);
		
		zdyActionBar= (zdyActionBar) findViewById(R.id.actionbar2);
	}
}
