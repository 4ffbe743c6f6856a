/*
 * Maps each item to a layout resource and its binding variable id.
 */
package com.obrorix.android.recyclerview.adapter.binder;

public interface ItemBinder<T> {

    public int getLayoutRes(T item);

    public int getBindingVariable(T item);
}
