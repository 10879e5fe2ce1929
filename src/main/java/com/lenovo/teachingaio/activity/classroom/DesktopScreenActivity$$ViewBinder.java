/*
 * Connects the views of the desktop screen layout to the matching fields of a
 * DesktopScreenActivity and routes their clicks to its one click handler. bind lets the superclass
 * bind its views first. Then, for each id, it looks up the view, casts it into its field and, for
 * the six clickable ids, attaches a listener that calls buttOnclick with the clicked view.
 * buttOnclick therefore tells the buttons apart by view id. unbind clears the same nine fields
 * after the superclass has unbound.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

public class DesktopScreenActivity$$ViewBinder<T extends DesktopScreenActivity> extends BaseChenjinActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Inherited views are bound before this class's own, so the base activity's fields are set by
    // the time the subclass fields are filled.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws instead of returning null when the id is missing from the layout;
    // the quoted text only appears in that error message.
    view = finder.findRequiredView(source, R.id.sv_desktop_screen, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.sv_desktop_screen, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.cl_desktop_screen, "field 'mClDesktopScreen'");
    target.mClDesktopScreen = finder.castView(view, R.id.cl_desktop_screen, "field 'mClDesktopScreen'");
    view = finder.findRequiredView(source, R.id.dsv_paint_brush_image, "field 'mDesktopScreenView'");
    target.mDesktopScreenView = finder.castView(view, R.id.dsv_paint_brush_image, "field 'mDesktopScreenView'");
    // This view is both stored in a field and given a click listener, which is why its description
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.iv_desktop_screen_paint_brush, "field 'mIvDesktopScreenPaintBrush' and method 'buttOnclick'");
    target.mIvDesktopScreenPaintBrush = finder.castView(view, R.id.iv_desktop_screen_paint_brush, "field 'mIvDesktopScreenPaintBrush'");
    // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
    // thread has run, so two taps handled in the same pass call buttOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_desktop_screen_edit_keyboard, "field 'mIvDesktopScreenEditKeyboard' and method 'buttOnclick'");
    target.mIvDesktopScreenEditKeyboard = finder.castView(view, R.id.iv_desktop_screen_edit_keyboard, "field 'mIvDesktopScreenEditKeyboard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_desktop_screen_edit_delete, "field 'mIvDesktopScreenEditDelete' and method 'buttOnclick'");
    target.mIvDesktopScreenEditDelete = finder.castView(view, R.id.iv_desktop_screen_edit_delete, "field 'mIvDesktopScreenEditDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_desktop_screen_edit, "field 'mEtDesktopScreenEdit'");
    target.mEtDesktopScreenEdit = finder.castView(view, R.id.et_desktop_screen_edit, "field 'mEtDesktopScreenEdit'");
    view = finder.findRequiredView(source, R.id.tv_desktop_screen_edit_send, "field 'mTvDesktopScreenEditSend' and method 'buttOnclick'");
    target.mTvDesktopScreenEditSend = finder.castView(view, R.id.tv_desktop_screen_edit_send, "field 'mTvDesktopScreenEditSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sv_desktop_screen_edit, "field 'mSvDesktopScreenEdit'");
    target.mSvDesktopScreenEdit = finder.castView(view, R.id.sv_desktop_screen_edit, "field 'mSvDesktopScreenEdit'");
    // The back button and the bottom bar only get a listener and no field, because the activity
    // keeps no reference to them.
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ctl_dedktop_screen_bottom, "method 'buttOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Only the nine fields set in bind are cleared; the two listener-only views have no field to
    // clear.
    target.mSurfaceView = null;
    target.mClDesktopScreen = null;
    target.mDesktopScreenView = null;
    target.mIvDesktopScreenPaintBrush = null;
    target.mIvDesktopScreenEditKeyboard = null;
    target.mIvDesktopScreenEditDelete = null;
    target.mEtDesktopScreenEdit = null;
    target.mTvDesktopScreenEditSend = null;
    target.mSvDesktopScreenEdit = null;
  }
}
