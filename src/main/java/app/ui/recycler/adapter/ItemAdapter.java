/*
 * Drives a RecyclerView from an ObservableList, with an ItemBinder choosing each row's layout and
 * binding variable. Row layouts double as view types: getItemViewType asks the binder for the
 * layout id, onCreateViewHolder inflates that id, and onBindViewHolder sets the item into the
 * row's binding. It also tags the row root with the item, so the shared click and long-click
 * listeners can hand it back to the handlers. A WeakAdapterCallback registered on the list turns
 * list changes into the matching notify calls.
 */
package app.ui.recycler.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;

import com.obrorix.android.recyclerview.adapter.ClickHandler;
import com.obrorix.android.recyclerview.adapter.LongClickHandler;
import com.obrorix.android.recyclerview.adapter.binder.ItemBinder;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.BindingViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    public final ItemBinder<T> itemBinder;
    public ObservableList<T> items;
    public ClickHandler<T> clickHandler;
    public LongClickHandler<T> longClickHandler;
    /**
     * Created lazily from the first parent's context and reused for later rows.
     */
    public LayoutInflater inflater;
    /**
     * One callback per adapter. It holds the adapter only weakly, so the list does not keep the
     * adapter reachable.
     */
    public final WeakAdapterCallback<T> listCallback;

    public ItemAdapter(ItemBinder<T> itemBinder, Collection<T> items) {
        this.itemBinder = itemBinder;
        // The callback must exist before setItems runs, because setItems registers it on the list.
        this.listCallback = new WeakAdapterCallback<>(this);

        setItems(items);
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // viewType is a layout resource id from getItemViewType, so it can be inflated directly.
        // Passing false leaves attaching the row to RecyclerView.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewType, parent, false);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        final T item = items.get(position);

        // The binder picks which variable of the row's binding receives the item.
        holder.binding.setVariable(itemBinder.getBindingVariable(item), item);
        // -124 is the tag key that onClick and onLongClick read back; the row root is the view
        // those listeners receive.
        holder.binding.getRoot().setTag(-124, item);
        holder.binding.getRoot().setOnClickListener(this);
        holder.binding.getRoot().setOnLongClickListener(this);
        // Applies the new item now rather than on the next frame, so the row is correct when it is
        // laid out.
        holder.binding.executePendingBindings();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.items != null) {
            // Stops list changes from reaching this adapter once it leaves the RecyclerView.
            this.items.removeOnListChangedCallback(listCallback);
        }
    }

    /**
     * getItemViewType assumes items is non-null. It is only reached for positions below getItemCount(), and getItemCount() is 0 when
     * items is null.
     */
    @Override
    public int getItemViewType(int position) {
        return itemBinder.getLayoutRes(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(Collection<T> items) {
        // The same instance needs no work; this also covers a null list replaced by null.
        if (this.items == items) {
            return;
        }

        // The callback is removed first, so the old list's later changes no longer reach this
        // adapter. Example: replacing 3 items with an observable list of 5 notifies a removal of 3
        // items from 0, then an insertion of 5 items from 0.
        if (this.items != null) {
            this.items.removeOnListChangedCallback(listCallback);
            notifyItemRangeRemoved(0, this.items.size());
        }

        if (items instanceof ObservableList) {
            // An observable list is used as it is, not copied, so its owner's later changes reach
            // the adapter through the callback. The insertion is announced before the callback is
            // registered, so the existing elements are announced once, by this call.
            this.items = (ObservableList<T>) items;
            notifyItemRangeInserted(0, this.items.size());
            this.items.addOnListChangedCallback(listCallback);
        } else if (items != null) {
            // Any other collection is copied into a new observable list. The callback is attached
            // before addAll, so the copied elements arrive through the callback. A null collection
            // leaves items null, and getItemCount() then reports 0.
            this.items = new ObservableArrayList<>();
            this.items.addOnListChangedCallback(listCallback);
            this.items.addAll(items);
        } else {
            this.items = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (this.clickHandler != null) {
            // The item comes from the tag set in onBindViewHolder. With no handler set, the click
            // is ignored.
            T item = (T) view.getTag(-124);
            this.clickHandler.onClick(item);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.longClickHandler != null) {
            T item = (T) view.getTag(-124);
            this.longClickHandler.onLongClick(item);
            // true marks the long click as consumed. When no handler is set, false lets the view's
            // default handling continue.
            return true;
        }
        return false;
    }

    public void setClickHandler(ClickHandler<T> clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setLongClickHandler(LongClickHandler<T> longClickHandler) {
        this.longClickHandler = longClickHandler;
    }

    /**
     * Forwards each list change to the adapter while it is still reachable. In onItemRangeMoved, the third int
     * argument is not passed on.
     */
    public static class WeakAdapterCallback<T> extends ObservableList.OnListChangedCallback<ObservableList<T>> {
        public final WeakReference<ItemAdapter<T>> adapterRef;

        public WeakAdapterCallback(ItemAdapter<T> adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onChanged(ObservableList<T> observableList) {
            // Each callback looks up the adapter again; once the adapter has been collected, the
            // change is dropped.
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(ObservableList<T> observableList, int i, int i1) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeChanged(i, i1);
            }
        }

        @Override
        public void onItemRangeInserted(ObservableList<T> observableList, int i, int i1) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeInserted(i, i1);
            }
        }

        @Override
        public void onItemRangeMoved(ObservableList<T> observableList, int i, int i1, int i2) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemMoved(i, i1);
            }
        }

        @Override
        public void onItemRangeRemoved(ObservableList<T> observableList, int i, int i1) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(i, i1);
            }
        }
    }

    /**
     * Generic {@link RecyclerView.ViewHolder} holding a {@link ViewDataBinding} instance.
     */
    public static class BindingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept on the holder so onBindViewHolder can rebind a recycled row without inflating it again.
         */
        public final ViewDataBinding binding;

        public BindingViewHolder(ViewDataBinding binding) {
            // The binding's root becomes the holder's itemView.
            super(binding.getRoot());

            this.binding = binding;
        }
    }
}
