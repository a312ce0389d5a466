/*
 * Robolectric tests of the launcher activity. The first test renders the rows of the server and
 * network spinners through text and checks them against the entries the app loads. The second
 * clicks connect through the VPN consent round trip and checks which service starts or stops and
 * which server address AppPreferences saves, first for the UDP row and then for the VPN row.
 */
package com.belnono.tunnel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnono.shawonfastnetudp.R;
import com.belnono.tunnel.service.UDPService;
import com.belnono.tunnel.service.VPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import app.tunnel.core.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    static String text(Adapter adapter, int position, int id) {
        // Each row is built anew against a detached FrameLayout of the application context.
        View view = adapter.getView(position, null, new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()));
        TextView textView = view.findViewById(id);
        // A GONE view reads as (gone), so a row whose info line is hidden can be told apart from
        // one with empty text.
        return textView.getVisibility() == View.GONE ? "(gone)" : textView.getText().toString();
    }

    @Test
    public void showsServersAndNetworksOfTheDataFile() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        Adapter servers = client.serverSpinner.getAdapter();
        assertEquals(2, servers.getCount());
        assertEquals("Local UDP", text(servers, 0, R.id.name));
        assertEquals("UDP tunnel", text(servers, 0, R.id.info));
        assertEquals("Local VPN", text(servers, 1, R.id.name));
        assertEquals("(gone)", text(servers, 1, R.id.info));
        Adapter networks = client.networkSpinner.getAdapter();
        assertEquals(2, networks.getCount());
        assertEquals("Mobile data", text(networks, 0, R.id.name));
        assertEquals("Wi-Fi", text(networks, 1, R.id.name));
    }

    @Test
    public void connectStartsTheServiceOfTheChosenMode() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        View connect = client.findViewById(R.id.connect);
        connect.performClick();
        // The first click starts the consent activity for result. Handing RESULT_OK back makes the
        // activity start the service of the selected row, which is row 0, the UDP server.
        Intent consent = shadowOf(client).getNextStartedActivityForResult().intent;
        shadowOf(client).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(UDPService.class.getName(), shadowOf(client).getNextStartedService().getComponent().getClassName());
        assertEquals("127.0.0.1", new AppPreferences(client).getServer());
        // Clicking again while connected stops the running service.
        connect.performClick();
        assertEquals(UDPService.class.getName(), shadowOf(client).getNextStoppedService().getComponent().getClassName());
        // A null prepare result means consent was already given, so the next click starts the
        // service at once, with no activity result.
        ShadowVpnService.setPrepareResult(null);
        client.serverSpinner.setSelection(1);
        connect.performClick();
        assertEquals(VPNService.class.getName(), shadowOf(client).getNextStartedService().getComponent().getClassName());
        assertEquals("localhost", new AppPreferences(client).getServer());
    }
}
