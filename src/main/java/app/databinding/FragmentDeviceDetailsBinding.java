package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ui.spo2.Spo2CalibrationViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Twenty final view fields plus one mutable mUiState.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentDeviceDetailsBinding extends ViewDataBinding {

  /**
   * Typed Spo2CalibrationViewModel. It is null until setUiState assigns it.
   */
  public Spo2CalibrationViewModel mUiState;

  public final AppBarLayout appBar;

  public final TextView titleText;

  public final TextView serialValue;

  public final TextView firmwareValue;

  public final TextView modelValue;

  public final TextView enrollmentValue;

  public final TextView batteryValue;

  public final Button refreshButton;

  public final TextView statusValue;

  public final TextView lastSyncValue;

  public final TextView labelA;

  public final TextView labelB;

  public final LinearLayout container;

  public final TextView hintText;

  public final Button saveButton;

  public final Button closeButton;

  public final TextView errorText;

  public final MaterialToolbar toolbar;

  public final TextView progressText;

  public final LinearProgressIndicator progressIndicator;

  /**
   * Twenty views are passed by position and most are TextView. Subclasses must keep this exact
   * order, since a swap compiles but binds the wrong view.
   */
  public FragmentDeviceDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, TextView titleText, TextView serialValue, TextView firmwareValue,
      TextView modelValue, TextView enrollmentValue, TextView batteryValue, Button refreshButton,
      TextView statusValue, TextView lastSyncValue, TextView labelA, TextView labelB,
      LinearLayout container, TextView hintText, Button saveButton, Button closeButton,
      TextView errorText, MaterialToolbar toolbar, TextView progressText,
      LinearProgressIndicator progressIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.titleText = titleText;
    this.serialValue = serialValue;
    this.firmwareValue = firmwareValue;
    this.modelValue = modelValue;
    this.enrollmentValue = enrollmentValue;
    this.batteryValue = batteryValue;
    this.refreshButton = refreshButton;
    this.statusValue = statusValue;
    this.lastSyncValue = lastSyncValue;
    this.labelA = labelA;
    this.labelB = labelB;
    this.container = container;
    this.hintText = hintText;
    this.saveButton = saveButton;
    this.closeButton = closeButton;
    this.errorText = errorText;
    this.toolbar = toolbar;
    this.progressText = progressText;
    this.progressIndicator = progressIndicator;
  }

  /**
   * Abstract; the subclass decides how the value is stored.
   */
  public abstract void setUiState(Spo2CalibrationViewModel uiState);
}
