/*
 * Abstract binding for the fragment_aura_history layout. It exposes the header, the close and help
 * icons, the title, a separator, the history list, a swipe-to-refresh container, a shimmer layout,
 * an analyzing panel and a snackbar holder, plus a bindable AuraHistoryViewModel. Subclasses
 * decide how setViewModel handles the model, and FragmentAuraHistoryBindingImpl only keeps the
 * reference. The static inflate methods create the binding from the layout resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrorix.healthmonitor.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.aura.history.AuraHistoryViewModel;

public abstract class FragmentAuraHistoryBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout analyzing;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ImageView help;

  @NonNull
  public final RecyclerView history;

  @NonNull
  public final View separator;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final CoordinatorLayout snackbarHolder;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final TextView title;

  /**
   * Bindable view model field that stays null until setViewModel or a direct write sets it.
   */
  @Bindable
  public AuraHistoryViewModel mViewModel;

  /**
   * Runs the ViewDataBinding setup before storing the ten views unchecked.
   */
  public FragmentAuraHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout analyzing, ImageView close, ConstraintLayout header, ImageView help,
      RecyclerView history, View separator, ShimmerFrameLayout shimmerLayout,
      CoordinatorLayout snackbarHolder, SwipeRefreshLayout swipeToRefresh, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.analyzing = analyzing;
    this.close = close;
    this.header = header;
    this.help = help;
    this.history = history;
    this.separator = separator;
    this.shimmerLayout = shimmerLayout;
    this.snackbarHolder = snackbarHolder;
    this.swipeToRefresh = swipeToRefresh;
    this.title = title;
  }

  /**
   * Subclasses decide whether setting the model also marks the binding dirty or schedules a
   * rebind.
   */
  public abstract void setViewModel(@Nullable AuraHistoryViewModel viewModel);

  @NonNull
  public static FragmentAuraHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAuraHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_aura_history and returns the binding registered for that
    // layout, attaching it to root only when attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_aura_history, root, attachToRoot, component);
  }
}
