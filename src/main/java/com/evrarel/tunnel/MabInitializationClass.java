/*
 * Application entry point. The constructor configures logging at ALL level before any other code
 * runs. onCreate then records the singleton, sets up crash reporting, loads the native libraries,
 * and initializes the profile manager and fragment cache. getInstance and getResourceString depend
 * on onCreate having run.
 */
package com.evrarel.tunnel;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDexApplication;

import com.evrarel.core.FragCache;
import com.evrarel.core.ProfileManager;
import com.evrarel.core.VPNLog;
import com.evrarel.ssldroid.MyDroidLogger;

import opt.log.OmLogger;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSenderException;

public class MabInitializationClass extends MultiDexApplication {
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
	private static final String PROPERTY_ID_PRO = "YOUR_GA_PROPERTY_ID_PRO";
	/**
	 * Null until onCreate runs; getResourceString throws NullPointerException if called earlier.
	 */
	private static  MabInitializationClass instance;


	@Override
	public void onCreate(){
		super.onCreate();

		instance = this;
		setupACRA();
		// loadLibrary throws UnsatisfiedLinkError if a library is missing, which stops onCreate
		// before ProfileManager and FragCache are initialized.
		System.loadLibrary ("openconnect");
		System.loadLibrary ("stoken");
		ProfileManager.init(getApplicationContext());
		FragCache.init();
	}


	/**
	 * Registers a sender that attaches the recent VPN log to each report. It also records, for
	 * each listed package, whether it is installed, under a key such as
	 * "pkg-eu-chainfire-supersu".
	 */
	private void setupACRA() {
		String[] known = new String[] {
				"com.koushikdutta.superuser",
				"com.noshufou.android.su",
				"com.noshufou.android.su.elite",
				"com.miui.uac",
				"eu.chainfire.supersu",
				"eu.chainfire.supersu.pro",
				"de.robv.android.xposed.installer",
				"biz.bokhorst.xprivacy",
				"biz.bokhorst.xprivacy.pro"
		};
			// This call sits outside the try, so its exceptions propagate out of onCreate.
			ACRA.init(this);
		try {
			ErrorReporter reporter = ACRA.getErrorReporter();
			reporter.setReportSender(new HttpSender(HttpSender.Method.PUT, HttpSender.Type.JSON, null) {
				@Override
				public void send(CrashReportData report) throws ReportSenderException {
					report.put(ReportField.APPLICATION_LOG, VPNLog.dumpLast());
					super.send(report);
				}
			});
			for (String pkg : known)
				reporter.putCustomData("pkg-" + pkg.replaceAll("\\.", "-"), (isPackageInstalled(pkg)) ? "true" : "false");
		} catch (Exception e) {
			// failures while setting up crash reporting are ignored
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which is reported
	 * here as false.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);
	}

	public static String getResourceString(int id){
		return   instance.getString(id);
	}
	/**
	 * Runs before onCreate, so the logger is ready for everything that follows.
	 */
	public MabInitializationClass() { super();
		OmLogger.setLogger(new MyDroidLogger());
		OmLogger.enableAndroidLogging();
		OmLogger.setLogLevel(OmLogger.LogLevel.ALL);
		OmLogger.logger.start();
		OmLogger.logger.info("[InitializationClass]","InitializationClass: ");
	}

	public static MabInitializationClass getInstance(){
		return  instance;
	}


}
