/*
 * Shows each String[] entry as a server_item row, with element 0 as the name and element 1 as an
 * optional info line. getView and getDropDownView both build a new row through createServerView,
 * which reads entries from the ArrayAdapter's own storage.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnono.shawonfastnetudp.R;

import java.util.ArrayList;

public class ServerAdapter extends ArrayAdapter<String[]> {
    /**
     * Each entry needs at least two elements; a shorter array throws
     * ArrayIndexOutOfBoundsException, and a null second element throws when isEmpty is called.
     */
    public View createServerView(int position, ViewGroup parent) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.server_item, parent, false);
        TextView nameView = itemView.findViewById(R.id.name);
        TextView infoView = itemView.findViewById(R.id.info);
        nameView.setText(super.getItem(position)[0]);
        infoView.setText(super.getItem(position)[1]);
        // An empty info string hides the line entirely rather than leaving a blank gap.
        infoView.setVisibility(super.getItem(position)[1].isEmpty() ? View.GONE : View.VISIBLE);
        return itemView;
    }

    @Override
    public String[] getItem(int position) {
        return super.getItem(position);
    }

    public ServerAdapter(Context context, ArrayList<String[]> arrayList) {
        super(context, R.layout.server_item, arrayList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createServerView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createServerView(position, parent);
    }
}
