/*
 * Callback that receives the item of type T that was clicked.
 */
package com.obrorix.android.recyclerview.adapter;

public interface ClickHandler<T> {

    void onClick(T item);
}
