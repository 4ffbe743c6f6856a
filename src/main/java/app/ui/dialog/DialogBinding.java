/*
 * Holds the views of a generic dialog: icon, title, message, a loading spinner and three button
 * slots. Each button slot pairs an AppCompatTextView with a separate View. The concrete subclass
 * takes every view out of the mapped layout and passes it in. Nothing here binds data, so callers
 * set texts and visibility directly on these fields.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class DialogBinding extends ViewDataBinding {

    public final AppCompatTextView button1;

    public final View button1View;

    public final AppCompatTextView button2;

    public final View button2View;

    public final AppCompatTextView button3;

    public final View button3View;

    public final ImageView iconView;

    public final ProgressBar loading;

    public final AppCompatTextView message;

    public final AppCompatTextView title;

    public DialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView button1, View button1View, AppCompatTextView button2,
            View button2View, AppCompatTextView button3, View button3View, ImageView iconView,
            ProgressBar loading, AppCompatTextView message, AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button1 = button1;
        this.button1View = button1View;
        this.button2 = button2;
        this.button2View = button2View;
        this.button3 = button3;
        this.button3View = button3View;
        this.iconView = iconView;
        this.loading = loading;
        this.message = message;
        this.title = title;
    }
}
