/*
 * Feeds the drawer's ListView: each MenuItem2 in the list becomes one menu_row view, and its icon
 * and title are set from the item's two fields.
 */
package com.bravebex.lite.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.lite.R;

import java.util.ArrayList;

// Shows the side drawer's rows, each with its icon and title.
public class MenuAdapter extends ArrayAdapter<MenuItem2> {

    public MenuAdapter(Context context, ArrayList<MenuItem2> items) {
        // The layout id given to the base class is not used for rows, because getView below
        // inflates menu_row itself.
        super(context, R.layout.menu_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only refilled below; passing false leaves
        // attaching the row to the ListView.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.menu_row, parent, false);
        MenuItem2 item = getItem(position);
        ((ImageView) row.findViewById(R.id.menuIcon)).setImageResource(item.iconResId);
        ((TextView) row.findViewById(R.id.menuTitle)).setText(item.title);
        return row;
    }
}
