/*
 * Shows a list of choices in a Spinner and reports user selections through the field's callback.
 * items is the model list, and the adapter holds a copy of it made in initSpinner, which must run
 * before updateItems, applySelection or refresh. selectedValue remembers the last selection, and
 * changes that match it do not reach the callback. updateItems rebuilds the adapter, keeps the
 * previous selection when it is still offered, falls back to the first entry, and enables the
 * control only when there is a real choice.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import atws.shared.AppResources;
import utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderParamItemSpinner<T> extends OrderFieldEditor<T> {
   /**
    * Set in initSpinner and null before it. It holds its own copy of the entries.
    */
   private ArrayAdapter<T> adapter;

   public OrderParamItemSpinner(Activity activity, ArrayList<T> defaultSets, View parentView, int labelPriceId, int entryEditorValueViewId,
                                ItemCallback callback) {
      super(activity, defaultSets, parentView, labelPriceId, entryEditorValueViewId, callback);
   }

   private Spinner getSpinner() {
      return (Spinner) getControl();
   }

   /**
    * Model list. setItems ignores null, and setValue adds any missing current value, so the list
    * can grow beyond what updateItems supplied.
    */
   private List<T> items;
   protected List<T> getItems() {
      return items;
   }

   /**
    * Returns the same list as getItems.
    */
   protected List<T> getEntries() {
      return items;
   }

   /**
    * The closed spinner view always shows the formatted current value, not the item at the given
    * position, in bold or normal type as isBold says. Drop-down rows use the multiline layout.
    */
   protected class ItemAdapter extends ComboItemAdapter<T> {
      public ItemAdapter(final Context context, int resource, int textViewResourceId, final List<T> items) {
         super(context, resource, textViewResourceId, items);
         setDropDownViewResource(AppResources.LayoutRes.multiline_drop_down);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View view = super.getView(position, convertView, parent);
         if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(Typeface.create(textView.getTypeface(), isBold() ? Typeface.BOLD : Typeface.NORMAL));

            final T value = getValue();
            textView.setText(formatValue(value));
         }
         return view;
      }
   }

   protected void setItems(final List<T> items) {
      if (items != null) {
         this.items = items;
      }
   }

   @Override
   public void updateItems(final List<T> items) {
      // The task runs at once on the calling thread.
      final Runnable task = new Runnable() {
         public void run() {
            // Remember selection
            setItems(items);
            // The previous selection is matched against each entry and against the entry's
            // formatted text.
            final Object prevEntry = getSpinner().getSelectedItem();
            boolean found = false;
            // Notifications stay off during the rebuild, so listeners see a single change at the
            // end.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            // A null or empty list leaves the adapter empty and selectedValue unchanged.
            if (OrderParamItemSpinner.this.items != null && !OrderParamItemSpinner.this.items.isEmpty()) {
               for (final T entry : OrderParamItemSpinner.this.items) {
                  final String textValue = formatValue(entry);
                  adapter.add(entry);
                  // A String selection can match an entry by its formatted text. Only the first
                  // match is selected.
                  if (!found && (entry.equals(prevEntry) || textValue.equals(prevEntry))) {
                     selectItem(entry);
                     found = true;
                  }
               }

               // When the previous selection is found it is kept; otherwise the first entry is
               // selected.
               if (found && (prevEntry != null)) {
                  selectedValue = (T) prevEntry;
                  selectItem(selectedValue);

                  getSpinner().setSelection(adapter.getPosition(selectedValue));
               } else if (adapter.getCount() > 0) {
                  selectedValue = adapter.getItem(0);
                  selectItem(selectedValue);
                  getSpinner().setSelection(0);
               } else {
                  selectedValue = null;
               }
            }
            // One entry or none means there is nothing to choose, so the control is disabled.
            setValueEnabled(adapter.getCount() > 1);
            adapter.notifyDataSetChanged();
         }
      };
      task.run();
   }

   protected boolean containsItem(T item) {
      return items.contains(item);
   }

   @Override
   public void setValue(T current) {
      // The list is created lazily. A value that is not yet listed is added to the model, but not
      // to the adapter.
      if (items == null) {
         items = new ArrayList<>();
      }
      if (current != null && !containsItem(current)) {
         items.add(current);
      }
      super.setValue(current);
   }

   private T selectedValue;

   @Override
   protected void applySelection(T current) {
      int prev = getSpinner().getSelectedItemPosition();
      // selectedValue is set before setSelection, so the selection listener sees an equal value
      // and does not fire the callback for this programmatic change.
      selectedValue = current;
      final int pos = (current != null) ? adapter.getPosition(selectedValue) : -1;
      // The spinner moves only when the value is in the adapter and at a new position.
      if (pos >= 0 && pos != prev) {
         getSpinner().setSelection(pos);
      }
   }

   @Override
   public T getValue() {
      Object val;
      // A stored value wins. Otherwise the spinner's selection is used, and a String found there
      // is parsed and logged.
      if (isValueStored()) {
         val = getCurrentValue();
      } else {
         val = getSpinner().getSelectedItem();
         if (val instanceof String) {
            val = parseValue((String) val);
            GeneralUtils.warn(String.format("OrderParamItemSpinner.getValue: spinner contains String type value '%s'", val));
         }
      }
      //noinspection unchecked
      return (T) val;
   }

   protected ItemAdapter createAdapter(Activity activity, final List<T> items) {
      return new ItemAdapter(activity, AppResources.LayoutRes.order_spinner_item, 0, items);
   }

   protected ComboItemAdapter<T> createComboAdapter(Activity activity, List<T> items) {
      return createAdapter(activity, items);
   }

   @Override
   protected void initSpinner(Activity activity, final List<T> items) {
      this.items = items;
      // The adapter gets a copy, so adapter.clear in updateItems does not empty the model list.
      adapter = createComboAdapter(activity, new ArrayList<>(items));

      getSpinner().setAdapter(adapter);

      getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getItemAtPosition(position);

            // The display text follows every selection, including a repeated one.
            if (getDisplayView() != null) {
               getDisplayView().setText(formatValue((T) obj));
            }

            // The callback fires only on a real change. For example, picking the already selected
            // item again fires nothing, and ExtendedCallback also receives the old value.
            if (selectedValue == null || !selectedValue.equals(obj)) {
               final T old = selectedValue;
               //noinspection unchecked
               selectedValue = (T) obj;

               final ItemCallback callback = getCallback();
               if (callback instanceof ExtendedCallback) {
                  ((ExtendedCallback) callback).onItemChanged(OrderParamItemSpinner.this, obj, old);
               } else {
                  callback.onItemChanged(OrderParamItemSpinner.this, obj);
               }
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> arg0) {
         }
      });
   }

   @Override
   public void refresh() {
      super.refresh();
      // Redraws the rows after the base refresh, because getView shows the current value.
      adapter.notifyDataSetChanged();
   }
}
