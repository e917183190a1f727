/*
 * A popup built on BasePopupWindow that shows the pop_fail_weight layout and reports whether the
 * user chose cancel or save. onCreateContentView inflates the layout and binds the tip, image and
 * two button views through ButterKnife. The bound click handler forwards cancel as false and save
 * as true to the listener, passing the popup itself along. Touches outside the popup are set not
 * to dismiss it.
 */
package com.drarebex.health.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarebex.health.R;

import razerdp.basepopup.BasePopupWindow;

public class PopFailWeightView extends BasePopupWindow {

    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_save)
    TextView tvSave;

    /**
     * This listener is optional; when it is unset, button taps are only logged.
     */
    OnClickViewListener onClickViewListener;

    public void setOnClickViewListener(OnClickViewListener onClickViewListener) {
        this.onClickViewListener = onClickViewListener;
    }

    public PopFailWeightView(Context context) {
        super(context);
        this.setAllowDismissWhenTouchOutside(false);
    }

    @Override
    public View onCreateContentView() {
        View v = createPopupById(R.layout.pop_fail_weight);
        ButterKnife.bind(this, v);
        return v;
    }
    private static final String TAG = "PopFailWeightView";
    @OnClick({R.id.tv_cancel, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                Log.d(TAG, "onViewClicked: cancel");
                if (onClickViewListener!=null){
                    onClickViewListener.onClick(this, false);
                }
                break;
            case R.id.tv_save:
                Log.d(TAG, "onViewClicked: save");
                if (onClickViewListener!=null){
                    onClickViewListener.onClick(this, true);
                }
                break;
        }
    }
    /**
     * The boolean is true for save and false for cancel, and the first argument is the popup that
     * was clicked.
     */
    public interface OnClickViewListener{

        void onClick(PopFailWeightView popFatRecallView, boolean b);
    }
}
