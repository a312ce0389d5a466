package com.belnono.tunnel.activities;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Spinner;

import com.belnono.shawonfastnetudp.R;
import com.belnono.tunnel.service.UDPService;
import com.belnono.tunnel.service.VPNService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.tunnel.core.AppPreferences;
import ui.BaseActivity;
import ui.NetworkAdapter;
import ui.ServerAdapter;

// The launcher: picks a server and a network, and starts or stops the chosen tunnel mode.
public class OpenVPNClient extends BaseActivity {
    public Spinner serverSpinner;
    public Spinner networkSpinner;
    public Class<?> runningService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        serverSpinner = findViewById(R.id.servers);
        networkSpinner = findViewById(R.id.networks);
        ArrayList<String[]> servers = new ArrayList<>();
        List<JSONObject> networks = new ArrayList<>();
        try (InputStream in = getResources().openRawResource(R.raw.servers)) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray serverArray = data.getJSONArray("servers");
            for (int i = 0; i < serverArray.length(); i++) {
                JSONObject server = serverArray.getJSONObject(i);
                servers.add(new String[]{server.getString("name"), server.optString("info"),
                        server.getString("host"), server.getString("mode")});
            }
            JSONArray networkArray = data.getJSONArray("networks");
            for (int i = 0; i < networkArray.length(); i++) {
                networks.add(networkArray.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the server list", e);
        }
        serverSpinner.setAdapter(new ServerAdapter(this, servers));
        networkSpinner.setAdapter(new NetworkAdapter(this, networks));
        findViewById(R.id.connect).setOnClickListener(v -> toggle());
    }

    public void toggle() {
        if (runningService != null) {
            stopService(new Intent(this, runningService));
            runningService = null;
            return;
        }
        String[] server = (String[]) serverSpinner.getSelectedItem();
        new AppPreferences(this).setServer(server[2]);
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String[] server = (String[]) serverSpinner.getSelectedItem();
            runningService = "udp".equals(server[3]) ? UDPService.class : VPNService.class;
            startService(new Intent(this, runningService));
        }
    }
}
