/*
 * Shows the progress and traffic of a VPN connection in a fragment. onCreate reads the arguments
 * and builds prefManager, and onCreateView inflates the layout and binds the views through
 * setEventListner. Later, updateStatsForMode1 (driven by OpenVpnService states) or connectionState
 * (driven by the VpnStatus.currentState string) sets the shared progress value and the donut. Both
 * hand off to connected() once the connection is up, and receiveTraffic fills in the traffic
 * counters. Every update touches views bound in onCreateView, so it must come after that call.
 */
package com.evrarel.frags;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.apps.mbrkvpn.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.evrarel.activity.MabConnectActivity;
import com.evrarel.core.OpenVpnService;
import com.evrarel.core.VPNConnector;
import com.evrarel.helper.MabPrefManager;

import de.blinkt.openvpn.core.VpnStatus;

import opt.log.OmLogger;

public class MabConnectionFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;

    private View connectingLayout, notConnectedLayout, connectedLayout;
    private TextView downloadVolumeText, uploadVolumeText, uploadSpeedText, downloadSpeedText, serverNameText;
    private Chronometer sessionTimeText;
    private Button quickConnect;
    private ImageView actionSettings;
    private DonutProgress connectionProgress;
    private RelativeLayout cancelConnection;
    private ImageView serverIconConnected;
    private TextView server_name_connected, connectingText;
    private String mParam1;
    private String mParam2;

    RelativeLayout disConnectConnection;
    OpenVpnService openVpnServiceForMode1;
    String strName;
    public MabPrefManager prefManager;

    /**
     * Last percentage shown on the donut, shared by both update paths. A state that matches no
     * branch leaves it unchanged, so the ring keeps showing its previous value.
     */
    private int progress = 0;
    private ImageView infobtnCancel,helpbtnCancel,btnCancel;
    private TextView validityText,userId,textTimeUnit;
    private Chronometer connectedTimeMainChorono;


    public MabConnectionFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with its two strings in the arguments bundle, so they are restored when
     * the framework recreates the fragment.
     */
    public static MabConnectionFragment newInstance(String param1, String param2) {
        MabConnectionFragment fragment = new MabConnectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the service state to a percentage: AUTHENTICATING gives 25, AUTHENTICATED gives 75 and
     * CONNECTED gives 100. Any other state keeps the old value but still redraws the donut. It
     * also stores the service and the server name in fields.
     */
    public void updateStatsForMode1(OpenVpnService openVpnService, VPNConnector connector, String selectedServerName) {
        openVpnServiceForMode1 = openVpnService;
        strName = selectedServerName;
        switch (openVpnService.getConnectionState()) {

            case OpenVpnService.AUTHENTICATING:
                progress = 25;
                if(connectingText!=null)
                connectingText.setText(" Authenticating...");
                break;
            case OpenVpnService.AUTHENTICATED:
                progress = 75;
                if(connectingText!=null)
                connectingText.setText(" Authenticated...");
                break;

            case OpenVpnService.CONNECTED:
                progress = 100;
                // connected() swaps in the connected layout before its labels and icon are filled
                // in below.
                connected();
                if(connectingText!=null)
                connectingText.setText(" Connected...");
                server_name_connected.setText(selectedServerName);
                String etisalat="";
                String du="";
                // The first matching substring in the lowercased server name picks the icon
                // family, and "wifi" in the name then chooses that family's Wi-Fi variant. A name
                // that matches neither check gets the generic icon.
                if (MabServerListFragment.selectedServer.toLowerCase().contains(etisalat)) {
                    serverIconConnected.setImageDrawable(ContextCompat.getDrawable(getActivity(),MabServerListFragment.selectedServer.toLowerCase().contains("wifi") ?R.drawable.etisalat_wifi:R.drawable.etisalat));
                } else if (MabServerListFragment.selectedServer.toLowerCase().contains(du)) {
                    serverIconConnected.setImageDrawable(ContextCompat.getDrawable(getActivity(),MabServerListFragment.selectedServer.toLowerCase().contains("wifi") ?R.drawable.du_wifi:R.drawable.du));
                }else{
                    serverIconConnected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.allnetwork));
                }
                // Both fields show deltaStats, the byte change since the last sample rather than a
                // running total, formatted by humanReadableByteCount with its flag set to true.
                writeStatusField(uploadSpeedText, R.string.tx, getString(R.string.oneway_bytecount1, OpenVpnService.humanReadableByteCount(connector.deltaStats.txBytes, true)));
                writeStatusField(downloadSpeedText, R.string.tx, getString(R.string.oneway_bytecount1,OpenVpnService.humanReadableByteCount(connector.deltaStats.rxBytes, true)));
                break;

        }
        // The label mirrors the number, so 75 shows as "75%".
        connectionProgress.setProgress(progress);
        connectionProgress.setText(progress + "%");
    }


    private void writeStatusField(TextView field, int resource, String str) {
        field.setText(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here because connectionState reads the saved connection state from it before it
        // updates anything.
        prefManager = new MabPrefManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        // The views are bound before the view is returned, so later callbacks can use the fields
        // directly.
        setEventListner(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by identity with the two bound controls. Both branches cast
        // the host to MabConnectActivity, so another host class would throw a ClassCastException.
        if(v==cancelConnection){
            ((MabConnectActivity) getActivity()).cancelConnection();
            ((MabConnectActivity) getActivity()).connect_text.setText("Not Connected");
        }
        else if(v==disConnectConnection){
            ((MabConnectActivity) getActivity()).disconenctConnection(false);
            ((MabConnectActivity) getActivity()).disconenctConnection(false);
            ((MabConnectActivity) getActivity()).actionRefresh.setClickable(true);
            ((MabConnectActivity) getActivity()).actionRefresh.setAlpha(1.0f);
            ((MabConnectActivity) getActivity()).connect_text.setText("Not Connected");
        }

    }

    private void setEventListner(View view) {

        notConnectedLayout = view.findViewById(R.id.not_connected_layout);
        connectingLayout = view.findViewById(R.id.connecting_layout);
        connectedLayout = view.findViewById(R.id.connected_layout);
        // Looked up inside connectedLayout, so these IDs must exist in that sub-layout.
        server_name_connected = connectedLayout.findViewById(R.id.server_name_connected);
        serverIconConnected=connectedLayout.findViewById(R.id.serverIconConnected);
        cancelConnection = view.findViewById(R.id.cancel_connection);
        disConnectConnection = view.findViewById(R.id.disconnect_connection);
        connectingText = view.findViewById(R.id.connecting_text);

        downloadVolumeText = view.findViewById(R.id.download_volume_text);

        uploadVolumeText = view.findViewById(R.id.upload_volume_text);
        downloadSpeedText = view.findViewById(R.id.download_speed_text);
        uploadSpeedText = view.findViewById(R.id.upload_speed_text);
        sessionTimeText = view.findViewById(R.id.session_time_text);

        connectionProgress = view.findViewById(R.id.connection_progress);

        // The ring's maximum is 100 to match the percentages that both update paths write into it.
        connectionProgress.setFinishedStrokeColor(getResources().getColor(R.color.colorPrimary));
        connectionProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.expiry_view_text));


        connectionProgress.setTextColor(getResources().getColor(R.color.colorPrimary));
        connectionProgress.setUnfinishedStrokeWidth(10);
        connectionProgress.setFinishedStrokeWidth(30);
        connectionProgress.setProgress(0);
        connectionProgress.setText(0 + "%");
        connectionProgress.setMax(100);
        serverNameText=view.findViewById(R.id.server_name_text);
        serverNameText.setSelected(true);
        cancelConnection.setOnClickListener(this);
       disConnectConnection.setOnClickListener(this);

    }

    /**
     * Runs only while the saved state is CONNECTED or CONNECTING. The status argument is only
     * logged, and the branch is chosen by a case-insensitive match on VpnStatus.currentState. For
     * example, "add_routes" gives 90 and "AUTH" gives 45.
     */
    public void connectionState(final VpnStatus.ConnectionStatus status) {
        if (prefManager.getConnectionState() == MabConnectActivity.VPN_CONNECTION_STATE.CONNECTED || prefManager.getConnectionState() == MabConnectActivity.VPN_CONNECTION_STATE.CONNECTING) {

            // Views may only be changed on the UI thread, so the update is posted there.
            // getActivity() must be non-null, which means the fragment has to be attached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    OmLogger.logger.info("CheckStatus", "Status ===" + String.valueOf(status));
                    OmLogger.logger.info("CheckStatus", "vpn current state ===" + VpnStatus.currentState);

                    if (VpnStatus.currentState.equalsIgnoreCase("CONNECTING")) {
                        progress = 0;

                    } else if (VpnStatus.currentState.equalsIgnoreCase("TCP_CONNECT")) {

                        progress = 15;

                    } else if (VpnStatus.currentState.equalsIgnoreCase("WAIT")) {
                        progress = 25;


                    } else if (VpnStatus.currentState.equalsIgnoreCase("AUTH")) {
                        progress = 45;

                    } else if (VpnStatus.currentState.equalsIgnoreCase("GET_CONFIG")) {
                        progress = 60;


                    } else if (VpnStatus.currentState.equalsIgnoreCase("ASSIGN_IP")) {
                        progress = 75;

                    } else if (VpnStatus.currentState.equalsIgnoreCase("ADD_ROUTES")) {
                        progress = 90;

                    } else if (VpnStatus.currentState.equalsIgnoreCase("CONNECTED")) {
                        // Disables and dims the refresh action while connected. The disconnect
                        // branch of onClick restores its clickability and full alpha.
                        progress = 100;
                        ((MabConnectActivity) getActivity()).actionRefresh.setClickable(false);
                        ((MabConnectActivity) getActivity()).connect_text.setText("Connected");
                        ((MabConnectActivity) getActivity()).actionRefresh.setAlpha(0.1f);
                        server_name_connected.setText(MabServerListFragment.selectedServer);

                        String etisalat="";
                        String du="";
                        if (MabServerListFragment.selectedServer.toLowerCase().contains(etisalat)) {
                            serverIconConnected.setImageDrawable(ContextCompat.getDrawable(getActivity(),MabServerListFragment.selectedServer.toLowerCase().contains("wifi") ?R.drawable.etisalat_wifi:R.drawable.etisalat));
                        } else if (MabServerListFragment.selectedServer.toLowerCase().contains(du)) {
                            serverIconConnected.setImageDrawable(ContextCompat.getDrawable(getActivity(),MabServerListFragment.selectedServer.toLowerCase().contains("wifi") ?R.drawable.du_wifi:R.drawable.du));
                        }else{
                            serverIconConnected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.allnetwork));
                        }

                    } else if (VpnStatus.currentState.equalsIgnoreCase("RECONNECTING")) {
                        // progress is left unchanged while reconnecting
                    }

                    connectionProgress.setProgress(progress);
                    connectionProgress.setText(progress + "%");

                    if (connectingText != null) {
                        // Appends the raw state name to the label, so "ASSIGN_IP" appears as-is
                        // followed by "...".
                        connectingText.setText("Mabrook VPN " + VpnStatus.currentState + "...");
                    }

                    OmLogger.logger.info("ConnectActivity", "Vpn status===" + VpnStatus.currentState);

                    // Only the CONNECTED state switches layouts, and it does so after the donut
                    // and label have been updated. Every other state leaves the current layout in
                    // place.
                    if (VpnStatus.currentState.equalsIgnoreCase("CONNECTED")) {
                        OmLogger.logger.info("ConnectActivity", "Changing to connected from status");
                        connected();

                    }

                }

            });

        }

    }

    /**
     * Hides the connecting view, shows the connected one and starts the session timer.
     */
    public void connected() {
        connectingLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.VISIBLE);
        sessionTimeText.start();
    }

    /**
     * Totals go to the speed fields and the per-interval values go to the volume fields. A null
     * value or an unbound field leaves that text unchanged, and the update is posted to the UI
     * thread.
     */
    public void receiveTraffic(final String inTotal,final String outTotal,final String in,final String out) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadSpeedText != null && inTotal != null) {
                    downloadSpeedText.setText(inTotal);
                }
                if (uploadSpeedText != null && outTotal != null) {
                    uploadSpeedText.setText(outTotal);
                }
                if (downloadVolumeText != null && in != null) {
                    downloadVolumeText.setText(in);
                }
                if (uploadVolumeText != null && out != null) {
                    uploadVolumeText.setText(out);
                }
            }
        });
    }

    /**
     * The host activity must provide these callbacks, which onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void conenctionFragmentCancelConnection();
        void conenctionFragmentDisconnectConnection();
    }

    public void showconnectedLayout() {
    }

    public void showConnectingLayout() {
    }
}
