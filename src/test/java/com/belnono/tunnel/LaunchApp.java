/*
 * Builds the launcher activity with Robolectric's full setup, prints the application's class name
 * and the activity title, then hands each spinner's adapter to print. print asks the adapter for
 * every row in turn and prints the texts of its name and info views, separated by a bar.
 */
package com.belnono.tunnel;

import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnono.shawonfastnetudp.R;
import com.belnono.tunnel.activities.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app in Robolectric (belnonoApplication from the manifest), opens the launcher and prints its lists.
// Not a test: run it with `mvn -B -q test -Dtest=LaunchApp`.
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        System.out.println(client.getApplication().getClass().getSimpleName() + " started " + client.getTitle());
        print("Servers", client.serverSpinner.getAdapter(), client);
        print("Networks", client.networkSpinner.getAdapter(), client);
    }

    static void print(String title, Adapter adapter, OpenVPNClient client) {
        System.out.println(title + ":");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView asks the adapter for a newly built row rather than a recycled
            // one.
            android.view.View item = adapter.getView(i, null, new FrameLayout(client));
            // Each row must hold TextViews with ids name and info; if one is missing, findViewById
            // returns null and getText throws.
            System.out.println("  " + ((TextView) item.findViewById(R.id.name)).getText()
                    + " | " + ((TextView) item.findViewById(R.id.info)).getText());
        }
    }
}
