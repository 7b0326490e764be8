/*
 * Runs the main VPN screen. It checks the account with a provisioning server, shows how long the
 * subscription stays valid, and handles connect, cancel and disconnect through a connection
 * fragment or a status dialog. The server list lives in a one-page ViewPager. Provisioning is
 * started by connectivity broadcasts, a permission result and a ten-second retry timer. Its result
 * reaches onTaskCompletion, which runs executeTask on one worker AsyncTask; that task either
 * updates the validity display or starts a local TCP proxy tunnel for the chosen server. A
 * broadcast receiver turns numbered service messages into status, traffic, keep-alive and
 * disconnect handling, and a Timer posts periodic check-ins whose JSON replies can extend validity
 * or sign the user out.
 */
package com.evrarel.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.apps.mbrkvpn.R;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evrarel.core.OpenVpnService;
import com.evrarel.core.UpdateStats;
import com.evrarel.core.VPNConnector;
import com.evrarel.frags.MabConnectionFragment;
import com.evrarel.frags.MabInitialisingFragment;
import com.evrarel.frags.MabSelectedServer;
import com.evrarel.frags.MabServerListFragment;
import com.evrarel.helper.MabAppSignature;
import com.evrarel.helper.MabCredentialCheck;
import com.evrarel.helper.MabMessageParser;
import com.evrarel.helper.MabNetworkUtil;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.helper.MabProtectedEncryption;
import com.evrarel.ssldroid.TcpProxy;
import com.evrarel.tplayer.MabOkHttpRequest;
import com.evrarel.tunnel.MabConfig;
import com.evrarel.tunnel.MabCredentialResults;
import com.evrarel.tunnel.MabMainActivity;
import com.evrarel.tunnel.MabProvisioning;
import com.evrarel.utils.MabStopwatch;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus;

import com.evrarel.ssldroid.MyDroidLogger;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SecretKey;

import opt.log.OmLogger;

import org.json.simple.JSONObject;

public class MabConnectActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, MabProvisioning.ReceiveProvInfoInterface, UpdateStats, MabCredentialResults, MabOkHttpRequest.OkHttpResponseEvents, MabConnectionFragment.OnFragmentInteractionListener {

    public static String AuthKey;
    public static String AuthPass;
    /**
     * Request read phone state permission
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 11;
    /**
     * Map for the country object
     */
    public static Map<String, String> localeCountries;
    /**
     * Constants for showing network status
     */
    public static int networkStatus = -1;
    /**
     * Secret key generated from the app signature.
     */

    public static SecretKey ourKey;
    ProgressBar waitingExpiryDate;
    private DonutProgress donutProgress;
    public Dialog infoDialog;
    String shortCountry = "";
    public Dialog dialog, helpDialog;
    private CardView rechargeButton;
    TextView version_text;
    private ImageButton info, help;
    /**
     * Starts true and no code in this class assigns it again. As a result, setLayout, connecting
     * and changeServerStatus take their fragment-based branches, and the dialog branches stay
     * unused while the value is true.
     */
    private boolean isDemoApp = true;
    /**
     * Unit label that getTimeDifference sets as a side effect. Callers read it right after that
     * call to label the donut, so it always matches the most recent difference computed.
     */
    private String expiryTypeText = "DAYS";
    private NetworkChangeReceiver networkReceiver;
    private BroadcastReceiver mReceiver;
    private Button cancelConnection, disConnectConnection;
    private Button quickConnect;
    private View connectingLayout;
    private View connectedLayout;
    private TextView connectingText;
    private TextView downloadVolumeText, uploadVolumeText;
    private TextView downloadSpeedText, uploadSpeedText;
    private Chronometer connectedTimeMainChorono;
    private Chronometer sessionTimeText;
    private TextView serverNameText;
    private ImageView btnCancel, infobtnCancel, helpbtnCancel;
    private View notConnectedLayout;
    private ArcProgress connectionProgress;
    public TextView actionRefresh;
    public TextView connect_text;
    private ImageButton setting, logout;

    private RelativeLayout validity_layout;
    private TextView validityText, validityTextNew;
    private TextView textTimeUnit;
    private TextView appVersion, userId;
    private FloatingActionButton statusFloatingActionButton;
    /**
     * Receives server-download progress messages keyed by Message.arg1. It is built in onCreate,
     * so messages sent before onCreate finishes would have no handler.
     */
    private Handler updateHandler;
    private ProgressDialog progressDialog, progressDialog1;
    private MabPrefManager prefManager;


    /**
     * Created by showConnectionStatusFragment. It stays null until the first connection attempt,
     * which is why updateUIStats checks it before use.
     */
    MabConnectionFragment connectionFragment;
    MabInitialisingFragment initialisingFragment;
    /**
     * Set only when PagerAdapter.getItem builds a new page. When the pager restores an existing
     * page, getItem is not called, so the activity looks the page up by its pager tag instead of
     * using this field.
     */
    MabServerListFragment serverListFragment;
    /**
     * Holds this activity as the UpdateStats listener that each new server list fragment receives
     * in getItem.
     */
    UpdateStats stats;

    public ViewPager viewPager;
    public PagerAdapter adapter;
    public VpnProfile vpnProfile;
    private String fragmentTag="";
    /**
     * Ten-second provisioning retry timer created by startCountDown. The disconnect and connected
     * paths cancel it too, so a pending retry is dropped whenever the connection state changes.
     */
    private CountDownTimer counterTimer = null;

    /**
     * Page index that started the current connection attempt. A value of 0 means the server list
     * page, which connectedViewRelatedWork then notifies; -1 means no attempt yet.
     */
    private int connectingFrom = -1;

    //ths parama will change when connected to any server
    private int previouslyConnectedFrom = -1;
    private Random randomGenerator;
    /**
     * Text shown in the dialog's connected layout. connecting sets it from the short country code
     * it receives.
     */
    private String connectedServerName = "Server";
    private boolean doubleBackToExitPressedOnce = false;
    private PopupWindow popup;

    /**
     * Gives the validity donut a placeholder look: red, reading "--" at 10. It stays that way
     * until a validity result sets its text, progress and colour.
     */
    private void setDonutProgress(){
        donutProgress = findViewById(R.id.donut_progress);
        donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        donutProgress.setDonut_progress("10");
        donutProgress.setText("--");
        donutProgress.setFinishedStrokeWidth(10);
        donutProgress.setUnfinishedStrokeWidth(4);
        donutProgress.setTextSize(30);
        donutProgress.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Called through the UpdateStats listener handed to the server list fragment. The stats are
     * forwarded only once connectionFragment exists, together with the server name taken from the
     * server list page.
     */
    @Override
    public void updateUIStats(OpenVpnService openVpnService, VPNConnector vpnConnecter) {

        Log.e("updateUIStats","" +openVpnService.getConnectionStateName());
            if(connectionFragment!=null) {
                // The server list page is found by its pager tag, which also finds a page that the
                // pager restored without building it.
                MabServerListFragment fragment = (MabServerListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
                connectionFragment.updateStatsForMode1(openVpnService, vpnConnecter, fragment.strName);
            }
    }


    /**
     * Connection state stored through MabPrefManager. The numeric id gives each state a stable
     * integer form.
     */
    public enum VPN_CONNECTION_STATE {
        NOT_CONNECTED(0), CONNECTING(1), CONNECTED(2);

        public final int id;
        private VPN_CONNECTION_STATE (int id){
            this.id = id;
        }
        public int getId(){
            return id;
        }

        /**
         * Any id other than 1 or 2 maps to NOT_CONNECTED. For example, getEnum(7) and getEnum(-1)
         * both read as disconnected.
         */
        public static VPN_CONNECTION_STATE  getEnum(int id){
            switch (id){
                case 0:
                    return NOT_CONNECTED;
                case 1:
                    return CONNECTING;
                case 2:
                    return CONNECTED;
                default:
                    return NOT_CONNECTED;
            }
        }
    };


    /**
     * Values carried in Message.arg1 for updateHandler. For the two progress kinds, arg2 carries a
     * percentage from 0 to 100 for the horizontal bar.
     */
    private final int LOAD_ERROR = 0;
    private final int DOWNLOAD_PROGRESS = 1;
    private final int PARSE_PROGRESS = 2;
    private final int LOADING_SUCCESS = 3;
    private final int SWITCH_TO_RESULT = 4;

    // Settings (Java system properties) point these at another server, such as a stand-in here.
    private final String BASE_URL = System.getProperty("mab.base.url", "http://203.0.113.10:347/api/iphone/");
    /**
     * Path segment appended to BASE_URL for each check-in post. The StringBuffer's text is what
     * gets concatenated.
     */
    private StringBuffer provGet = new StringBuffer("AndroidAppCheckSum");

    public final String BASE_IP = System.getProperty("mab.prov.ip", "203.0.113.10");
    public int BASE_PORT = Integer.getInteger("mab.prov.port", 347);
    private final String REMOTE_IP = "203.0.113.11";
    private int REMOTE_PORT = 4444;

    private final String BASE_FILE_NAME = "vpngate.csv";
    private int percentDownload = 0;
    private boolean premiumServers = false;
    private boolean premiumStage = true;
    private final String PREMIUM_URL = "http://premium-servers.example/?type=csv";
    private final String PREMIUM_FILE_NAME = "premiumServers.csv";

    /**
     * Device identifier sent with provisioning and check-ins. It is filled from
     * Settings.Secure.ANDROID_ID the first time it is found null or empty.
     */
    private String identifier = null;

    private Timer myTimer = null;

    private String imeiNo = "xoxoxoxo";

    String usernameEn = "user@mail.example";
    String passEn = "idQnruVVnbm+8s0Q0WWfDO+n8S8=";
    String salt="SALT_PLACEHOLDER";
    String keys="";

    private int serverDownlodTimeOut = 30;

    /**
     * At most one worker task is referenced at a time. createWorkerAsyncTask cancels and replaces
     * any task it still holds.
     */
    AsyncTask<Object, Integer, Integer> workerAsyncTask = null;

    private MabCredentialCheck credentialCheck;

    /**
     * Static, so the running tunnel is shared across instances of this activity. executeTask stops
     * the previous proxy before building a new one, which keeps one proxy bound to the local port.
     */
    static TcpProxy tp;
    /**
     * True until the first traffic broadcast arrives. That first broadcast shows only the totals
     * and sends empty session strings.
     */
    private boolean firstData = true;
    /**
     * Set when removing the initialising fragment threw an exception. onResume retries the removal
     * while validity is not expired, and a successful retry clears the flag.
     */
    private boolean gotIlligalExceptionForremovingFragment = false;

    private MabStopwatch stopwatch;
    private static final String TAG = "HomeActivity";
    /**
     * Boolean maintain when user successfully login for first time and waiting for provisining response.
     */
    public boolean isProvisiningDone = false;
    /**
     * Connection progress percentage shared by the status mapping, the cancel path and setLayout.
     * It is reset to 0 once the connected animation to 100 starts, so the next attempt begins from
     * zero.
     */
    private int progress = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        // The server list fragment that PagerAdapter creates gets this reference, so that
        // fragment's statistics come back through updateUIStats.
        stats = this;
        setDonutProgress();
        // The logger is set and started before any OmLogger.logger call below, because those calls
        // go through it.
        OmLogger.setLogger(new MyDroidLogger());
        OmLogger.enableAndroidLogging();
        OmLogger.setLogLevel(OmLogger.LogLevel.ALL);
        OmLogger.logger.start();
        actionRefresh = findViewById(R.id.actionRefresh);

        connect_text = findViewById(R.id.connect_text);
        version_text = findViewById(R.id.version_text);
        version_text.setText("V 2.0.2");

        OmLogger.logger.debug("hello", "Starting connect activity");
        // Registered here and unregistered in onDestroy. A sticky connectivity broadcast can
        // arrive right away and may start provisioning before onCreate finishes.
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        getImeiNo();
        prefManager = new MabPrefManager(this);
        // Every launch starts as NOT_CONNECTED with no server, whatever state a previous run left
        // in storage.
        prefManager.setConnectionState(VPN_CONNECTION_STATE.NOT_CONNECTED);
        prefManager.setConnectionWithServer("");
        //Register the broadcast receiver to start receiving the update message from service
        registerTheBroadcastReceiver();

        // Horizontal 0–100 bar driven by updateHandler. Because it cannot be cancelled by the
        // user, only a LOAD_ERROR or LOADING_SUCCESS message closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloading Servers.....");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        actionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh only reaches the server list if the pager has already built that
                // page; otherwise the tap does nothing.
                MabServerListFragment fragment = (MabServerListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
                if (fragment != null) {
                    Log.e("ServerList", "on refresh called");
                    fragment.onRefreshOnClickButoon();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.custom_connect_toolbar);
        // activate the toolbar
        setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle("");
        }
        //info
        info = toolbar.findViewById(R.id.info);
        help = toolbar.findViewById(R.id.help);
        validityTextNew = findViewById(R.id.validity_text_new);

        logout = toolbar.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        info.setOnClickListener(this);
        help.setOnClickListener(this);
        // Reads the message kind from arg1. Both progress kinds copy arg2 into the bar, and both
        // end states push the bar to 100 before closing it.
        updateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int value = message.arg1;
                switch (value) {
                    case LOAD_ERROR:
                        progressDialog.setProgress(100);
                        // The dialog is cancelled only while the activity is not finishing, so a
                        // closing screen does not touch a window that is going away.
                        if ( !isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();

                            }
                        }
                        Toast.makeText(MabConnectActivity.this, "Error occured during server downloading", Toast.LENGTH_LONG).show();
                        break;
                    case DOWNLOAD_PROGRESS:
                        progressDialog.setProgress(message.arg2);
                        break;
                    case PARSE_PROGRESS:
                        progressDialog.setProgress(message.arg2);
                        break;
                    case LOADING_SUCCESS:
                        progressDialog.setProgress(100);
                        if ( !isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                        // Records that a server download has completed once. This is then stored
                        // in preferences rather than in a field, so it lasts beyond this activity.
                        prefManager.setIsFirstTimeServerDownloaded(true);
                        Message msg = new Message();
                        msg.arg1 = SWITCH_TO_RESULT;
                        // The follow-up SWITCH_TO_RESULT message returns to this same callback
                        // after 500 ms. No case here handles that value, so it is consumed and
                        // true is returned.
                        updateHandler.sendMessageDelayed(msg, 500);
                        break;
                }
                return true;
            }
        });


        try {
            // Derives ourKey from the app's signing signature together with the fixed usernameEn
            // and salt. If either exception occurs, ourKey keeps its previous static value, which
            // may be null.
            ourKey = MabProtectedEncryption.generateKey(MabAppSignature.getAppSignature(this),usernameEn,salt);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        //initialize the view pager adapter
        adapter = new PagerAdapter(getSupportFragmentManager());
        setEventListner();
        setEventListnerForDrawer();
        // Shows the initialising fragment under the tag "IF". removeInitialisingFragment and
        // gotValidityExpiredFromProvisining find it by that tag.
        switchContent(new MabInitialisingFragment(), "IF");
        // Uses the validity stored by an earlier run, so the screen reacts before any new
        // provisioning reply arrives.
        if (!prefManager.isValidityExpired()) {
            gotProvisiongResponse();
        } else {
            gotValidityExpiredFromProvisining();
        }
        getImeiNo();
        // A stored keep-alive of -1 starts no check-in timer. Any other value starts one at once.
        startSendingPing(prefManager.getKeepAliveTime());

    }

    /**
     * Reads the device identifier once and caches it, then starts a PROV credential check with the
     * stored user name and password. This activity is passed as the listener, so the results come
     * back to its callbacks.
     */
    public void sendProvisiningRequest() {

        if (identifier == null || identifier.length() == 0) {
            identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        credentialCheck = new MabCredentialCheck(this, prefManager.getUserName(), prefManager.getPassword(), identifier, MabCredentialCheck.RequestType.PROV, null);
        credentialCheck.execute();
    }

    /** @param errorCode  This is error code received from provisining if error occur.
     * @param selectedServer selected server info in which user want to connect.
     * @param ctx contain activity context.
     */
    private void createWorkerAsyncTask(final int errorCode, final MabSelectedServer selectedServer, final Context ctx, final MabCredentialCheck.RequestType requestType) {

        // If a task is already held, it is cancelled and dropped. The method then calls itself
        // once and lands in this branch, so the newest request always gets a running task.
        if (workerAsyncTask == null) {
                workerAsyncTask = new AsyncTask<Object, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(Object[] params) {
                        OmLogger.logger.debug("WorkerAsynk", "Thread Start Running");
                        // Runs on the AsyncTask background thread. That is why executeTask posts
                        // all of its view changes with runOnUiThread.
                        executeTask(errorCode,  selectedServer, ctx,requestType);
                        return null;
                    }
                };
                workerAsyncTask.execute();
        } else {
            workerAsyncTask.cancel(true);
            OmLogger.logger.debug("WorkerAsynk", "Thread isCancelled==" + workerAsyncTask.isCancelled());
            workerAsyncTask = null;
            createWorkerAsyncTask(errorCode,  selectedServer, ctx,requestType);
        }



    }

    /**
     * Handles a finished credential request on the worker thread. First it posts a UI update that
     * marks provisioning done and shows either the stored deactivation date or the expired state.
     * Then the request type decides the work: PROV hands validity to the server list or the
     * expired view, SELECTED_SERVER starts a tunnel, and EASY_VPN does nothing.
     */
    public void executeTask(final int errorCode, MabSelectedServer selectedServer, Context ctx, final MabCredentialCheck.RequestType requestType) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingExpiryDate.setVisibility(View.GONE);
                prefManager.setIsProvisiningDone(true);
                if (!prefManager.isValidityExpired()){
                        // Removal can fail inside removeInitialisingFragment. That method records
                        // the failure in a flag so onResume can retry it.
                        removeInitialisingFragment();
                        validityText.setText(prefManager.getDeactivationDate());
                        validityTextNew.setText(prefManager.getDeactivationDate());
                } else {
                    validityText.setText("Expired");
                    validityTextNew.setText("Expired");
                    donutProgress.setText("0");
                    textTimeUnit.setText(expiryTypeText);
                    validityTextNew.setText(expiryTypeText);
                    donutProgress.setProgress(0);
                }
            }
        });

        // isProvisiningDone stops further retries from startCountDown and from
        // NetworkChangeReceiver once a PROV result has arrived.
        if (requestType==MabCredentialCheck.RequestType.PROV) {
            isProvisiningDone = true;
            if (!prefManager.isValidityExpired()) {
                gotProvisiongResponse();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotValidityExpiredFromProvisining();
                    }
                });
            }
        } else if (requestType==MabCredentialCheck.RequestType.SELECTED_SERVER) {
            // Sets up a local listener on all interfaces, port 1195, that forwards to the chosen
            // server. The SNI is always the first entry of sniList, so that list must hold at
            // least one name.
            MabConfig config = new MabConfig();
            config.setLocalIp("0.0.0.0");
            config.setLocalPort(1195);
            config.setClientChildCount(1);
            config.setClientMppc(20000);
            config.setRemoteIp(selectedServer.ip);
            config.setRemotePort(selectedServer.port);

            config.setSni(selectedServer.sniList.get(0));


            // Stopping the old proxy first frees the local port before the new proxy binds to it.
            if (tp != null){
                OmLogger.logger.info("[TUNNEL] :: Stopping previous tunnel...");
                tp.stop();
            }
            OmLogger.logger.info("[TUNNEL] :: About to start tunnel...");
            OmLogger.logger.info("[TUNNEL] : " + config.getRemoteIp());
            OmLogger.logger.info("[TUNNEL] : " + config.getRemotePort());
            OmLogger.logger.info("[TUNNEL] : " + config.getSni());
            // Only the local port, the remote address and port, and the SNI from config reach the
            // proxy. The other config values set above are not passed to TcpProxy here.
            tp = new TcpProxy("testVpn",config.getLocalPort(),config.getRemoteIp(),config.getRemotePort(),"","",config.getSni(),ctx);

            try {
                // Any exception from serve is logged and not rethrown, so the worker task ends
                // normally and the caller sees no failure.
                tp.serve();
            } catch (Exception e) {
                OmLogger.logger.debug(TAG,"Exception ==="+ Log.getStackTraceString(e));
            }
        } else if (requestType == MabCredentialCheck.RequestType.EASY_VPN){

        }

    }

    /**
     * Ignores which item was chosen. It only closes the drawer and reports the selection as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        DrawerLayout drawer = findViewById(R.id.connect_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        // While connected or connecting, back moves the task to the background instead of
        // finishing, which keeps this activity and its receivers alive. Otherwise the user must
        // confirm before the default back handling closes the screen.
        if (prefManager.getConnectionState()!=VPN_CONNECTION_STATE.CONNECTED&&prefManager.getConnectionState()!=VPN_CONNECTION_STATE.CONNECTING){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.exit_dialog_message).setTitle(R.string.exit_dialog_title);
            builder.setIcon(R.drawable.ic_exit_to_app_black_24dp);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MabConnectActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The confirmation is shown only while the activity is not finishing, so no dialog is
            // attached to a window that is closing.
            if(!(isFinishing())) {
                builder.show();
            }
        }else {
            moveTaskToBack(false);
        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds the main-screen views and click targets. It must run after adapter is created, because
     * setPagerAdapter attaches it to the pager.
     */
    private void setEventListner(){
        rechargeButton = findViewById(R.id.recharge_button);
        validityText = findViewById(R.id.day_left_text);
        waitingExpiryDate = findViewById(R.id.waiting_expiry_date);
        connectedTimeMainChorono = findViewById(R.id.connected_time_main_chorono);
        textTimeUnit = findViewById(R.id.text_time_unit);
        viewPager = findViewById(R.id.viewPager);
        validity_layout=findViewById(R.id.validity_layout);

        //setup layout of connection status

        statusFloatingActionButton = findViewById(R.id.status_floating_action_button);
        statusFloatingActionButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        setPagerAdapter();
        validity_layout.setOnClickListener(this);
    }


    /**
     * Only refreshes the layout from the stored connection state.
     */
    private void setEventListnerForDrawer() {
        setLayout();

    }

    /**
     * Attaches the single-page adapter. The page-change listener ignores every event.
     */
    public void setPagerAdapter() {
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    /**
     * Dispatches by comparing the clicked view with fields. The dialog buttons are null until
     * setDialogEventListner or setPopupEventListner binds them, so before then they match nothing.
     * A tap on the validity area or the recharge button is accepted and ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == quickConnect) {
            quickConnection();
        } else if (view == cancelConnection) {
            cancelConnection();
        } else if (view == disConnectConnection) {
            // Passing false here asks for the full disconnected layout right away.
            disconenctConnection(false);
        } else if (view == validity_layout||view == rechargeButton) {
        } else if (view == statusFloatingActionButton) {
            openDialog();
        } else if (view == btnCancel) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (view == info) {
            openInfoDialog();
        } else if (view == help) {
            openHelpDialog();
        } else if (view == infobtnCancel) {
            if (infoDialog != null) {
                infoDialog.dismiss();
            }
        } else if (view == helpbtnCancel) {
            if (helpDialog != null) {
                helpDialog.dismiss();
            }
        } else if(view==logout){
            doLogoutProcess();
        }
    }




    /**
     * Replaces whatever is in connect_fragment_container and remembers the tag. commit only
     * schedules the transaction, so findFragmentByTag may not see the new fragment until it has
     * run.
     */
    public void switchContent(Fragment fragment, String tag) {
        fragmentTag=tag;
        getSupportFragmentManager().beginTransaction().replace(R.id.connect_fragment_container, fragment, fragmentTag).commit();
    }


    /**
     * Called when a connection to a server starts; fragPosition records which page started it.
     * With isDemoApp true, the connection fragment is created first, so connectionFragment is set
     * before setLayout uses it.
     */
    public void connecting(String shortCountry, int fragPosition) {
        if (!isDemoApp) {
            if (dialog == null || !dialog.isShowing()) {
                openDialog();
            }
        } else {
            showConnectionStatusFragment();
        }
        connectingFrom = fragPosition;
        // In VPN mode "0", the shared VpnStatus state is reset so that an earlier session's state
        // text does not drive the new progress.
        if (prefManager.getVpnMode().equals("0")) {
            VpnStatus.resetCurrentState();
        }
        prefManager.setConnectionState(VPN_CONNECTION_STATE.CONNECTING);
        connectingFrom = fragPosition;
        this.shortCountry = shortCountry;
        connectingViewRelatedWork(shortCountry);
    }


    /**
     * Stores CONNECTED before the view work, because setLayout reads the state back from
     * prefManager.
     */
    public void connected(String shortCountry) {
        prefManager.setConnectionState(VPN_CONNECTION_STATE.CONNECTED);
        connectedViewRelatedWork(shortCountry);
    }

    /**
     * conecting is true for a cancel during connecting. In that case the disconnected layout is
     * left to other code, such as startTimer; otherwise it is applied now. The provisioning retry
     * timer is cancelled either way and the stored server is cleared.
     */
    public void disConencted(boolean conecting) {
        if(counterTimer != null) {
            counterTimer.cancel();
        }
        prefManager.setConnectionWithServer("");
        if (!conecting) {
            disconnectedViewRelatedWork();
        }
    }


    /**
     * Brings the views in line with the connection state stored in prefManager. The dialog branch
     * posts to the UI thread and touches the dialog views only once a dialog exists. The fragment
     * branch runs on the caller's thread and depends on connectionFragment, which connecting
     * creates, for the connecting and connected states.
     */
    public void setLayout() {
        if (!isDemoApp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (prefManager.getConnectionState() == VPN_CONNECTION_STATE.NOT_CONNECTED) {
                        OmLogger.logger.info("ConnectActivity", "Layout Not connected");
                        if (connectedTimeMainChorono != null) {
                            connectedTimeMainChorono.stop();
                            connectedTimeMainChorono.setText("00:00");
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            statusFloatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi, getTheme()));
                        } else {
                            statusFloatingActionButton.setImageResource(R.drawable.ic_wifi);
                        }

                        if (dialog != null) {
                            notConnectedLayout.setVisibility(View.VISIBLE);
                            connectingLayout.setVisibility(View.GONE);
                            connect_text.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);
                            if (sessionTimeText != null) {
                                sessionTimeText.stop();
                                sessionTimeText.setText("00:00");

                            }
                        }

                    } else if (prefManager.getConnectionState() == VPN_CONNECTION_STATE.CONNECTING) {
                        OmLogger.logger.info("ConnectActivity", "Layout connecting");

                        if (dialog != null) {
                            notConnectedLayout.setVisibility(View.GONE);
                            connectingLayout.setVisibility(View.VISIBLE);
                            connect_text.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);
                            // progress holds the last step reached by changeServerStatus, so
                            // reopening the dialog resumes the arc where it was.
                            connectionProgress.setProgress(progress);
                            connectingText.setTextColor(getResources().getColor(R.color.black));
                            connectingText.setText("Initializing connection ....");
                        }
                    } else if (prefManager.getConnectionState() == VPN_CONNECTION_STATE.CONNECTED) {
                        OmLogger.logger.info("ConnectActivity", "Layout connected");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator anim = ObjectAnimator.ofInt(connectionProgress, "progress", 100);
                            anim.setDuration(700);
                            anim.setInterpolator(new DecelerateInterpolator());
                            anim.start();
                        } else {
                            connectionProgress.setProgress(100);
                        }
                        // Reset after the arc is sent to 100, so the next connection attempt
                        // animates up from zero.
                        progress = 0;
                        if (connectedTimeMainChorono != null) {
                            connectedTimeMainChorono.start();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            statusFloatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_yellow, getTheme()));
                        } else {
                            statusFloatingActionButton.setImageResource(R.drawable.ic_wifi_yellow);
                        }

                        if (dialog != null) {
                            notConnectedLayout.setVisibility(View.GONE);
                            connectingLayout.setVisibility(View.GONE);
                            connect_text.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.VISIBLE);
                            serverNameText.setText(connectedServerName);
                            if (sessionTimeText != null) {
                                // The session timer starts from the main chronometer's current
                                // text, so both show the same elapsed time.
                                sessionTimeText.setText(connectedTimeMainChorono.getText());
                                sessionTimeText.start();
                            }
                        }

                    }
                }
            });
        } else{
            if (prefManager.getConnectionState() == VPN_CONNECTION_STATE.NOT_CONNECTED) {
                OmLogger.logger.info("ConnectActivity", "Layout Not connected");
                if (connectedTimeMainChorono != null) {
                    connectedTimeMainChorono.stop();
                    connectedTimeMainChorono.setText("00:00");
                }
                if (sessionTimeText != null) {
                    sessionTimeText.stop();
                    sessionTimeText.setText("00:00");

                }

            } else if (prefManager.getConnectionState() == VPN_CONNECTION_STATE.CONNECTING) {
                OmLogger.logger.info("ConnectActivity", "Layout connecting");
                connectionFragment.showConnectingLayout();
            } else if(prefManager.getConnectionState() == VPN_CONNECTION_STATE.CONNECTED) {
                OmLogger.logger.info("ConnectActivity", "Layout connected");
                connectionFragment.showconnectedLayout();
            }
        }
    }


    /**
     * Quick connection callback to server list fragment
     */
    public void quickConnection() {
        // Expired validity takes priority over an invalid password when choosing the message.
        // Either condition blocks the connection.
        if (prefManager.isValidityExpired()||prefManager.isPasswordInvalid()) {
            if(prefManager.isValidityExpired()) {
                Toast.makeText(this, "Your validity expired", Toast.LENGTH_LONG).show();
            } else if(prefManager.isPasswordInvalid()) {
                Toast.makeText(this, "Password has changed,please logout and login again with changed password", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Reattempt exceeded specified number", Toast.LENGTH_LONG).show();
            }
        } else {
            if (!prefManager.isValidityExpired()){
                // The quick connection starts only if the pager has built the server list page.
                // Marking page 0 lets connectedViewRelatedWork notify that page later.
                MabServerListFragment fragment = (MabServerListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
                if (fragment != null) {
                    fragment.startQuickConnection();
                    connectingFrom = 0;
                }
            } else {
                Toast.makeText(this, "Your validity expired", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * No "CF" fragment means the dialog controls are in use. The cancel button is then dimmed and
     * disabled while the arc and label show disconnecting, and startTimer restores them after two
     * seconds. If the fragment is present, it is removed unless the state is still CONNECTING.
     * Either way disconenctConnection(true) follows, which skips the immediate disconnected
     * layout.
     */
    public void cancelConnection() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CF");
        if (fragment == null) {
            if (counterTimer != null) {
                counterTimer.cancel();
            }
            cancelConnection.setEnabled(false);
            cancelConnection.setAlpha(0.2f);
            progress = 0;
            connectingText.setText("Disconnecting ,please wait...");
            connectingText.setTextColor(getResources().getColor(R.color.red));
            connectionProgress.setProgress(progress);
            startTimer();
        } else {
            if (prefManager.getConnectionState()!=VPN_CONNECTION_STATE.CONNECTING)
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        disconenctConnection(true);
    }

    /**
     * Tears down through the server list page, which holds the VPN client calls. The connection
     * fragment stays in place while the state is CONNECTING, so its cancel view remains visible.
     */
    public void disconenctConnection(boolean conecting) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CF");
        if (fragment != null) {
            if (prefManager.getConnectionState()!=VPN_CONNECTION_STATE.CONNECTING){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        MabServerListFragment fragment1 = (MabServerListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
        if (fragment1 != null) {
            fragment1.disconnectConnection(false);
        }
        // In mode "1" the openconnect client is also stopped on the server list page.
        if (prefManager.getVpnMode().equals("1")) {
            Log.e("disconenctConnection","dc");
            fragment1.stopOpenconnect();
        }
        disConencted(conecting);

    }

    /**
     * Schedules one provisioning retry ten seconds from now, replacing any pending one; the ticks
     * do nothing. The retry runs only if provisioning has not yet succeeded and a network is up. A
     * repeated error can therefore lead to another retry through getErrorCode.
     */
    public void startCountDown() {
        if (counterTimer == null) {
            counterTimer = new CountDownTimer(10000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if(!isProvisiningDone && isNetworkAvailable()) {
                        sendProvisiningRequest();
                    }
                }
            }.start();
        } else {
            counterTimer.cancel();
            counterTimer = new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if(!isProvisiningDone&&isNetworkAvailable()) {
                        sendProvisiningRequest();
                    }
                }
            }.start();
        }

    }

    /**
     * The country code is saved as the name shown later in the connected layout. The state is
     * stored before setLayout reads it.
     */
    private void connectingViewRelatedWork(String shortCountry) {
        connectedServerName = shortCountry;
        prefManager.setConnectionState(VPN_CONNECTION_STATE.CONNECTING);
        setLayout();
    }

    /**
     * Records the page that started the connection as the one now connected, and notifies it only
     * when that page is 0, the server list. The provisioning retry timer is cancelled here as
     * well.
     */
    private void connectedViewRelatedWork(String shortCountry) {
        previouslyConnectedFrom = connectingFrom;
        if (previouslyConnectedFrom == 0) {
            MabServerListFragment fragment = (MabServerListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
            if (fragment != null) {
                fragment.connectionConnected();
            }
        }
        if (counterTimer != null) {
            counterTimer.cancel();
        }
        if (serverNameText != null) {
            serverNameText.setText(shortCountry);
        }

        setLayout();

    }


    private void disconnectedViewRelatedWork() {
        setLayout();
    }



    /**
     * Rebuilds the tag that FragmentPagerAdapter gives its pages. For example, pager id 100 and
     * position 0 give "android:switcher:100:0". This lets the server list page be found even when
     * the pager restored it without getItem.
     */
    private String getFragmentTag(int viewPagerId, int fragmentPosition) {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
    }

    /**
     * Turns the shared VpnStatus state text into connection progress: CONNECTING 0, TCP_CONNECT
     * 15, WAIT 20, AUTH 50, GET_CONFIG 60, ASSIGN_IP 75, ADD_ROUTES 90, CONNECTED 100. Unmatched
     * text leaves progress as it was. Outside demo mode, a status arriving while neither
     * connecting nor connected triggers a disconnect. In demo mode the state goes straight to the
     * connection fragment.
     */
    private void changeServerStatus(final VpnStatus.ConnectionStatus state) {
        if (!isDemoApp) {
            if (prefManager.getConnectionState() == VPN_CONNECTION_STATE.CONNECTED || prefManager.getConnectionState() == VPN_CONNECTION_STATE.CONNECTING) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OmLogger.logger.info("CheckStatus", "Status ===" + String.valueOf(state));
                        OmLogger.logger.info("CheckStatus", "vpn current state ===" + VpnStatus.currentState);
                        if (VpnStatus.currentState.equalsIgnoreCase("CONNECTING")) {
                            connect_text.setText("Connecting");
                            progress = 0;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("TCP_CONNECT")) {
                            progress = 15;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("WAIT")) {
                            progress = 20;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("AUTH")) {
                            progress = 50;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("GET_CONFIG")) {
                            progress = 60;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("ASSIGN_IP")) {
                            progress = 75;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("ADD_ROUTES")) {
                            progress = 90;
                        } else if (VpnStatus.currentState.equalsIgnoreCase("CONNECTED")) {
                            progress = 100;
                            // Once connected, the refresh control is disabled and dimmed, so the
                            // server list is not reloaded during a session.
                            actionRefresh.setClickable(false);
                            connect_text.setText("Connected");
                            actionRefresh.setAlpha(0.5f);
                        } else if (VpnStatus.currentState.equalsIgnoreCase("RECONNECTING")) {

                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // A value of 100 is not animated here. connected then calls setLayout,
                            // which animates the arc to 100 itself.
                            if(progress !=100){
                                ObjectAnimator anim = ObjectAnimator.ofInt(connectionProgress, "progress", progress);
                                anim.setDuration(700);
                                anim.setInterpolator(new DecelerateInterpolator());
                                anim.start();
                            }
                        } else {
                            if(progress!=100) {
                                connectionProgress.setProgress(progress);
                            }
                        }


                        if (connectingText != null) {
                            connectingText.setText("Mabrook Vpn " + VpnStatus.currentState + "...");
                        }

                        OmLogger.logger.info("ConnectActivity", "Vpn status===" + VpnStatus.currentState);
                        // Reaching CONNECTED moves the stored state and layout on, using the
                        // country saved by connecting.
                        if (VpnStatus.currentState.equalsIgnoreCase("CONNECTED")) {
                            OmLogger.logger.info("ConnectActivity", "Changing to connected from status");
                            connected(shortCountry);
                        }
                    }
                });
            } else {
                Log.d("ConnectionStatus", "Inside else case");
                disconenctConnection(false);
            }
        } else {
            connectionFragment.connectionState(state);
        }

    }


    /**
     * When we receive the state of vpn connection we try to parse the the response and check on which state it is running.
     *
     * @param intent it contains the string indicating which state it is.
     */
    private void receiveStatus(Intent intent) {
        if (VpnStatus.isVPNActive()) {
            String level = intent.getStringExtra("status");
            VpnStatus.ConnectionStatus connectionStatus = VpnStatus.ConnectionStatus.valueOf(level);
            changeServerStatus(connectionStatus);
        }
    }

    /**
     * The "_id" extra selects the message kind: 1 status, 2 keep-alive interval, 3 validity
     * refresh, 4 traffic counters, 5 VPN permission cancelled, 6 disconnected by the service. Any
     * other value, including a missing extra read as -1, is ignored.
     */
    public void registerTheBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(OpenVpnService.ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {
                    int requestType = intent.getIntExtra("_id", -1);
                    switch (requestType) {
                        case 1:
                            receiveStatus(intent);
                            break;
                        case 2:
                            getImeiNo();
                            // A missing KeepAliveTimer extra gives -1, which leaves the current
                            // check-in timer running unchanged.
                            int keepAliveTime = intent.getIntExtra("KeepAliveTimer", -1);
                            startSendingPing(keepAliveTime);
                            break;
                        case 3:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitingExpiryDate.setVisibility(View.GONE);
                                    if (!prefManager.isValidityExpired()) {
                                        validityText.setText(prefManager.getDeactivationDate());
                                    } else {
                                        validityText.setText("Expired");
                                    }
                                }
                            });
                            break;
                        case 4:
                            receiveTraffic(intent);
                            break;
                        case 5:
                            gotCancelVpnRequest();
                            break;
                        case 6:
                            gotDisconnectionFromVPNService();
                            break;
                    }

                }

            }
        };
        // Registered as not exported, so only broadcasts from this app reach it. onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void gotDisconnectionFromVPNService() {
        disconenctConnection(false);
    }


    /**
     * Restarts the check-in timer. The first check-in runs immediately, then repeats every
     * keepaliveTimer minus one seconds; for example, 60 gives a 59000 ms period. A value of -1
     * leaves any running timer alone. A value of 1 or less gives a period of zero or below, which
     * Timer.schedule rejects with IllegalArgumentException.
     */
    private void startSendingPing(int keepaliveTimer) {
        if (keepaliveTimer != -1) {
            if (myTimer == null) {
                myTimer = new Timer();
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendCheckIn();
                    }

                }, 0, (keepaliveTimer - 1) * 1000);
            } else {
                myTimer.cancel();
                myTimer = new Timer();
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendCheckIn();
                    }

                }, 0, (keepaliveTimer - 1) * 1000);
            }
        }
    }

    /**
     * Runs on the Timer thread. Posts the stored user name, password and device identifier as JSON
     * to BASE_URL followed by provGet, and the reply arrives in okHttpResponse. With no network
     * the check-in is skipped and not queued for later.
     */
    private void sendCheckIn() {
        Log.d("ConnectActivity", "SendingPing");
        if (isNetworkAvailable()) {
            JSONObject checkIn = new JSONObject();
            checkIn.put("MobileNumber", prefManager.getUserName());
            checkIn.put("password", prefManager.getPassword());
            checkIn.put("imei", identifier);
            MabOkHttpRequest.post(BASE_URL + provGet, checkIn.toJSONString(), this);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * For checking network availability
     *
     * @return true if network is available else return false
     */
    private boolean isNetworkAvailable() {
        // True only for an active network that reports being connected. With no active network,
        // getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void responseReceived(boolean received) {
        OmLogger.logger.debug("ConnectActivity", "Response of provising received in home activity");
    }

    /**
     * This is an interface method, using this method we receive error code from provisining Method,
     */
    @Override
    public void getErrorCode(int err) {
        OmLogger.logger.info("Value of Error Code : " + err);
        if (err != 0) {
            OmLogger.logger.info("Client not initiliazed...Aborting.");
            String errorString = parseErrorCode(err);
            if (err == 1004) {
                OmLogger.logger.debug("Expiry", "Setting Expiry true from user");
                prefManager.setIsValidityExpired(true);
                waitingExpiryDate.setVisibility(View.GONE);
                validityText.setText("Expired");
                gotValidityExpiredFromProvisining();

            }
             if (err == 1007){
                OmLogger.logger.debug("Password", "Invalid");
                 prefManager.setPasswordInvalid(true);
                 waitingExpiryDate.setVisibility(View.GONE);
                Toast.makeText(this, "Password has changed,please logout and login again with changed password", Toast.LENGTH_LONG).show();
            }
            if(err ==1000 || err == 1001 || err==1002||err==1003||err==1004||err==1005||err==1006||err==1007||err==1008) {
                return;
            }
            startCountDown();

        } else {
            OmLogger.logger.debug("Expiry", "Setting expiry false from user expired");
            prefManager.setIsValidityExpired(false);
            // logging in without any errors
            savingUsernamePasswordToSharedPreference();
        }

    }

    /**
     * Writes the credentials under pref_key_vpn_username and pref_key_password in the default
     * SharedPreferences. apply writes to disk in the background, so the call does not block.
     */
    private void savingUsernamePasswordToSharedPreference() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("pref_key_vpn_username", prefManager.getUserName());
        preferencesEditor.putString("pref_key_password", prefManager.getPassword());
        preferencesEditor.apply();
    }

    /**
     * Every credential result, whatever its type, goes through the single worker task so that it
     * runs off the UI thread.
     */
    @Override
    public void onTaskCompletion(final int errorCode, final MabSelectedServer selectedServer, final Context ctx, final MabCredentialCheck.RequestType requestType) {
        createWorkerAsyncTask(errorCode,selectedServer,ctx,requestType);
    }


    /**
     * The work is moved to the UI thread, because the reply may arrive on a network thread and the
     * handling changes views.
     */
    @Override
    public void okHttpResponse(final String response) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    // The reply is expected to be a JSON object wrapped as a quoted, escaped
                    // string. All backslashes are removed and then the first and last characters,
                    // so "{\"k\":1}" with its outer quotes becomes {"k":1}. A reply shorter than
                    // two characters makes substring throw.
                    String cutJson = response.replaceAll("\\\\", "");
                    cutJson = cutJson.substring(1, cutJson.length() - 1);
                    OmLogger.logger.debug(TAG, "OkHttp Response =====" + cutJson);
                    final MabMessageParser messageParser = new MabMessageParser(cutJson);
                    if (!messageParser.error) {
                        final long validityTime = messageParser.validityInfo;
                        // A validity timestamp in the future renews access and is formatted with
                        // the pattern MMM d,yyyy in the default locale. The visible date changes
                        // only after provisioning has finished, so the waiting indicator stays
                        // until then.
                        if (validityTime > System.currentTimeMillis()) {
                            Date date = new Date(validityTime);
                            DateFormat formatter = new SimpleDateFormat("MMM d,yyyy");
                            String dt = formatter.format(date);

                            prefManager.setDeactivationTimeStamp(messageParser.validityInfo);
                            prefManager.setDeactivationDate(dt);
                            prefManager.setIsValidityExpired(false);

                            if (isProvisiningDone) {
                                waitingExpiryDate.setVisibility(View.GONE);
                                validityText.setText(dt);
                            }
                        } else {
                            stopVpnWorking(messageParser, "Expired");
                        }
                    } else {
                        MabConnectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Codes 2010 to 2012 and 2014 to 2016 end the session: the
                                // check-in timer stops, stored preferences are cleared and the
                                // user is sent to MabMainActivity. Any other error code only
                                // records the reply through stopVpnWorking.
                                if (messageParser.errorCode == 2010L) {
                                    stopVpnWorking(messageParser, "Invalid IMEI");
                                    if (myTimer != null) {
                                        myTimer.cancel();
                                    }
                                    clearAndGetOut();
                                } else if (messageParser.errorCode == 2011L) {
                                    stopVpnWorking(messageParser, "Invalid Mobile No");
                                    if (myTimer != null) {
                                        myTimer.cancel();
                                    }
                                    clearAndGetOut();
                                } else if (messageParser.errorCode == 2012L) {
                                    stopVpnWorking(messageParser, "Duplicate Registration");
                                    if (myTimer != null) {
                                        myTimer.cancel();
                                    }
                                    clearAndGetOut();
                                } else if (messageParser.errorCode == 2014L) {
                                    stopVpnWorking(messageParser, "CHECKSUM_VALIDATION_FAILED");
                                    if (myTimer != null) {
                                        myTimer.cancel();
                                    }
                                    clearAndGetOut();
                                } else if (messageParser.errorCode == 2015L) {
                                    stopVpnWorking(messageParser, "USER_DEACTIVATED");
                                    if (myTimer != null) {
                                        myTimer.cancel();
                                    }
                                    clearAndGetOut();
                                } else if (messageParser.errorCode == 2016L) {
                                    stopVpnWorking(messageParser, "USER_EXPIRED");
                                    if (myTimer != null) {
                                        myTimer.cancel();
                                    }
                                    clearAndGetOut();
                                } else {
                                    stopVpnWorking(messageParser, "Error Response");
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Always stores the reply's validity timestamp and formatted date, even for an error. The
     * expired flag and the status text change only after provisioning has finished, and not for
     * the generic "Error Response" case.
     */
    private void stopVpnWorking(MabMessageParser messageParser, String message) {
        Date date = new Date(messageParser.validityInfo);
        DateFormat formatter = new SimpleDateFormat("MMM d,yyyy");
        String dt = formatter.format(date);
        prefManager.setDeactivationTimeStamp(messageParser.validityInfo);
        prefManager.setDeactivationDate(dt);
        if (isProvisiningDone) {
            if(!message.equals("Error Response")) {
                waitingExpiryDate.setVisibility(View.GONE);
                prefManager.setIsValidityExpired(true);
                validityText.setText(message);
            }

        }
    }

    /**
     * Clears all stored preference data before leaving, so the next screen starts without a saved
     * login.
     */
    private void clearAndGetOut() {
        prefManager.clearPreferenceData();
        startActivity(new Intent(this, MabMainActivity.class));
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code triggers a fresh provisioning request. It runs on the thread-pool
        // executor, so it does not wait behind other AsyncTasks on the default serial executor.
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (identifier == null || identifier.length() == 0) {
                identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            getImeiNo();
            credentialCheck = new MabCredentialCheck(this, prefManager.getUserName(), prefManager.getPassword(), identifier, MabCredentialCheck.RequestType.PROV, null);
            credentialCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("MissingPermission")
    private void getImeiNo() {
        // Fills identifier from ANDROID_ID only when it is null or empty, so repeated calls keep
        // the first value.
        if (identifier == null || identifier.length() == 0) {
            identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }


    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are removed here. This keeps them from firing into
        // a destroyed activity.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // The keep-alive timer and the provisioning retry end with the screen.
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (counterTimer != null) {
            counterTimer.cancel();
        }

        super.onDestroy();

    }

    /**
     * Initialising fragment will be shown on this activity till we get provisioning response.
     * after it we remove the initialising fragment and add Server list fragment.
     */
    @Override
    protected void onResume() {

        super.onResume();
        OmLogger.logger.info("ConnectActivity", "On Resume");

        // Retries a fragment removal that threw earlier, for example one committed after the state
        // was saved. An expired account instead refreshes the expired display.
        if (gotIlligalExceptionForremovingFragment && !prefManager.isValidityExpired()) {
            removeInitialisingFragment();
        } else if (prefManager.isValidityExpired()) {
            gotValidityExpiredFromProvisining();
        }
    }

    /**
     * Only a deactivation time in the future removes the initialising fragment and shows the time
     * left. After an earlier failure, success also re-sends the provisioning result to the server
     * list. DAYS bands: 365 and over shows 98; 150–364 shows 70; 50–149 shows 50; 3–49 shows 50 in
     * blue; 2 shows 15 in light orange. One day, or any HRS or MIN value, shows 3 in red. For
     * example, 200 days reads 200 at 70.
     */
    private void removeInitialisingFragment() {
        try {
            if (prefManager.getDeactivationTimeStamp() > System.currentTimeMillis()) {

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("IF");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                if (gotIlligalExceptionForremovingFragment) {
                    gotIlligalExceptionForremovingFragment = false;
                    gotProvisiongResponse();
                }
                // getTimeDifference also sets expiryTypeText, so textTimeUnit and the band checks
                // must come after this call.
                long daysLeftInInt = getTimeDifference(prefManager.getDeactivationTimeStamp(), System.currentTimeMillis());
                String daysLeftInText = Long.toString(daysLeftInInt);
                donutProgress.setText(daysLeftInText);
                textTimeUnit.setText(expiryTypeText);
                if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt >= 365) {
                    donutProgress.setProgress(98);
                } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 365 && daysLeftInInt >= 150) {
                    donutProgress.setProgress(70);
                } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 150 && daysLeftInInt >= 50) {
                    donutProgress.setProgress(50);
                } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 50 && daysLeftInInt >= 3) {
                    donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.blue));
                    donutProgress.setProgress(50);
                } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 3 && daysLeftInInt > 1) {
                    donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.light_orange));
                    donutProgress.setProgress(15);
                } else {
                    donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
                    donutProgress.setProgress(3);
                }
                validityTextNew.setText(prefManager.getDeactivationDate());
            } else {
                donutProgress.setText("0");
                validityTextNew.setText("Expired");
                textTimeUnit.setText(expiryTypeText);
                donutProgress.setProgress(0);
            }
        } catch (IllegalStateException e) {
            // Any failure only sets the retry flag, and onResume tries again later.
            gotIlligalExceptionForremovingFragment = true;
        } catch (Exception e) {
            gotIlligalExceptionForremovingFragment = true;
        }
    }

    /**
     * This method is calling when we get response from provisioning method.
     */
    private void gotProvisiongResponse() {
        // Forwards to the server list page when it exists. If the pager has not built that page
        // yet, the call is dropped.
        MabServerListFragment fragment = (MabServerListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
        if (fragment != null) {
            Log.e("ServerList", "Got provisining");
            fragment.gotProvisiongResponse();
        }
    }

    /**
     * Notifies the initialising fragment, if present, and fills the donut. Its bands differ from
     * removeInitialisingFragment: 10–49 days shows 50 in orange and 2–9 days shows 15 in red. For
     * example, 5 days reads 5 at 15. A deactivation time now or in the past shows 0.
     */
    private void gotValidityExpiredFromProvisining() {
        MabInitialisingFragment fragment = (MabInitialisingFragment) getSupportFragmentManager().findFragmentByTag("IF");
        if (fragment != null) {
            Log.e("CountryList", "Got provisining");
            fragment.gotValidationExpired();
        }
        if (prefManager.getDeactivationTimeStamp() > System.currentTimeMillis()) {
            long daysLeftInInt = getTimeDifference(prefManager.getDeactivationTimeStamp(), System.currentTimeMillis());
            String daysLeftInText = Long.toString(daysLeftInInt);
            donutProgress.setText(daysLeftInText);
            textTimeUnit.setText(expiryTypeText);
            if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt >= 365) {
                donutProgress.setProgress(98);
            } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 365 && daysLeftInInt >= 150) {
                donutProgress.setProgress(70);
            } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 150 && daysLeftInInt >= 50) {
                donutProgress.setProgress(50);
            } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 50 && daysLeftInInt >= 10) {
                donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.orange));
                donutProgress.setProgress(50);
            } else if (expiryTypeText.equalsIgnoreCase("DAYS") && daysLeftInInt < 10 && daysLeftInInt > 1) {
                donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
                donutProgress.setProgress(15);
            } else {
                donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
                donutProgress.setProgress(3);
            }
        } else {
            donutProgress.setText("0");
            textTimeUnit.setText(expiryTypeText);
            donutProgress.setProgress(0);
        }
    }


    /**
     * The download_all and upload_all extras go to the speed fields, and the session extras go to
     * the volume fields. The first broadcast leaves the session strings empty. A null extra leaves
     * the matching dialog field unchanged but is still passed on to the connection fragment.
     */
    private void receiveTraffic(Intent intent) {
        Log.d("vpnconnection", "receiving traffic ===" + VpnStatus.isVPNActive());
        if (VpnStatus.isVPNActive()) {
            String downloadSession = "";
            String uploadSession = "";
            if (firstData) {
                firstData = false;
            } else {
                downloadSession = intent.getStringExtra("download_session");
                uploadSession = intent.getStringExtra("upload_session");
            }
            String downloadTotal = intent.getStringExtra("download_all");
            String uploadTotal = intent.getStringExtra("upload_all");
            if (downloadSpeedText != null && downloadTotal != null) {
                downloadSpeedText.setText(downloadTotal);
            }
            if (uploadSpeedText != null && uploadTotal != null) {
                uploadSpeedText.setText(uploadTotal);
            }
            if (downloadVolumeText != null && downloadSession != null) {
                downloadVolumeText.setText(downloadSession);
            }
            if (uploadVolumeText != null && uploadSession != null) {
                uploadVolumeText.setText(uploadSession);
            }
            if (connectionFragment != null) {
                connectionFragment.receiveTraffic(downloadTotal, uploadTotal, downloadSession, uploadSession);
            }

        }
    }

    /**
     * Treated as a full disconnect, so the stored state and the layout return to not connected.
     */
    private void gotCancelVpnRequest() {
        Toast.makeText(this, "VPN permission cancelled.", Toast.LENGTH_LONG).show();
        disconenctConnection(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OmLogger.logger.info("ConnectActivity", "OnPause");
    }




    /**
     * Builds a new dialog on each call and rebinds the shared view fields to it. Views from any
     * earlier dialog stop receiving updates after that.
     */
    public void openDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.getWindow().setContentView(R.layout.layout_dialog);
        dialog.show();
        setDialogEventListner(dialog);

    }

    /**
     * The arc colours and label are set once per dialog. The setLayout call at the end brings the
     * new views in line with the stored state.
     */
    public void setDialogEventListner(Dialog dialog) {
        btnCancel = dialog.findViewById(R.id.btnCancel);
        notConnectedLayout = dialog.findViewById(R.id.not_connected_layout);
        connectingLayout = dialog.findViewById(R.id.connecting_layout);
        connectedLayout = dialog.findViewById(R.id.connected_layout);
        quickConnect = dialog.findViewById(R.id.quick_connect);
        cancelConnection = dialog.findViewById(R.id.cancel_connection);
        disConnectConnection = dialog.findViewById(R.id.disconnect_connection);

        connectingText = dialog.findViewById(R.id.connecting_text);
        downloadVolumeText = dialog.findViewById(R.id.download_volume_text);
        uploadVolumeText = dialog.findViewById(R.id.upload_volume_text);
        downloadSpeedText = dialog.findViewById(R.id.download_speed_text);
        uploadSpeedText = dialog.findViewById(R.id.upload_speed_text);
        sessionTimeText = dialog.findViewById(R.id.session_time_text);
        connectionProgress = dialog.findViewById(R.id.connection_progress);
        connectionProgress.setFinishedStrokeColor(getResources().getColor(R.color.madeena_text_color));
        connectionProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.expiry_view_text));
        connectionProgress.setBottomText("Connection");
        connectionProgress.setTextColor(getResources().getColor(R.color.madeena_text_color));
        serverNameText = dialog.findViewById(R.id.server_name_text);
        serverNameText.setSelected(true);

        quickConnect.setOnClickListener(this);
        cancelConnection.setOnClickListener(this);
        disConnectConnection.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setLayout();
    }

    /**
     * Sizes the popup to the screen minus 250 px in height and 30 px in width; for example,
     * 1080×1920 gives 1050×1670. It is shown centred and moved 110 px down.
     */
    private void showPopup(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels - 250;
        int width = displayMetrics.widthPixels - 30;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout viewGroup = context.findViewById(R.id.popup);
        View layout = inflater.inflate(R.layout.connection_status_layout, viewGroup);
        setPopupEventListner(layout);
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(layout, Gravity.CENTER, 0, 110);
    }

    /**
     * Binds the same status fields as setDialogEventListner, except connectionProgress and
     * serverNameText. Those keep whatever views they held before.
     */
    private void setPopupEventListner(View layout) {
        btnCancel = layout.findViewById(R.id.btnCancel);
        notConnectedLayout = layout.findViewById(R.id.not_connected_layout);
        connectingLayout = layout.findViewById(R.id.connecting_layout);
        connectedLayout = layout.findViewById(R.id.connected_layout);
        quickConnect = layout.findViewById(R.id.quick_connect);
        cancelConnection = layout.findViewById(R.id.cancel_connection);
        disConnectConnection = layout.findViewById(R.id.disconnect_connection);

        connectingText = layout.findViewById(R.id.connecting_text);
        downloadVolumeText = layout.findViewById(R.id.download_volume_text);
        uploadVolumeText = layout.findViewById(R.id.upload_volume_text);
        downloadSpeedText = layout.findViewById(R.id.download_speed_text);
        uploadSpeedText = layout.findViewById(R.id.upload_speed_text);
        sessionTimeText = layout.findViewById(R.id.session_time_text);

        quickConnect.setOnClickListener(this);
        cancelConnection.setOnClickListener(this);
        disConnectConnection.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setLayout();

    }

    /**
     * Shows the stored user name. The eye button compares the current text with the seven-asterisk
     * mask: while the mask is shown it reveals the stored password, and otherwise it switches back
     * to the mask.
     */
    private void openInfoDialog() {
        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        infoDialog.getWindow().setContentView(R.layout.info_dialog_layout);

        TextView userIdText = infoDialog.findViewById(R.id.user_id_text);

        TextView passwordText = infoDialog.findViewById(R.id.password_text);

        ImageView passwordShowHideButton = infoDialog.findViewById(R.id.password_show_hide_button);
        userIdText.setText(prefManager.getUserName());
        passwordShowHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordText.getText().equals("*******")) {
                    passwordText.setText(prefManager.getPassword());
                    passwordShowHideButton.setImageResource(R.drawable.ic_visibility_black_24dp);
                } else {
                    passwordText.setText("*******");
                    passwordShowHideButton.setImageResource(R.drawable.ic_visibility_off);
                }
            }
        });

        infobtnCancel = infoDialog.findViewById(R.id.infobtnCancel);
        infobtnCancel.setOnClickListener(this);
        infoDialog.show();

    }

    /**
     * Each call builds a new help dialog, and the version text is fixed here rather than read from
     * the package.
     */
    private void openHelpDialog() {
        helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        helpDialog.getWindow().setContentView(R.layout.help_dialog_layout);
        helpbtnCancel = helpDialog.findViewById(R.id.helpbtnCancel);
        appVersion = helpDialog.findViewById(R.id.tv_version);
        appVersion.setText("2.0.2");
        helpbtnCancel.setOnClickListener(this);
        helpDialog.show();
    }

    /**
     * Uses the absolute difference, so the order of the arguments does not matter. It returns
     * whole days if there is at least one day, otherwise whole hours, otherwise whole minutes, and
     * sets expiryTypeText to DAYS, HRS or MIN to match. For example, 90,000,000 ms gives 1 DAYS,
     * 5,400,000 ms gives 1 HRS, and 30,000 ms gives 0 MIN. Integer division truncates, so 47 hours
     * reads as 1 day.
     */
    public long getTimeDifference(long timestamp1, long timestamp2) {
        long diff;
        if (timestamp1 >= timestamp2) {
            diff = timestamp1 - timestamp2;
        } else {
            diff = timestamp2 - timestamp1;
        }

        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);
        System.out.println("Time differences expressed in various units are given below");
        System.out.println("" + diff + " Milliseconds");
        System.out.println("" + diffSeconds + " Seconds");
        System.out.println("" + diffMinutes + " Minutes");
        System.out.println("" + (diffHours) + " Hours");
        System.out.println("" + (diffDays) + " Days");
        if (diffDays > 0) {
            expiryTypeText = "DAYS";
            return diffDays;
        } else if (diffHours > 0) {
            expiryTypeText = "HRS";
            return diffHours;
        } else {
            expiryTypeText = "MIN";
            return diffMinutes;
        }
    }


    /**
     * FragmentPagerAdapter keeps each created page in the fragment manager under its
     * android:switcher tag. That is why the activity finds the server list through getFragmentTag.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * There is one page. Creating it also stores the fragment in serverListFragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch(position){
                case 0 :
                    serverListFragment=new MabServerListFragment(stats);
                    return serverListFragment;
            }
            // getCount is 1, so the pager asks only for position 0.
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }


    /**
     * Asks for confirmation in a custom dialog. Only the OK button starts the logout.
     */
    private void doLogoutProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_logout, viewGroup, false);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        dialogView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        dialogView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLogoutProcess();
            }
        });
    }

    private void startLogoutProcess() {
        // An active or pending connection is cancelled before logging out, so no session is left
        // running for the logged-out user.
        if (prefManager.getConnectionState()!=VPN_CONNECTION_STATE.CONNECTED&&prefManager.getConnectionState()!=VPN_CONNECTION_STATE.CONNECTING){
            logoutWork();
        } else {
            cancelConnection();
            logoutWork();
        }
    }

    /**
     * Clears the login and password-invalid flags but keeps other stored data, unlike
     * clearAndGetOut, which clears everything.
     */
    private void logoutWork() {
        prefManager.setIsLogin(false);
        prefManager.setIsLogoutDone(true);
        prefManager.setPasswordInvalid(false);
        startActivity(new Intent(this, MabLoginActivity.class));
        finish();
    }


    /**
     * Two seconds after a cancel, re-enables the cancel button, resets the arc and applies the
     * disconnected layout. Each call creates its own Timer, and the work is posted back to the UI
     * thread.
     */
    public void startTimer() {

        Timer timer = new Timer();
        TimerTask restoreCancelTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelConnection.setEnabled(true);
                        cancelConnection.setAlpha(1f);
                        progress = 0;
                        connectingText.setTextColor(getResources().getColor(R.color.black));
                        connectionProgress.setProgress(progress);
                        disconnectedViewRelatedWork();
                    }
                });
            }
        };
        timer.schedule(restoreCancelTask, 2000);
    }

    /**
     * Placed in fragment_container under the tag "CF", which cancelConnection and
     * disconenctConnection use to find and remove it. connectionFragment always points at the
     * newest instance.
     */
    private void showConnectionStatusFragment() {
        connectionFragment = new MabConnectionFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, connectionFragment, "CF");
        transaction.commit();
    }




    /**
     * Tracks the last connectivity type in the static networkStatus, which is -1 before the first
     * broadcast. On Wi-Fi or mobile, it sends provisioning until provisioning succeeds. A change
     * to Wi-Fi or mobile from any other recorded value except -1, such as Wi-Fi to mobile or none
     * to Wi-Fi, also re-sends the provisioning result to the server list. Losing connectivity only
     * records the new state.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        Context mContext;

        @Override
        public void onReceive(final Context context, final Intent intent) {

            mContext = context;

            int status = MabNetworkUtil.getConnectivityStatus(context);
            if (status == MabNetworkUtil.TYPE_NOT_CONNECTED) {
                Log.e("ConnectActivity", "Not Connected");
                if (networkStatus == status && networkStatus != -1) {

                    networkStatus = status;
                } else {
                    networkStatus = status;
                }
            } else if (status == MabNetworkUtil.TYPE_WIFI) {
                Log.e("ConnectActivity", "Connected to wifi");
                if (!isProvisiningDone) {
                    sendProvisiningRequest();
                }
                if (networkStatus == status || networkStatus == -1) {
                    networkStatus = status;
                } else {
                    networkStatus = status;
                    gotProvisiongResponse();

                }
            } else if (status == MabNetworkUtil.TYPE_MOBILE) {
                Log.e("ConnectActivity", "Connected to mobile");
                if (!isProvisiningDone) {
                    sendProvisiningRequest();
                }
                if (networkStatus == status || networkStatus == -1) {
                    networkStatus = status;
                } else {
                    networkStatus = status;
                    gotProvisiongResponse();

                }
            }
        }
    }


    /**
     * Maps provisioning error codes to messages. Codes 1000, 1001 and 1007 share one text, and any
     * code not listed gets a generic message.
     */
    String parseErrorCode(int errorCode) {
        switch (errorCode) {
            case 1016:
                return ("Multiple Login Not Allowed !!");
            case 1008:
                return ("Maximum allowed devices exceeded.");
            case 1007:
                return ("Invalid Credentials");
            case 1000:
                return ("Invalid Credentials");
            case 1001:
                return ("Invalid Credentials");
            case 1004:
                return ("User Account Expired.");
            case 1006:
                return ("Unsupported Version. Please update app");
            case 1005:
                return ("Account linked to another device.");
            case 1010:
                return ("UserID Not Found");
            default:
                return ("Sorry! Something went wrong.");
        }
    }





    @Override
    public void conenctionFragmentCancelConnection() {
        // The fragment's cancel goes through the same path as the dialog's cancel button.
        cancelConnection();
    }

    @Override
    public void conenctionFragmentDisconnectConnection() {
        // The fragment's disconnect passes false, so the disconnected layout is applied right
        // away.
        disconenctConnection(false);
    }

    /**
     * A failed check-in is ignored, and the timer sends the next one on its usual schedule.
     */
    @Override
    public void okHttpErrorResponse() {

    }

    private void openSettingDialog() {

    }

    private void openValidityUpdationActivity() {

    }
    private void serverDownloadedSuccessfully(){

    }

}
