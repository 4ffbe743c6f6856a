/*
 * Declares the typed view references and the view-model slot for the SpO2 calibration screen's
 * data binding. The constructor hands the binding component, root view and observed-field count to
 * ViewDataBinding, then stores each of twenty views once in a final field. A subclass looks the
 * views up, passes them in, and implements setUiState to store the model and schedule a rebind.
 */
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
public abstract class FragmentSpo2CalibrationBinding extends ViewDataBinding {

  /**
   * Typed Spo2CalibrationViewModel. It is null until setUiState assigns it.
   */
  public Spo2CalibrationViewModel mUiState;

  public final AppBarLayout appBar;

  public final TextView calibrationLabel1;

  public final TextView calibrationLabel2;

  public final TextView calibrationLabel3;

  public final TextView calibrationLabel4;

  public final TextView calibrationLabel5;

  public final TextView calibrationTitle;

  /**
   * The subclass attaches click listeners to startButton, tagButton and continueButton on its
   * first full rebind. They call startCalibration, tagEvent and continueCalibration on the model,
   * or do nothing while the model is null.
   */
  public final Button startButton;

  public final TextView embDataLabel1;

  public final TextView embDataLabel3;

  public final TextView embDataLabel4;

  public final TextView embTimeTitle;

  /**
   * container is the root view, bindings slot 0.
   */
  public final LinearLayout container;

  public final TextView operationsTitle;

  public final Button tagButton;

  public final Button continueButton;

  /**
   * errorText is rewritten from the reading's status string each time that reading changes.
   */
  public final TextView errorText;

  public final MaterialToolbar toolbar;

  public final TextView toolbarTitle;

  /**
   * Shown only while the model reports calibrating, otherwise set to GONE.
   */
  public final LinearProgressIndicator progressIndicator;

  /**
   * Twenty views are passed by position and most are TextView. Subclasses must keep this exact
   * order, since a swap compiles but binds the wrong view.
   */
  public FragmentSpo2CalibrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, TextView calibrationLabel1, TextView calibrationLabel2, TextView calibrationLabel3,
      TextView calibrationLabel4, TextView calibrationLabel5, TextView calibrationTitle, Button startButton,
      TextView embDataLabel1, TextView embDataLabel3, TextView embDataLabel4, TextView embTimeTitle,
      LinearLayout container, TextView operationsTitle, Button tagButton, Button continueButton,
      TextView errorText, MaterialToolbar toolbar, TextView toolbarTitle,
      LinearProgressIndicator progressIndicator) {
    // The subclass passes 8 here, one slot for each LiveData it observes.
    super(_bindingComponent, _root, _localFieldCount);
    // The order of these assignments does not matter; only the parameter order must match the
    // subclass call.
    this.appBar = appBar;
    this.calibrationLabel1 = calibrationLabel1;
    this.calibrationLabel2 = calibrationLabel2;
    this.calibrationLabel3 = calibrationLabel3;
    this.calibrationLabel4 = calibrationLabel4;
    this.calibrationLabel5 = calibrationLabel5;
    this.calibrationTitle = calibrationTitle;
    this.startButton = startButton;
    this.embDataLabel1 = embDataLabel1;
    this.embDataLabel3 = embDataLabel3;
    this.embDataLabel4 = embDataLabel4;
    this.embTimeTitle = embTimeTitle;
    this.container = container;
    this.operationsTitle = operationsTitle;
    this.tagButton = tagButton;
    this.continueButton = continueButton;
    this.errorText = errorText;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.progressIndicator = progressIndicator;
  }

  /**
   * Abstract; the subclass decides how the value is stored.
   */
  public abstract void setUiState(Spo2CalibrationViewModel uiState);
}
