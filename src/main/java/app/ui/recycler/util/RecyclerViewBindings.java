/*
 * Connects data-binding values to a RecyclerView whether or not its ItemAdapter exists yet.
 * setItems and setClickHandler pass values to the adapter when there is one, and otherwise park
 * them as keyed tags on the RecyclerView. setupAdapter then builds a new ItemAdapter from the
 * given binder and any parked items and handlers, and installs it. Calling setupAdapter after the
 * setters lets values set early reach the new adapter.
 */
package app.ui.recycler.util;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.adapter.ItemAdapter;

import com.obrorix.android.recyclerview.adapter.ClickHandler;
import com.obrorix.android.recyclerview.adapter.LongClickHandler;
import com.obrorix.android.recyclerview.adapter.binder.ItemBinder;

import java.util.Collection;

public class RecyclerViewBindings {

    @SuppressWarnings("unchecked")
    public static <T> void setItems(RecyclerView recyclerView, Collection<T> items) {
        // The unchecked cast expects any adapter on this view to be an ItemAdapter; an adapter of
        // another type throws ClassCastException here.
        ItemAdapter<T> adapter = (ItemAdapter<T>) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.setItems(items);
        } else {
            recyclerView.setTag(-123, items);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void setupAdapter(RecyclerView recyclerView, ItemBinder<T> itemBinder) {
        Collection<T> items = (Collection<T>) recyclerView.getTag(-123);
        ClickHandler<T> clickHandler = (ClickHandler<T>) recyclerView.getTag(-124);
        LongClickHandler<T> longClickHandler = (LongClickHandler<T>) recyclerView.getTag(-125);

        // The items may be null if none were parked; the adapter then reports zero rows until
        // setItems supplies some.
        ItemAdapter<T> adapter = new ItemAdapter<T>(itemBinder, items);

        if (clickHandler != null) adapter.setClickHandler(clickHandler);
        if (longClickHandler != null) adapter.setLongClickHandler(longClickHandler);

        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public static <T> void setClickHandler(RecyclerView recyclerView, ClickHandler<T> clickHandler) {
        ItemAdapter<T> adapter = (ItemAdapter<T>) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.setClickHandler(clickHandler);
        } else {
            recyclerView.setTag(-124, clickHandler);
        }
    }
}
