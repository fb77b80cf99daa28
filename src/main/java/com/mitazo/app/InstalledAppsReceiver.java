/*
 * Reacts to a package broadcast by checking whether the installed package is one the user clicked
 * earlier, recording it in a local broadcast table and, once per package, reporting the install to
 * the web service. onReceive sets a preference flag, scans the clicked-apps rows, then the
 * broadcast rows, and uses the stored installed flag to decide whether this package was handled
 * before. For a package not yet handled it starts AppInstallTask when the network is connected,
 * sends an in-app broadcast and opens the package's launcher activity. AppInstallTask makes the
 * SOAP call off the main thread and, when a result comes back, updates the broadcast row.
 */
package com.mitazo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;

import org.ksoap2.serialization.SoapObject;

public class InstalledAppsReceiver extends BroadcastReceiver{

	private AppDatabase database;
	private PackageManager packageManager;
	private String packageName;
	private Intent launchIntent;
	private Context context;
	private SharedPreferences preferences;
	private ConnectivityManager connectivityManager;
	/**
	 * Stays "" unless a broadcast row exists for the package, so a package with no row counts as
	 * not yet handled.
	 */
	private String alreadyBroadcasted = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
		database = new AppDatabase(this.context);
		packageManager = this.context.getPackageManager();
		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set on every broadcast, even for packages that the rest of this method then ignores.
		preferences.edit().putString("isAnyNewAppInstalled", "yes").commit();

		if(intent != null)
		{
			StringBuilder sb = new StringBuilder();
			Bundle bundle = intent.getExtras();

			for (String key : bundle.keySet()) 
			{
				sb.append(key).append(":").append(bundle.get(key)).append("\n\r");
			}
			
			// For a package URI the scheme-specific part is the bare package name, which is
			// lowercased for most of the database lookups below.
			packageName = intent.getData().getSchemeSpecificPart();
			database.open();
			
			String isClickedApp = "false";
			String isInternalApp = "false";
			String clickedApp_id = "";
			String isAppAlreadyPresent = "false";
			
			Cursor clickedApps = database.getClickedApps(packageName.toLowerCase());
			
			if(clickedApps!=null)
			{ 
				if((clickedApps.getCount() > 0) && (clickedApps.moveToFirst()))
				{
					// Each row overwrites isInternalApp, clickedApp_id and isAppAlreadyPresent, so
					// the last row's values are used, while isClickedApp becomes "true" if any
					// row's package matches ignoring case.
					do
					{
						String clickedAppPackage = clickedApps.getString(clickedApps.getColumnIndex(database.clickedAppsPackageNameByUser));
						isInternalApp = clickedApps.getString(clickedApps.getColumnIndex(database.isAppInternalApp));
						clickedApp_id = clickedApps.getString(clickedApps.getColumnIndex(database.clickedAppsId));
						isAppAlreadyPresent = clickedApps.getString(clickedApps.getColumnIndex(database.isAppAlreadyPresentOnDevice));
						
						if(packageName.toLowerCase().equalsIgnoreCase(clickedAppPackage))
						{
							isClickedApp = "true";
						}
					}while(clickedApps.moveToNext());
				}
			}
			clickedApps.close();
			database.close();
			
			// Packages never clicked in the app stop here: nothing is written to the broadcast
			// table and no report is sent.
			if(isClickedApp.equalsIgnoreCase("true"))
			{
				database.open();
				
				String broadcastAppFromDatabase = "false";
				
				Cursor broadcastedApps = database.getBroadcastAppByPackage(packageName);
				
				if(broadcastedApps!=null)
				{
					if((broadcastedApps.getCount() > 0) && broadcastedApps.moveToFirst())
					{
						do
						{
							String packageInBroadcastedTable = broadcastedApps.getString(broadcastedApps.getColumnIndex(database.appPackageNameFromBroadcastReceiver));
							
							if(packageName.toLowerCase().equalsIgnoreCase(packageInBroadcastedTable))
							{
								broadcastAppFromDatabase = "true";
							}
						}while(broadcastedApps.moveToNext());
					}
				}
				
				broadcastedApps.close();
				
				// An existing row is replaced only when its installed flag is not "true", and the
				// delete-then-insert resets its second flag to "false"; with no row, a new one is
				// inserted with the same values.
				if(broadcastAppFromDatabase.equalsIgnoreCase("true"))
				{
					alreadyBroadcasted = database.getBroadcastInstalledFlag(packageName.toLowerCase());
					
					if(!alreadyBroadcasted.equalsIgnoreCase("true"))
					{
						database.deleteBroadcastApp(packageName.toLowerCase());
						database.insertBroadcastInstalledApp(packageName.toLowerCase(), "true", "false");
					}
				}
				else
				{
					database.insertBroadcastInstalledApp(packageName.toLowerCase(), "true", "false");
				}
				
				database.close();
				
				preferences.edit().putString("checkCaseForInstalledAndBroadcasted", "true").commit();
				
				if(!alreadyBroadcasted.equalsIgnoreCase("true")) // If this package is broadcasted again then don't hit the server.
				{
					// Both branches pass the same arguments: "False" when the app was already on
					// the device, "True" otherwise. An internal flag other than "true" or "false"
					// skips the report, and each report also needs an active, available and
					// connected network.
					if(isInternalApp.equalsIgnoreCase("true"))
					{
						if(isAppAlreadyPresent.equalsIgnoreCase("true"))
						{
							if(connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
							{
								AppInstallTask appInstallTask = new AppInstallTask();
								appInstallTask.execute(new String[]{clickedApp_id,"False"});
							}
						}
						else
						{
							//** Report the app install to the web service.
							if(connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
							{
								AppInstallTask appInstallTask = new AppInstallTask();
								appInstallTask.execute(new String[]{clickedApp_id,"True"});
							}
						}
					}
					else if(isInternalApp.equalsIgnoreCase("false"))
					{
						if(isAppAlreadyPresent.equalsIgnoreCase("true"))
						{
							if(connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
							{
								AppInstallTask appInstallTask = new AppInstallTask();
								appInstallTask.execute(new String[]{clickedApp_id,"False"});
							}
						}
						else
						{
							//** Report the app install to the web service.
							if(connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
							{
								AppInstallTask appInstallTask = new AppInstallTask();
								appInstallTask.execute(new String[]{clickedApp_id,"True"});
							}
						}
					}
					
					// Reached only for a package not yet flagged, so a repeated broadcast neither
					// notifies listeners again nor reopens the app. getLaunchIntentForPackage
					// returns null for a package with no launcher activity, and then nothing is
					// started.
					Intent callIntent = new Intent();
	                callIntent.setAction("com.mitazo.app.broadcastappinstall");
	                this.context.sendBroadcast(callIntent);
					launchIntent = packageManager.getLaunchIntentForPackage(packageName);
					
					if (launchIntent != null)
					{
						this.context.startActivity(launchIntent);
					}
				}
			}
		}
	}

	private class AppInstallTask extends AsyncTask<String, Void, Void>
	{
		private SoapObject response;
		private String resultMessage;

		/**
		 * Takes the clicked app id and a "True"/"False" string; Boolean.valueOf ignores case, so
		 * "True" gives true and "False" gives false.
		 */
		@Override
		protected Void doInBackground(String... inputParams) {
			response = GenieApi.reportAppInstalled(context,Long.valueOf(inputParams[0]),Boolean.valueOf(inputParams[1]));
			return null;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the main thread after the call. When the SOAP response has an AppInstalledResult
		 * property, the broadcast row for the receiver's packageName field is updated with "true";
		 * a null response or a missing property leaves the row unchanged.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if((response!=null) && (response.getProperty("AppInstalledResult") != null))
			{
				resultMessage = response.getProperty("AppInstalledResult").toString();
				database.open();
				database.updateBroadcastInstalledApp(packageName.toLowerCase(), "true");
				database.close();
			}
		}
	}
}
