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
    public List<JSONObject> items;
    public Context context;

    public View createItemView(int i, ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.network_item, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.icon);
        TextView textView = (TextView) inflate.findViewById(R.id.name);
        TextView textView2 = (TextView) inflate.findViewById(R.id.info);
        try {
            JSONObject jSONObject = this.items.get(i);
            textView.setText(jSONObject.getString(StringDecoder.decode("", "")));
            textView2.setText(jSONObject.getString(StringDecoder.decode("", "")));
            textView2.setVisibility(jSONObject.getString(StringDecoder.decode("", "")).isEmpty() ? 8 : 0);
            String lowerCase = jSONObject.getString(StringDecoder.decode("", "")).toLowerCase();
            // The icon is chosen by the first keyword found in the lower-cased value.
            if (!lowerCase.contains(StringDecoder.decode("", "")) && !lowerCase.contains(StringDecoder.decode("", ""))) {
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
                    imageView.setImageResource(R.drawable.ic_launcher);
                }
                return inflate;
            }
            imageView.setImageResource(R.drawable.ic_data);
        } catch (Exception unused) {
        }
        return inflate;
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public int getPosition(Object obj) {
        return super.getPosition((JSONObject) obj);
    }

    public NetworkAdapter(Context context, List<JSONObject> list) {
        super(context, R.layout.network_item, list);
        this.items = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return createItemView(i, viewGroup);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return createItemView(i, viewGroup);
    }
}
