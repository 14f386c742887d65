/*
 * Lists contacts to pick from and filters them by what the user types. getCount and getItem read
 * the shown list instead of the base list, so the filter decides what appears without touching the
 * contacts given to the constructor. Filtering runs in performFiltering, and publishResults passes
 * the matches to filtered, which swaps the shown list and redraws.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obdelia.message.free.R;
import com.obdelia.message.free.row.ItemContact;
import com.obdelia.message.free.updatefilter.InterfaceUpdateFilter;

import java.util.ArrayList;

/**
 * Contacts to pick from. The filter matches name or number and hands the matching rows to
 * filtered, which shows them; the list given to the constructor is never changed.
 */
public class AdapterContact extends ArrayAdapter<ItemContact> implements InterfaceUpdateFilter {

    private Context mContext;
    /**
     * Full contact list; read only, as the source of every filter pass.
     */
    private ArrayList<ItemContact> arrContact;
    /**
     * Rows on screen; the full list at first, then the latest filter result.
     */
    private ArrayList<ItemContact> arrShow;
    private Filter filter;

    public AdapterContact(Context context, int resource, ArrayList<ItemContact> arrContact) {
        super(context, resource, arrContact);
        this.mContext = context;
        this.arrContact = arrContact;
        // Both fields start as the same list, so before any filter every contact is shown.
        this.arrShow = arrContact;
    }

    @Override
    public int getCount() {
        return arrShow.size();
    }

    @Override
    public ItemContact getItem(int position) {
        return arrShow.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contact, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tvNameItemContact)).setText(getItem(position).getName());
        ((TextView) view.findViewById(R.id.tvNumItemContact)).setText(getItem(position).getNum());
        return view;
    }

    @Override
    public void filtered(ArrayList<ItemContact> arrayList) {
        arrShow = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // One filter for the adapter, so a newer request replaces one still waiting.
        if (filter != null) {
            return filter;
        }
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query becomes empty, and an empty key matches every contact, because
                // every string contains "".
                String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                ArrayList<ItemContact> arrResult = new ArrayList<>();
                // The filter iterates over a copy of the contact list taken at the start of the
                // pass.
                for (ItemContact item : new ArrayList<>(arrContact)) {
                    // Names are compared in lower case while numbers are compared as stored.
                    // Example: key "to" matches "Tom Field" through "tom field", and key "0102"
                    // matches number "5550102".
                    if (item.getName().toLowerCase().contains(key) || item.getNum().contains(key)) {
                        arrResult.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = arrResult;
                results.count = arrResult.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds because performFiltering always stores an
                // ArrayList<ItemContact> in values.
                filtered((ArrayList<ItemContact>) results.values);
            }
        };
        return filter;
    }
}
