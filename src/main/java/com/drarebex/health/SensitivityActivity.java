/*
 * Edits a sensitivity value in half steps and an automatic-user switch, both kept in the "sp"
 * preferences. init loads the saved values into the seek bar and check box. After that, the seek
 * bar's transformer halves the progress, shows it and saves it as NearWeight3 whenever the bar
 * formats a value, and onClick toggles and saves AutoUser.
 */
package com.drarebex.health;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SensitivityActivity extends BaseActivity implements View.OnClickListener {
    private DiscreteSeekBar discreteSeekBar1;
    private CheckBox autoUserCheck;
    private TextView tv;
    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sensitivity);
        init();
        discreteSeekBar1.setNumericTransformer(new DiscreteSeekBar.NumericTransformer()
        {
            @Override
            public double transform(final int value)
            {
                SharedPreferences.Editor editor = getSharedPreferences("sp",
                        MODE_PRIVATE).edit();
                // Progress is stored halved: progress 3 saves 1.5 under NearWeight3 and shows "
                // 1.5"; init reverses this by doubling.
                editor.putFloat("NearWeight3", (float)value / 2);
                editor.commit();
                Log.i("discreteSeekBar1", "value==11="+value*0.5);
                //给TextView赋值
                tv.setText(" "+value * 0.5);

                return value * 0.5;
            }
        });
    }

    private void init() {
        zdyActionBar = (zdyActionBar) this.findViewById(R.id.actionbar);
        zdyActionBar.setBackgroundResource(R.color.menuColor);

        zdyActionBar.setHomeAction(new OnBackAction(SensitivityActivity.this, R.mipmap.icon_back, 0));

        discreteSeekBar1 = (DiscreteSeekBar) findViewById(R.id.discrete1);
         tv = (TextView)findViewById(R.id.tv_sensitivitynum);
        SharedPreferences preferences = getSharedPreferences("sp",
                MODE_PRIVATE);
        try {
            // Doubling undoes the halving in the transformer, so a saved 1.5 restores progress 3
            // and a missing value gives the default 2.0, which is progress 4. If reading fails,
            // for example because the key holds a non-float, progress falls back to 2.
            discreteSeekBar1.setProgress((int) (preferences.getFloat("NearWeight3",2) * 2));
        } catch (Exception e) {
            e.printStackTrace();
            discreteSeekBar1.setProgress(2);
        }
        boolean autoUser = preferences.getBoolean("AutoUser", false);
        autoUserCheck = (CheckBox) findViewById(R.id.autoUserCheck);
        autoUserCheck.setChecked(autoUser);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.autoUserLayout:
                // The whole row toggles the check box, and the new state is committed straight
                // away so it survives leaving the screen.
                autoUserCheck.toggle();
                SharedPreferences.Editor editor = getSharedPreferences("sp",
                        MODE_PRIVATE).edit();
                editor.putBoolean("AutoUser", autoUserCheck.isChecked());
                editor.commit();
                break;
            default:
                break;
        }
    }

}
