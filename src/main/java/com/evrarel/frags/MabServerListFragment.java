/*
 * Lists the server names from MabInformation.fetchServerConfig, keeping servers and the adapter in
 * the same order so a list position indexes servers. A tap stores the position and asks the
 * activity to connect. startQuickConnection then reports the server through a SELECTED_SERVER
 * MabCredentialCheck and starts an OpenVpnService. Its reports come back through onStateChanged to
 * the UpdateStats callback and the activity. vpnService holds the one live session;
 * stopOpenconnect stops and clears it so another can start.
 */
package com.evrarel.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.apps.mbrkvpn.R;
import com.evrarel.activity.MabConnectActivity;
import com.evrarel.core.OpenVpnService;
import com.evrarel.core.UpdateStats;
import com.evrarel.helper.MabCredentialCheck;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.provs.MabInformation;
import com.evrarel.provs.MabServerConfig;
import com.evrarel.provs.MabServerDetails;

import java.util.ArrayList;

/**
 * The connect screen's page: the servers of the stored provisioning config. Picking one connects
 * to it through the local TLS tunnel and the VPN engine.
 */
public class MabServerListFragment extends Fragment implements AdapterView.OnItemClickListener, OpenVpnService.StateListener {
    /**
     * Static, so the last picked name outlives this fragment instance; strName is the instance's
     * own copy.
     */
    public static String selectedServer = "";
    public String strName = "";
    private final UpdateStats stats;
    private final ArrayList<MabServerDetails> servers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OpenVpnService vpnService;

    public MabServerListFragment(UpdateStats stats) {
        this.stats = stats;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_server_list, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Filling here covers a response that arrived before the view existed, when
        // gotProvisiongResponse returned early.
        gotProvisiongResponse();
        return list;
    }

    /** Shows the servers of the stored provisioning config; the activity may call from any thread. */
    public void gotProvisiongResponse() {
        final FragmentActivity activity = getActivity();
        // Before onCreateView or after detach there is nothing to fill, so the call is dropped.
        if (adapter == null || activity == null) return;
        activity.runOnUiThread(() -> {
            MabServerConfig config = MabInformation.fetchServerConfig(activity);
            servers.clear();
            adapter.clear();
            if (config != null) {
                servers.addAll(config.servers);
                for (MabServerDetails server : servers) adapter.add(server.getName());
            }
        });
    }

    /** Asks the provisioning server for the servers again. */
    public void onRefreshOnClickButoon() {
        ((MabConnectActivity) getActivity()).sendProvisiningRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new MabPrefManager(getActivity()).setServerValue(position);
        ((MabConnectActivity) getActivity()).quickConnection();
    }

    /** Connects to the server picked last, or to the first one. */
    public void startQuickConnection() {
        // Only one session at a time; a call while one is running does nothing.
        if (vpnService != null) return;
        if (servers.isEmpty()) {
            Toast.makeText(getActivity(), "No server available", Toast.LENGTH_LONG).show();
            return;
        }
        MabPrefManager prefManager = new MabPrefManager(getActivity());
        int index = prefManager.getServerValue();
        // A stored index out of range, such as 4 after the list shrank to 3 servers, falls back to
        // server 0.
        MabServerDetails server = servers.get(index >= 0 && index < servers.size() ? index : 0);
        selectedServer = strName = server.getName();
        MabConnectActivity activity = (MabConnectActivity) getActivity();
        activity.connecting(strName, 0);
        // For SELECTED_SERVER the task sends nothing and only hands the server back to the
        // activity. The engine started next waits up to 30 s for the tunnel that follows from it.
        new MabCredentialCheck(activity, prefManager.getUserName(), prefManager.getPassword(), null,
                MabCredentialCheck.RequestType.SELECTED_SERVER,
                new MabSelectedServer(server.getIp(), server.getPort(), server.sniList)).execute();
        vpnService = new OpenVpnService(activity, this);
        vpnService.start();
    }

    @Override
    public void onStateChanged(final OpenVpnService service) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // Reports from a session already stopped and replaced are ignored; this check runs on
            // the UI thread, where vpnService is also changed.
            if (service != vpnService) return;
            stats.updateUIStats(service, service.connector);
            // connected is called only while the stored state is still CONNECTING, not on every
            // later report.
            if (service.getConnectionState() == OpenVpnService.CONNECTED
                    && new MabPrefManager(activity).getConnectionState() == MabConnectActivity.VPN_CONNECTION_STATE.CONNECTING) {
                ((MabConnectActivity) activity).connected(strName);
            }
        });
    }

    public void connectionConnected() {
        new MabPrefManager(getActivity()).setConnectionWithServer(strName);
    }

    public void disconnectConnection(boolean connecting) {
        // The stored state is reset before the engine is stopped.
        new MabPrefManager(getActivity()).setConnectionState(MabConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED);
        stopOpenconnect();
    }

    public void stopOpenconnect() {
        if (vpnService != null) {
            vpnService.stop();
            vpnService = null;
        }
    }
}
