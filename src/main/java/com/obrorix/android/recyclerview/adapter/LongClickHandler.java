/*
 * Callback that receives the item of type T that was long-pressed.
 */
package com.obrorix.android.recyclerview.adapter;

public interface LongClickHandler<T> {

    void onLongClick(T item);
}
