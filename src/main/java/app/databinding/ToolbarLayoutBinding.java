/*
 * Holds typed references to four views of a toolbar layout: a content frame, a MaterialToolbar,
 * its title text and the AppBarLayout. All four are set once through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class ToolbarLayoutBinding extends ViewDataBinding {
    public final FrameLayout contentFrame;

    public final com.google.android.material.appbar.MaterialToolbar toolbar;

    public final AppCompatTextView titleText;

    public final AppBarLayout appBar;

    /**
     * Subclasses pass the four views and their observed-field count. The fields are final, so the
     * same views stay bound for the life of the binding.
     */
    public ToolbarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout contentFrame
        , com.google.android.material.appbar.MaterialToolbar toolbar
        , AppCompatTextView titleText
        , AppBarLayout appBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentFrame = contentFrame;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.appBar = appBar;
    }

}
