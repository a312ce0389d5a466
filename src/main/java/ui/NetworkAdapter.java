/*
 * Fills a list or drop-down with one row per JSON object, showing a name, an optional info line
 * and an icon picked by keyword matching on one of the object's values. getView and
 * getDropDownView both route to createItemView, which inflates a new network_item layout on every
 * call and fills it from the items list. The constructor keeps the same list reference it hands to
 * the ArrayAdapter superclass, so getCount, getItem and the superclass's own lookups all read one
 * collection.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnono.shawonfastnetudp.R;

import java.util.List;

import org.json.JSONObject;
import text.StringDecoder;

public class NetworkAdapter extends ArrayAdapter {
    /**
     * Same list reference given to the superclass, so adding or removing entries here changes both
     * what getCount reports and what the superclass searches.
     */
    public List<JSONObject> items;
    /**
     * Used only to obtain the LayoutInflater in createItemView.
     */
    public Context context;

    /**
     * Builds a fresh row for position; no convertView is taken, so nothing is recycled. getString
     * throws when a key is absent, and the catch below then returns the row with only the fields
     * set before the failure and no icon set by this method.
     */
    public View createItemView(int position, ViewGroup parent) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.network_item, parent, false);
        ImageView imageView = itemView.findViewById(R.id.icon);
        TextView nameView = itemView.findViewById(R.id.name);
        TextView infoView = itemView.findViewById(R.id.info);
        try {
            // Row data is read from items directly rather than through the superclass, though both
            // hold the same list.
            JSONObject network = this.items.get(position);
            nameView.setText(network.getString(StringDecoder.decode("", "")));
            infoView.setText(network.getString(StringDecoder.decode("", "")));
            // The info line is hidden, not just left blank, when the looked-up value is an empty
            // string, so the row collapses to the name alone.
            infoView.setVisibility(network.getString(StringDecoder.decode("", "")).isEmpty() ? View.GONE : View.VISIBLE);
            // Lower-casing once lets every contains check below match lower-case keywords
            // regardless of the letter case in the source value.
            String lowerCase = network.getString(StringDecoder.decode("", "")).toLowerCase();
            // The icon is chosen by the first keyword found in the lower-cased value.
            if (!lowerCase.contains(StringDecoder.decode("", "")) && !lowerCase.contains(StringDecoder.decode("", ""))) {
                // Reached only when neither keyword in the outer test is present; a value holding
                // several of the keywords below gets the icon of the branch tested earliest.
                if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_etisalat);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_du);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_zain);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_stc);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_mobily);
                } else if (lowerCase.contains(StringDecoder.decode("", "")) || lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_vivobee);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_vodafone);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_ooredoo);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_dhiraagu);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_lebera);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_jio);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_airtel);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_digi);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_starhub);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_imagin);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_whatsapp);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_facebook);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_twitter);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_youtube);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_wechat);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_netflix);
                } else if (lowerCase.contains(StringDecoder.decode("", ""))) {
                    imageView.setImageResource(R.drawable.ic_tiktok);
                } else {
                    // No keyword matched, so the ic_launcher drawable is used as the fallback.
                    imageView.setImageResource(R.drawable.ic_launcher);
                }
                // Returning here skips the ic_data assignment below, which only rows passing the
                // outer test receive.
                return itemView;
            }
            // Set when the value contains either keyword of the outer test, before any keyword in
            // the chain is looked at.
            imageView.setImageResource(R.drawable.ic_data);
        } catch (Exception ignored) {
        }
        return itemView;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return this.items.get(position);
    }

    @Override
    public int getPosition(Object obj) {
        // The cast makes any argument that is not a JSONObject fail with ClassCastException before
        // the superclass search runs.
        return super.getPosition((JSONObject) obj);
    }

    public NetworkAdapter(Context context, List<JSONObject> list) {
        // The row layout given here is the same one createItemView inflates.
        super(context, R.layout.network_item, list);
        this.items = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the items list, so the adapter shows exactly as many rows as that
        // list holds.
        return this.items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries use the same row builder as the closed view, so both look alike.
        return createItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }
}
