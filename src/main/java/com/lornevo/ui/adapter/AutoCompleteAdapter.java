/*
 * Filters a list of contact nodes by name for an autocomplete field, but never shows rows itself:
 * getCount always returns 0 and getView returns the view it is given. Matches are instead handed
 * to the AutoComleteResutlInterface callback once the Filter publishes them, and getItem reads
 * from that last published list.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.lornevo.data.Contact;
import com.lornevo.ui.util.AutoComleteResutlInterface;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

      private final Object mLock = new Object();

      private ArrayFilter mFilter;

      private List<Contact.Node> mOriginalValues;
      
      private List<Contact.Node> mObjects;
      private AutoComleteResutlInterface rusultInvoke;      
      /**
       * Maximum number of matches returned; zero or a negative value means no limit.
       */
      private int maxMatch =10;
      public AutoCompleteAdapter(Context context, List<Contact.Node> objects,int maxMatch,AutoComleteResutlInterface r) {      
            mOriginalValues = objects;
            this.maxMatch = maxMatch;      
            this.rusultInvoke = r;      
      }

      public int getCount() {      
            return  0;      
      }

      public Object getItem(int position) {      
            return mObjects.get(position);
      }

      
      public List<Contact.Node> getAllItems()
      {
    	  return mOriginalValues;
      }
      public long getItemId(int position) {
            return position;
      }

      public View getView(final int position, View convertView, ViewGroup parent) {
            return convertView;
      }

      @Override
      public Filter getFilter() {
            if (mFilter == null) {
                  mFilter = new ArrayFilter();
            }
            return mFilter;
      }

      /**
       * android.widget.Filter runs performFiltering on a worker thread and publishResults on the
       * UI thread, so the callback is invoked on the UI thread.
       */
      private class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                  FilterResults results = new FilterResults();
                  
                  // Surrounding spaces are dropped, so a prefix made only of spaces counts as
                  // empty.
                  if(prefix!=null)
                	prefix=prefix.toString().trim();
                  
                  // An empty prefix yields null values with count 0, and that null is what
                  // publishResults passes on to the callback.
                  if (prefix == null || prefix.length() == 0) {
                        synchronized (mLock) {
                        	  LogEx.i("tag", "mOriginalValues.size="+mOriginalValues.size());
                              results.values = null;
                              results.count = 0;
                        }
                  } else {
                        String prefixString = prefix.toString();
      
                        final int count = mOriginalValues.size();
                        final List<Contact.Node> newValues = new ArrayList<Contact.Node>(count);

                        for (int i = 0; i < count; i++) {
                              final Contact.Node value = mOriginalValues.get(i);
                              // Case-sensitive substring match anywhere in the name; matches keep
                              // the original list order.
                              if (value.getName().contains(prefixString)){
                            	  newValues.add(mOriginalValues.get(i));
                              }
                              // The cap is checked after each add: with maxMatch 10 the loop stops
                              // as soon as the tenth match is added, since 10 > 9.
                              if(maxMatch > 0){
                            	  if(newValues.size() > maxMatch-1){
                                	  break;
                                  }
                              }
                        }
                        results.values = newValues;
                        results.count = newValues.size();
                  }
                  
                  return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                  // mObjects is replaced wholesale by each result, so it stays null until the
                  // first filtering finishes.
                  mObjects = (List<Contact.Node>) results.values;
                  rusultInvoke.resutlInvoke(mObjects);
            }
      }

}
