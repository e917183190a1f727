/*
 * The constructor looks up four views in source by id and stores them in the target's fields. It
 * keeps the cancel and save views so their listeners can be detached later. Both listeners call
 * the same target.onViewClicked, which must tell the taps apart by the view it is given. Create
 * the binding once per inflated view and unbind it once.
 */
package com.drarebex.health.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarebex.health.R;

/**
 * Butter Knife binding that fills PopFailWeightView's fields and sends taps on cancel and save to
 * onViewClicked. unbind clears them again.
 */
public class PopFailWeightView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as already cleared.
   */
  private PopFailWeightView target;

  /**
   * Kept apart from target.tvCancel so unbind can still reach the view after the target's fields
   * are cleared.
   */
  private View viewTvCancel;

  private View viewTvSave;

  @UiThread
  public PopFailWeightView_ViewBinding(final PopFailWeightView target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type; the quoted text names the field
    // in that error.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PopFailWeightView target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip = null;
    target.img = null;
    target.tvCancel = null;
    target.tvSave = null;

    // Detaching the listeners stops the views from keeping the target alive.
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
  }
}
