/*
 * Runs the launch sequence of a splash screen. On first launch it asks the user to accept terms
 * before anything else, and later launches go straight on. It builds a device id and stores device
 * details in shared preferences. When a scan is due, it lists the user-installed packages, closes
 * the app if any matches a fixed blocklist, and uploads the rest. Online, it then asks the server
 * for the latest version code and either demands an update or starts a delayed thread. That thread
 * opens the offers screen for a saved login or the main screen otherwise. The activity finishes
 * itself whenever it pauses or an emulator is detected.
 */
package com.mitazo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;

import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control moves from onCreate to initAndLaunch, either directly or through the acceptance dialog.
 * From there it goes to checkInstalledApps and then to VersionCheckTask or launchThread, and
 * launchThread ends by starting the next activity.
 */
public class SplashScreenMain extends Activity {

	/**
	 * Set in onCreate to this activity. The background tasks use it for their service calls, and
	 * VersionCheckTask casts it back to Activity.
	 */
	private Context context;
	private SharedPreferences prefs;
	private Dialog noInternetDialog;
	/**
	 * Created in initAndLaunch, before checkInstalledApps runs, and started later by one of
	 * several paths: the offline branch, the version check result, or the hidden remind-later
	 * button. A Java thread can be started only once.
	 */
	private Thread launchThread;
	private Typeface typeface;
	/**
	 * Written by initAndLaunch and passed as the first argument of the installed-apps upload.
	 */
	public static String deviceId = "";
	public static String deviceToken = "";
	private ImageView loadAnimationView;
	private Animation loadAnimation;
	private ConnectivityManager connectivityManager;
	/**
	 * Filled with this package's versionCode just before VersionCheckTask runs, and compared
	 * against the server's VersionNo there.
	 */
	private int appVersionCode;
	private static String senderId = "";
	AnalyticsApplication analytics;

	/**
	 * Tries ANDROID_ID, then a second read of the same setting, then Build.SERIAL on APIs above
	 * Froyo. The first non-null value gets a two-character prefix naming its source, so an
	 * ANDROID_ID of "abc" gives "01abc". If all three are null, the result is null.
	 */
	@SuppressLint("NewApi")
	public static String buildDeviceId(Context ctx) {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String secondAndroidId = Settings.Secure.getString(
				ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		String serial = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			serial = Build.SERIAL;

		if (androidId != null)
			return "01" + androidId;
		else if (secondAndroidId != null)
			return "02" + secondAndroidId;
		else if (serial != null)
			return "03" + serial;
		else
			return androidId;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so the user must press accept or
	 * reject. The two text links open the terms and privacy URLs from resources in an outside
	 * viewer, and the dialog stays up while they do.
	 */
	private void showPermissionDialog() {

		final Dialog permissionDialog = new Dialog(SplashScreenMain.this, R.style.cust_dialog);
		permissionDialog.setCanceledOnTouchOutside(false);
		permissionDialog.setCancelable(false);
		permissionDialog.setContentView(R.layout.dialog_user_accept_permissions_splashscreen);

		TextView tvUserPermissionTitle = (TextView) permissionDialog
				.findViewById(R.id.tvUserPermissionTitle);
		TextView tvUserPermission = (TextView) permissionDialog
				.findViewById(R.id.tvUserPermission);
		TextView tvAcceptUserPermissionDialog = (TextView) permissionDialog
				.findViewById(R.id.tvTermsUserPermissionDialog);
		TextView tvTermsAndUserPermissionDilaog = (TextView) permissionDialog
				.findViewById(R.id.tvTermsAndUserPermissionDilaog);
		TextView tvPrivacyPolicyUserPermissionDialog = (TextView) permissionDialog
				.findViewById(R.id.tvPrivacyPolicyUserPermissionDialog);

		tvAcceptUserPermissionDialog.setTypeface(typeface);
		tvTermsAndUserPermissionDilaog.setTypeface(typeface);
		tvPrivacyPolicyUserPermissionDialog.setTypeface(typeface);
		tvUserPermissionTitle.setTypeface(typeface);
		tvUserPermission.setTypeface(typeface);

		// underlining for accept terms and privacy policy in permission dialog
		tvAcceptUserPermissionDialog.setPaintFlags(tvAcceptUserPermissionDialog
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvPrivacyPolicyUserPermissionDialog
				.setPaintFlags(tvPrivacyPolicyUserPermissionDialog
						.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		Button btnAcceptUserPermission = (Button) permissionDialog
				.findViewById(R.id.btnAcceptUserPermission);
		Button btnRejectUserPermission = (Button) permissionDialog
				.findViewById(R.id.btnRejectUserPermission);

		// The view held in this variable is the one with the terms id, so a tap opens the terms
		// URL, not an accept action.
		tvAcceptUserPermissionDialog
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(getResources()
										.getString(R.string.terms_url)));
						startActivity(i);
					}
				});

		tvPrivacyPolicyUserPermissionDialog
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(getResources().getString(
										R.string.privacy_url)));
						startActivity(i);
					}
				});

		btnAcceptUserPermission.setVisibility(View.VISIBLE);
		btnAcceptUserPermission.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Stored as the string "true" because onCreate tests it with
				// contentEquals("true"). commit writes it synchronously, so the flag is on disk
				// before initAndLaunch runs.
				prefs.edit().putString("has_user_accepted_permissions", "true")
						.commit();
				permissionDialog.dismiss();

				// Initial procedure to generate the device id and device token.
				initAndLaunch();
			}
		});

		btnRejectUserPermission.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				permissionDialog.dismiss();
				// Nothing is stored on reject, so the next launch shows this dialog again after
				// the same three-second delay.
				finish();
			}

		});

		permissionDialog.show();

	}

	/**
	 * Builds a comma-separated list of lowercase, non-system package names and either closes the
	 * activity or continues to the version check. The scan only runs when isThisFirstLaunch is
	 * unset or empty, or when isAnyNewAppInstalled contains "yes". Otherwise it skips straight to
	 * the version check.
	 */
	private void checkInstalledApps() {
		String installedPackages = "";
		String checkIfBlackListedPackageIsInserted = "false";

		// Both halves of the first test are true exactly when the key is absent or stored as an
		// empty string.
		if ((prefs.getString("isThisFirstLaunch", "").equals("") && prefs
				.getString("isThisFirstLaunch", "").length() == 0)
				|| prefs.getString("isAnyNewAppInstalled", "").contains("yes")) {

			PackageManager packageManager = getPackageManager();
			List<ApplicationInfo> packageList = packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA);

			// Packages signed with the platform key or flagged as system are skipped before the
			// blocklist test. The first blocklisted package sets the flag and breaks, so the list
			// is only complete when nothing matches.
			for (int i = 0; i < packageList.size(); i++) {

				if (isSignedByAndroid(packageList.get(i).packageName)
						|| isSystemPackage(packageList.get(i).packageName)) {
					// System Package
					continue;
				} else {
					// Each name is lowercased first, so the contains tests compare against
					// lowercase text. Mixed-case entries still match because equalsIgnoreCase
					// ignores case.
					if (packageList
							.get(i)
							.packageName
							.toLowerCase()
							.contains("com.devone.imeichangerpro")
							|| packageList.get(i).packageName.toLowerCase()
									.equalsIgnoreCase("com.phoneinfo.changer")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.phoneinfo.changerpro")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devtwo.root.androididchanger")
							|| packageList.get(i).packageName.toLowerCase()
									.equalsIgnoreCase("com.devone.imeichanger")
							|| packageList.get(i).packageName.toLowerCase()
									.equalsIgnoreCase("com.magic.imeichanger")
							|| packageList.get(i).packageName.toLowerCase()
									.equalsIgnoreCase("com.cryptotel.chamelephon")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.gojolo.realimeichanger")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("org.devfive.imeianalyze")
							|| packageList.get(i).packageName.toLowerCase()
									.equalsIgnoreCase("com.makeinfo.imeichanger")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.VTechno.androididchanger")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devsix.bbimeigen")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.makeinfo.androididchanger")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.pro.imeichanger")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.imeichanger.refined")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.Syr_developers.IMEI_Checker")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.Syr_developers.imei")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devsix.bbimeigenerator")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.imeichanger.refined")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.pro.imeichangerprofessional")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("de.robv.android.xposed.installer")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.device.emulator")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devthree.sharedprefseditor.pro")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devthree.sharedprefseditor")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.gmail.devfour.apkeditor")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.gmail.devfour.apkeditor.pro")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.gmail.devfour.appdm")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.devadvance.rootcloak")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("eu.chainfire.supersu")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"eu.chainfire.supersu.pro")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("eu.donkeyguard")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devicefaker.free")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.devicefaker.plus")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.amphoras.hidemyroot")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.amphoras.hidemyrootadfree")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.devseven.hideyourroot")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"deveight.devnine.rootandroid")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"org.freeandroidtools.root_checker")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.softdx.rootedhide")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.devadvance.rootcloakplus")
							|| packageList.get(i).packageName
									.toLowerCase()
									.equalsIgnoreCase("com.formyhm.hideroot")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"de.pinpong.simplyunroot")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("com.softdx.rootedhide")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase("mobi.infolife.appbackup")
							|| packageList
									.get(i)
									.packageName
									.toLowerCase()
									.equalsIgnoreCase(
											"com.idea.backup.smscontactspro")
							|| packageList.get(i).packageName
									.toLowerCase().contains("imeichanger")
							|| packageList.get(i).packageName.toLowerCase()
									.contains("imeieditor")) {
						// Blacklisted package found
						checkIfBlackListedPackageIsInserted = "true";
						break;
					}
					// Every kept name gets a trailing comma, so two packages give "a.b,c.d,". The
					// upload below strips the last comma with substring.
					installedPackages += packageList.get(i).packageName.toLowerCase()
							+ ",";
				}
			}
			// finish only marks the activity to close. Execution still continues through the
			// checks below in the same call.
			if (installedPackages.length() < 2 || installedPackages.length() == 14)
				finish();

			if (checkIfBlackListedPackageIsInserted.contains("true"))
				finish();
			else {

				// The upload starts only when online and runs alongside the rest of the launch.
				// Nothing waits for its result.
				if (isNetworkAvailable())
					new ExistingAppsUploadTask()
							.execute(
									deviceId,
									installedPackages.substring(0,
											installedPackages.length() - 1));

				if (checkIfBlackListedPackageIsInserted.contains("true"))
					finish();
				else {

					if (isNetworkAvailable()) {

						// On success, VersionCheckTask becomes responsible for starting
						// launchThread, and the return keeps this method from starting it as well.
						// If the package lookup fails, control falls through and the thread starts
						// at once.
						try {
							appVersionCode = getPackageManager()
									.getPackageInfo(getPackageName(), 0).versionCode;

							new VersionCheckTask().execute();
							return;
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}

					}

					// Reached when offline or when the version code could not be read, so launch
					// proceeds without a version check.
					launchThread.start();
				}

			}

		} else {

			// When no scan is due, the same version-check-or-launch logic runs without touching
			// the package list.
			if (isNetworkAvailable()) {

				try {
					appVersionCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
					new VersionCheckTask().execute();
					return;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			launchThread.start();

		}

	}

	/**
	 * False when there is no active network. Otherwise the network must report both available and
	 * connected.
	 */
	private boolean isNetworkAvailable() {
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Informational only. OK just closes the dialog, and the launch sequence in initAndLaunch
	 * carries on either way.
	 */
	private void showNoInternetDialog() {
		noInternetDialog = new Dialog(this, R.style.cust_dialog);
		noInternetDialog
				.setContentView(R.layout.dialog_no_internet_connection);
		TextView tvNoInternetConnectiontitle = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnectionTitle);
		tvNoInternetConnectiontitle.setTypeface(typeface);
		tvNoInternetConnectiontitle.setText("No Network!!");
		TextView tvNoInternetConnection = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnection);
		tvNoInternetConnection.setTypeface(typeface);
		Button okButton = (Button) noInternetDialog.findViewById(R.id.bOk2);
		okButton.setTypeface(typeface);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				noInternetDialog.dismiss();
			}
		});
		noInternetDialog.show();
	}

	/**
	 * Must run before checkInstalledApps, because that method starts launchThread and uploads
	 * deviceId, and both are set here. It is called from onCreate once the terms are accepted, or
	 * from the accept button.
	 */
	protected void initAndLaunch() {

		deviceId = buildDeviceId(this);

		// senderId is a static field, so the value read here stays for the life of the process.
		senderId = getResources().getString(R.string.sender_id);

		prefs.edit().putString("deviceId", deviceId).commit();

		if (isNetworkAvailable()) {
			try {
				deviceToken = "";
			} catch (UnsupportedOperationException e) {
				Toast.makeText(SplashScreenMain.this, "GCM not supported",
						Toast.LENGTH_SHORT).show();
			}
		} else
			showNoInternetDialog();
		if (deviceToken != null && deviceToken.length() != 0) {
			if ((prefs.getString("deviceToken", "")) == null) {
				prefs.edit().putString("deviceToken", deviceToken).commit();
			}
		}

		// Copies the device id, ANDROID_ID, serial, kernel version, manufacturer and model into
		// preferences under fixed keys. Any null is stored as "", and any exception is swallowed
		// so launch still proceeds.
		try {
			String generatedDeviceId = buildDeviceId(this);
			String androidId = Settings.Secure.getString(
					SplashScreenMain.this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String serialNumber = "";
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				serialNumber = Build.SERIAL;
			String osVersion = System.getProperty("os.version");

			if (generatedDeviceId != null)
				prefs.edit().putString("device_id", generatedDeviceId).commit();
			else
				prefs.edit().putString("device_id", "").commit();

			if (androidId != null)
				prefs.edit().putString("android_id", androidId).commit();
			else
				prefs.edit().putString("android_id", "").commit();

			if (serialNumber != null)
				prefs.edit().putString("device_serial_number", serialNumber)
						.commit();
			else
				prefs.edit().putString("device_serial_number", "").commit();

			if (osVersion != null)
				prefs.edit().putString("os_version", osVersion).commit();
			else
				prefs.edit().putString("os_version", "").commit();

			if (android.os.Build.MANUFACTURER != null)
				prefs.edit()
						.putString("device_manufacturer",
								String.valueOf(android.os.Build.MANUFACTURER))
						.commit();
			else
				prefs.edit().putString("device_manufacturer", "").commit();

			if (android.os.Build.MODEL != null)
				prefs.edit()
						.putString("device_model",
								String.valueOf(android.os.Build.MODEL))
						.commit();
			else
				prefs.edit().putString("device_model", "").commit();

		} catch (Exception e) {
			// TODO: handle exception
		}

		// Sleeps one second, then picks the next screen in the finally block, so an interrupt
		// still leads to navigation. A saved pin plus a saved email or mobile counts as logged in.
		// For example, email "a@b", mobile "" and pin "1234" open OffersActivity, while an empty
		// pin always opens MainActivity.
		launchThread = new Thread() {

			@Override
			public void run() {

				try {

					sleep(1000);

				} catch (InterruptedException e) {

					e.printStackTrace();

				} finally {

					String entered_email = prefs.getString("entered_email", "");
					String entered_mobile = prefs
							.getString("entered_mobile", "");
					String entered_pin = prefs.getString("entered_pin", "");

					// isEmulator is checked again here, so an emulator never reaches either next
					// screen even if onCreate's finish did not stop the flow.
					if (!isEmulator()) {
						if ((entered_email.length() != 0
								&& entered_pin.length() != 0)
								|| (entered_mobile.length() != 0 && entered_pin
										.length() != 0)
								|| (entered_email.length() != 0
										&& entered_mobile.length() != 0 && entered_pin
											.length() != 0)) {

							Intent i = new Intent(SplashScreenMain.this,
									OffersActivity.class);
							// Both branches write the same preference changes: the notification
							// flag is cleared and every "first time logged ..." key is set to
							// "true" before the next screen starts.
							prefs.edit().putString("notification flag", "")
									.commit();
							prefs.edit().putString("first time logged", "true")
									.commit();

							prefs.edit()
									.putString(
											"first time logged transactions",
											"true").commit();
							prefs.edit()
									.putString("first time logged earnings",
											"true").commit();
							prefs.edit()
									.putString(
											"first time logged recharge history",
											"true").commit();
							prefs.edit()
									.putString(
											"first time logged recharge wallet",
											"true").commit();
							prefs.edit()
									.putString("first time logged operators",
											"true").commit();
							prefs.edit()
									.putString(
											"first time logged installed apps",
											"true").commit();

							prefs.edit()
									.putString("first time logged coupons",
											"true").commit();

							// Only the logged-in path carries this extra, tagging OffersActivity's
							// start as coming from the splash.
							i.putExtra("forRateAppPopup", "splash");

							// Started from the background thread. When the new screen covers this
							// one, onPause finishes the splash.
							startActivity(i);
						} else {

							Intent intent = new Intent(SplashScreenMain.this,
									MainActivity.class);
							prefs.edit().putString("notification flag", "")
									.commit();
							prefs.edit().putString("first time logged", "true")
									.commit();

							prefs.edit()
									.putString(
											"first time logged transactions",
											"true").commit();
							prefs.edit()
									.putString("first time logged earnings",
											"true").commit();
							prefs.edit()
									.putString(
											"first time logged recharge history",
											"true").commit();
							prefs.edit()
									.putString(
											"first time logged recharge wallet",
											"true").commit();
							prefs.edit()
									.putString("first time logged operators",
											"true").commit();
							prefs.edit()
									.putString(
											"first time logged installed apps",
											"true").commit();

							prefs.edit()
									.putString("first time logged coupons",
											"true").commit();
							startActivity(intent);
						}
					} else
						finish();

				}
			}

		};

		isNetworkAvailable();
		// Ends with launchThread started directly or through VersionCheckTask, unless a finish
		// path is taken first.
		checkInstalledApps();

	}

	/* Check for Blackhole App Starts */

	public boolean isSignedByAndroid(String targetPackage) {
		// Compares the target's first signing certificate with that of the "android" platform
		// package. A package that cannot be found counts as not platform-signed.
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(targetPackage,
					PackageManager.GET_SIGNATURES);
			PackageInfo sys = pm.getPackageInfo("android",
					PackageManager.GET_SIGNATURES);
			return (info != null && info.signatures != null && sys.signatures[0]
					.equals(info.signatures[0]));
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Checks build properties in order and returns true at the first match, such as a "generic"
	 * fingerprint, a "goldfish" hardware name or an "sdk" product. Returns false only when every
	 * check fails.
	 */
	public boolean isEmulator() {
		boolean emulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion");
		if (emulator)
			return true;
		emulator |= Build.BRAND.startsWith("generic")
				&& Build.DEVICE.startsWith("generic");
		if (emulator)
			return true;
		emulator |= "google_sdk".equals(Build.PRODUCT);
		if (emulator)
			return true;
		emulator |= "goldfish".equals(Build.HARDWARE);
		if (emulator)
			return true;
		emulator |= "vbox86p".equals(Build.PRODUCT);
		if (emulator)
			return true;

		emulator |= "sdk".equals(Build.PRODUCT);
		if (emulator)
			return true;

		emulator |= "sdk_x86".equals(Build.PRODUCT);
		if (emulator)
			return true;

		// Last check: a kernel version string containing "-android-" is treated as an emulator.
		String sVersion = System.getProperty("os.version");
		if (sVersion != null)
			if (sVersion.contains("-android-"))
				return true;
		return emulator;
	}

	/**
	 * A null name throws instead of returning false. Both preinstalled apps and updated
	 * preinstalled apps count as system. A lookup failure is logged and treated as not system.
	 */
	public boolean isSystemPackage(String packageName) {
		PackageManager pm = getPackageManager();
		if (packageName == null) {
			throw new IllegalArgumentException(
					"Package name can not be null");
		}
		try {
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(packageName, 0);
			if (ai != null
					&& ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
				return true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/* Check for Blackhole App Ends */

	/* Check For Version Starts */

	public class VersionCheckTask extends AsyncTask<String, Void, Void> {

		/**
		 * Filled on the worker thread and read in onPostExecute on the UI thread, which AsyncTask
		 * orders after doInBackground.
		 */
		private SoapObject response;
		private String message;
		private int latestVersionCode;

		@Override
		protected Void doInBackground(String... params) {
			// Uses the context field, so onCreate must have run. The params are not used.
			response = GenieApi.getLatestAppVersion(context);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			// Every outcome except a newer server version starts launchThread, including a null
			// response, a missing result property, an ErrorMessage key or bad JSON. For example,
			// with VersionNo "12" and an installed version of 11, the update dialog shows. With
			// "11", launch proceeds.
			if (response != null
					&& response.getProperty("GetLatestAppVersionResult") != null) {

				message = response.getProperty("GetLatestAppVersionResult").toString();
				if (message != null) {
					JSONObject versionObj;
					try {
						versionObj = new JSONObject(message);
						if (!versionObj.has("ErrorMessage")) {
							latestVersionCode = Integer.valueOf(versionObj
									.getString("VersionNo"));

							if (latestVersionCode > appVersionCode) {
								// If the splash is already finishing, neither the dialog nor
								// launchThread is started, and the activity simply closes.
								if (!((Activity) context).isFinishing())

									showUpdateDialog();
							} else {
								launchThread.start();
							}
						} else
							launchThread.start();
					} catch (JSONException e) {
						e.printStackTrace();
						launchThread.start();
					}

				} else
					launchThread.start();
			} else
				launchThread.start();

			super.onPostExecute(result);
		}
	}

	/**
	 * Cannot be cancelled, and the remind-later button is hidden, so the update button is the only
	 * way out. It opens the store listing for this app's package and finishes the splash.
	 */
	public void showUpdateDialog() {
		final Dialog updateDialog = new Dialog(SplashScreenMain.this, R.style.cust_dialog);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		updateDialog.setContentView(R.layout.dialog_new_version_alert);
		Button btnRemindLater = (Button) updateDialog.findViewById(R.id.btnRemindLater);
		Button btnUpdate = (Button) updateDialog.findViewById(R.id.btnUpdate);

		// While hidden, the remind-later listener below cannot be reached by a tap, so
		// launchThread is not started from this dialog.
		btnRemindLater.setVisibility(View.GONE);
		btnRemindLater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateDialog.dismiss();

				launchThread.start();
			}
		});

		btnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String uriLink = "market://details?id=com.mitazo.app";
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uriLink));
				startActivity(goToMarket);
				// finish runs before the dialog is dismissed. Dismissing still closes the dialog
				// window while the activity shuts down.
				finish();
				updateDialog.dismiss();
			}
		});

		updateDialog.show();

	}

	/* Check For Version Ends */

	/* Upload Existing Apps Starts */

	public class ExistingAppsUploadTask extends AsyncTask<String, Void, Void> {

		/**
		 * Set on the worker thread and checked in onPostExecute. Its content does not change what
		 * the splash does next.
		 */
		private SoapObject response;
		private String message;

		@Override
		protected Void doInBackground(String... params) {

			// params[0] is the device id and params[1] is the comma-joined package list without
			// its trailing comma, as passed from checkInstalledApps.
			response = GenieApi.addExistingUserApps(context, params[0],
					params[1]);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			// The result is read and tested for "SuccessMessage", but neither outcome changes the
			// launch flow.
			if (response != null
					&& response.getProperty("AddExistingUserAppsResult") != null) {

				message = response.getProperty("AddExistingUserAppsResult").toString();
				if (message != null) {
					message.contains("SuccessMessage");
				}
			}

			super.onPostExecute(result);
		}

	}

	/* Upload Existing Apps Ends */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen_main);

		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// finish does not return, so the rest of setup still runs. On an emulator, launchThread
		// later refuses to navigate as well.
		if (isEmulator()) {
			finish();
		}

		analytics = (AnalyticsApplication)getApplication();

		loadAnimationView = (ImageView) findViewById(R.id.ivLoadAnimation);
		// Hidden from the start. The animation loaded below is kept in a field but never started.
		loadAnimationView.setVisibility(View.GONE);

		loadAnimation = AnimationUtils
				.loadAnimation(this, R.anim.splash_screen_load_animation);
		// Loaded from assets before any dialog can appear, because every dialog sets this typeface
		// on its views.
		typeface = Typeface.createFromAsset(getAssets(),
				"AvenirNextLTPro-Regular.otf");
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only the exact stored string "true" skips the acceptance dialog. A missing key reads as
		// "", so a first launch takes the delayed-dialog branch.
		if
		(
			(
					(
							prefs
								.getString("has_user_accepted_permissions","")
								.contentEquals("true")
					)
			)
		)
			initAndLaunch();
		
		else
		{
		
			// First launch waits three seconds before asking for acceptance. Later launches skip
			// the dialog entirely. A splash left (and so finished) by then asks nothing.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing())
						showPermissionDialog();
				}
			}, 3000);
	
		}

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any pause, including the one caused by opening the next screen or the store, ends the
		// splash for good. This is also why a splash left early never shows the delayed dialog.
		finish();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Relies on analytics set in onCreate, which always runs before onStart. Each start
		// records one "Splash Screen" view.
		analytics.trackScreenView(this, "Splash Screen");
	}

}
