/*
 * Lets a user pay a DTH recharge from the app wallet. The user picks an operator in the Operators
 * activity, then enters a customer id and an amount. The proceed button checks these against the
 * stored wallet balance. Before any request it scans installed packages for listed spoofing or
 * root-hiding tools, checks connectivity and asks once for name, age and gender. RechargeTask then
 * calls the recharge service off the main thread, shows a success, failure or under-review dialog,
 * and chains SyncAccountTask to reload the account values. The balance is shared through
 * SharedPreferences and through static TextViews of this and other screens, which both tasks
 * write. A missing or malformed server reply ends in logoutToMain, which clears the session and
 * returns to MainActivity.
 */
package com.mitazo.app.dth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.CurrentOffersFragment;
import com.mitazo.app.MainActivity;
import com.mitazo.app.OffersActivity;
import com.mitazo.app.Operators;
import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.help.RequestHelpFragment;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field used by the listeners and tasks is filled in onCreateView, so none of them may run
 * before that method has built the view.
 */
public class DthRechargeFragment extends Fragment {
    /**
     * Default shared preferences: they supply the stored session values, wallet balance and
     * user-details flag, and receive every write; SyncAccountTask reassigns this field to the same
     * default instance.
     */
    private SharedPreferences prefs;
    /**
     * Session credentials read once in onCreateView; in this class they are only forwarded as the
     * GetAppsByDevice arguments of SyncAccountTask after a recharge attempt.
     */
    private String enteredEmail, enteredMobile, enteredPin;
    private Context context;
    /**
     * Static, so every instance of this fragment shares it; it is set to an empty string in
     * onCreateView and passed unchanged as the operator-code argument of the recharge request.
     */
    private static String sessionOperatorCode;
    /**
     * Static like the operator code; set to an empty string in onCreateView and again after every
     * success or failure reset, and sent as the circle-code argument of the recharge request.
     */
    private static String sessionCircleCode;
    /**
     * Stored wallet balance as text; an empty string means no value is stored and is treated as 0
     * both on screen and in the proceed check; it is reloaded after a recharge succeeds and after
     * an account sync.
     */
    private String walletPoints;
    /**
     * Dialogs are kept as fields so the anonymous click listeners created with them can dismiss
     * the same instance; each is rebuilt each time it is needed.
     */
    private Dialog validationDialog, noInternetDialog, successDialog, failureDialog, underReviewDialog,
            userInfoDialog, insufficientBalanceDialog;
    /**
     * Chosen operator's numeric code; 0 means none is chosen, and proceed refuses to send a
     * request while it is 0; every reset after a recharge sets it back to 0.
     */
    private int selectedOperatorId = 0;
    private ConnectivityManager connectivityManager;
    /**
     * Device identifier sent with both the recharge request and the account sync.
     */
    private String deviceId;
    AnalyticsApplication analyticsApp;
    private Typeface rupeeFont;
    private InputMethodManager inputMethodManager;
    private AppDatabase localDataHelper;

    private TextView availableCreditView, changeOperatorView,
            rupeesView, selectedDTHView, selectedOperatorView, browsePlansView;

    private EditText amountInput, customerIdInput;
    private Button proceedButton;
    private LinearLayout browsePlansLayout;
    private ImageView checkOperatorIcon;
    private Typeface regularFont, boldFont;
    private Calendar calendar;

    /**
     * Public and static so that other screens, and this fragment's tasks, can write the balance
     * into this label; it points at the view of the most recently created instance.
     */
    public static TextView availableCreditValueView_static;

    //Prevents Spoofing / Fake IMEI

    private String hasSpoofingApp(Context context) {
        // Lists installed applications with their metadata and returns the text "true" as soon as
        // one user-installed package matches the list below, otherwise "false"; the proceed
        // listener logs the user out on "true", and the scan runs on the main thread on every
        // press that reaches it.
        String isSpoofingApp = "false";

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++) {
            // Packages signed with the platform key or flagged as system apps are skipped, so only
            // apps the user installed are compared against the list.
            if (!isPlatformSigned(context, packages.get(i).packageName) && !isSystemApp(context, packages.get(i).packageName)) {
                // Each name is lowercased before comparison; besides the exact names, the two
                // substring tests at the end match any package whose name contains "imeichanger"
                // or "imeieditor".
                if (packages.get(i).packageName.toLowerCase().contains("com.vivek.imeichangerpro") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.phoneinfo.changer") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.phoneinfo.changerpro") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.liamw.root.androididchanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.vivek.imeichanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.magic.imeichanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.cryptotel.chamelephon") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gojolo.realimeichanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("org.vndnguyen.imeianalyze") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.makeinfo.imeichanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.VTechno.androididchanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.greatcallie.bbimeigen") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.makeinfo.androididchanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.pro.imeichanger") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.imeichanger.refined") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.Syr_developers.IMEI_Checker") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.Syr_developers.imei") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.greatcallie.bbimeigenerator") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.imeichanger.refined") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.pro.imeichangerprofessional") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("de.robv.android.xposed.installer") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.device.emulator") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.felixheller.sharedprefseditor.pro") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.felixheller.sharedprefseditor") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.apkeditor") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.apkeditor.pro") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.appdm") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devadvance.rootcloak") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.chainfire.supersu") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.chainfire.supersu.pro") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.donkeyguard") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devicefaker.free") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devicefaker.plus") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.amphoras.hidemyroot") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.amphoras.hidemyrootadfree") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.troy1103.hideyourroot") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("hoakhuyen.hunghien.rootandroid") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("org.freeandroidtools.root_checker") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.softdx.rootedhide") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devadvance.rootcloakplus") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.formyhm.hideroot") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("de.pinpong.simplyunroot") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.softdx.rootedhide") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("mobi.infolife.appbackup") ||
                        packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.idea.backup.smscontactspro") ||
                        packages.get(i).packageName.toLowerCase().contains("imeichanger") ||
                        packages.get(i).packageName.toLowerCase().contains("imeieditor")) {
                    // The first match is enough, so the loop stops there instead of scanning the
                    // rest of the list.
                    isSpoofingApp = "true";
                    break;
                }
            }
        }
        // The result stays a string, and the caller compares it with equalsIgnoreCase against
        // "true".
        if (isSpoofingApp.contains("true")) {
            return "true";
        } else {
            return "false";
        }
    }

    private boolean isNetworkAvailable() {
        // Reports a connection only when an active network exists and is both available and
        // connected; getActiveNetworkInfo returns null when there is no active network, which
        // gives false here.
        if ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager
                .getActiveNetworkInfo().isAvailable()) && (connectivityManager
                .getActiveNetworkInfo().isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    //Network connection dialog

    private void showNoInternetDialog() {
        // A new dialog is built on every call; its only button dismisses it, and the recharge is
        // not retried automatically, so the user must press proceed again.
        noInternetDialog = new Dialog(getActivity(), R.style.cust_dialog);
        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
        TextView title = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
        title.setTypeface(regularFont);
        TextView body = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
        body.setTypeface(regularFont);
        Button ok = (Button) noInternetDialog.findViewById(R.id.bOk2);
        ok.setTypeface(regularFont);
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
            }
        });
        noInternetDialog.show();
    }

    //Alert Dialog for User Related Data

    protected void showUserInfoDialog() {
        // Asks for name, age and gender before the first recharge; proceed opens it while the
        // stored "user_details_updated" flag does not contain "true". Touches outside the dialog
        // do not close it, so it closes only through a successful save or the back key.
        userInfoDialog = new Dialog(context, R.style.cust_dialog);
        userInfoDialog.setContentView(R.layout.dialog_user_personal_info);
        userInfoDialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserInfoTitle);
        TextView name = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserName);
        TextView age = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserAge);
        TextView gender = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserGender);
        title.setTypeface(regularFont);
        name.setTypeface(regularFont);
        age.setTypeface(regularFont);
        gender.setTypeface(regularFont);
        final EditText userName = (EditText) userInfoDialog.findViewById(R.id.etUserName);
        final EditText userAge = (EditText) userInfoDialog.findViewById(R.id.etUserAge);
        RadioGroup userGender = (RadioGroup) userInfoDialog.findViewById(R.id.rgUserGender);
        final RadioButton male = (RadioButton) userInfoDialog.findViewById(R.id.rbUserGenderMale);
        final RadioButton female = (RadioButton) userInfoDialog.findViewById(R.id.rbUserGenderFemale);
        male.setTypeface(regularFont);
        female.setTypeface(regularFont);
        // The checked gender label turns blue and the other goes back to black, so the current
        // choice stays visible.
        userGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbUserGenderMale) {
                    male.setTextColor(Color.parseColor("#07b8f0"));
                    female.setTextColor(Color.BLACK);
                } else if (checkedId == R.id.rbUserGenderFemale) {
                    female.setTextColor(Color.parseColor("#07b8f0"));
                    male.setTextColor(Color.BLACK);
                }
            }
        });
        Button bUpdateUserDetails = (Button) userInfoDialog.findViewById(R.id.bSaveUserDetails);
        bUpdateUserDetails.setTypeface(regularFont);

        bUpdateUserDetails.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save needs a non-blank trimmed name, a non-blank trimmed age and one checked
                // gender; the age is stored as typed text without any numeric check.
                if ((userName.getText().toString().trim().length() != 0) && (userAge.getText().toString().trim().length() != 0) &&
                        (male.isChecked() || female.isChecked())) {
                    // Each value is committed on its own; setting "user_details_updated" to "true"
                    // is what lets the next proceed press go on to the request, as no recharge
                    // starts from here.
                    prefs.edit().putString("user_name", userName.getText().toString().trim()).commit();
                    prefs.edit().putString("user_age", userAge.getText().toString().trim()).commit();
                    prefs.edit().putString("user_details_updated", "true").commit();
                    if (male.isChecked()) {
                        prefs.edit().putString("user_gender", "Male").commit();
                    } else {
                        prefs.edit().putString("user_gender", "Female").commit();
                    }
                    Toast.makeText(context, "Thank you! Please proceed with your recharge!", Toast.LENGTH_SHORT).show();
                    userInfoDialog.dismiss();
                } else {
                    // Every failed save is mapped to one of the seven combinations of missing
                    // name, age and gender, and only the labels of the missing fields turn red
                    // with a hint. For example, a name of spaces, age "25" and male checked fails
                    // the trim test for the name alone, so only the name label changes.
                    if ((userName.getText().toString().trim().length() == 0) && (userAge.getText().toString().trim().length() != 0) &&
                            (male.isChecked() || female.isChecked())) {
                        name.setText("Name can not be empty:");
                        name.setTextColor(Color.parseColor("#ed1c24"));
                    } else if ((userAge.getText().toString().trim().length() == 0) && (userName.getText().toString().trim().length() != 0) &&
                            (male.isChecked() || female.isChecked())) {
                        age.setText("Age can not be empty:");
                        age.setTextColor(Color.parseColor("#ed1c24"));
                    } else if ((userAge.getText().toString().trim().length() != 0) && (userName.getText().toString().trim().length() != 0) &&
                            (!male.isChecked() && !female.isChecked())) {
                        gender.setText("Please choose your gender:");
                        gender.setTextColor(Color.parseColor("#ed1c24"));
                    } else if ((userAge.getText().toString().trim().length() == 0) && (userName.getText().toString().trim().length() == 0) &&
                            (male.isChecked() || female.isChecked())) {
                        age.setText("Age can not be empty:");
                        age.setTextColor(Color.parseColor("#ed1c24"));
                        name.setText("Name can not be empty:");
                        name.setTextColor(Color.parseColor("#ed1c24"));
                    } else if ((userAge.getText().toString().trim().length() != 0) && (userName.getText().toString().trim().length() == 0) &&
                            (!male.isChecked() && !female.isChecked())) {
                        name.setText("Name can not be empty:");
                        name.setTextColor(Color.parseColor("#ed1c24"));
                        gender.setText("Please choose your gender:");
                        gender.setTextColor(Color.parseColor("#ed1c24"));
                    } else if ((userAge.getText().toString().trim().length() == 0) && (userName.getText().toString().trim().length() != 0) &&
                            (!male.isChecked() && !female.isChecked())) {
                        age.setText("Age can not be empty:");
                        age.setTextColor(Color.parseColor("#ed1c24"));
                        gender.setText("Please choose your gender:");
                        gender.setTextColor(Color.parseColor("#ed1c24"));
                    } else {
                        gender.setText("Please choose your gender:");
                        name.setText("Please enter your name:");
                        age.setText("Please enter your age:");
                        gender.setTextColor(Color.parseColor("#ed1c24"));
                        name.setTextColor(Color.parseColor("#ed1c24"));
                        age.setTextColor(Color.parseColor("#ed1c24"));
                    }
                }
            }
        });
        userInfoDialog.show();
    }

    //Prevents Spoofing

    public boolean isPlatformSigned(Context context, String appPackageName) {
        // Compares the first signing certificate of the given package with the first certificate
        // of the "android" system package; a match means the package was signed with the platform
        // key, and hasSpoofingApp skips such packages.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo app = null;
        PackageInfo sys = null;
        boolean sigMatch = false;
        try {
            app = packageManager.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
            sys = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if (app != null && app.signatures != null) {
                // Only the first entry of each signature array is compared, so any further
                // certificates do not take part in the result.
                sigMatch = sys.signatures[0].equals(app.signatures[0]);
                return sigMatch;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A package name that cannot be found, or a package without signatures, gives false.
        return false;
    }

    //For logging out the user
    protected void logoutToMain() {
        // Instance shortcut that passes this fragment's activity to the static logout routine.
        logoutToMain(getActivity());
    }

    // Stores the account part of a GetAppsByDevice reply; the caller commits. Also used by
    // MobileRechargeFragment, TransferToPaytmFragment and ActiveOffersFragment.
    public static void saveAccount(SharedPreferences.Editor editor, JSONObject account) throws JSONException {
        // JSONObject.getString throws JSONException when a key is missing; because the caller
        // commits only after this returns normally, a reply missing any of these keys leaves the
        // stored account unchanged.
        editor.putString("userId", account.getString("UserId"));
        editor.putString("walletPoints", account.getString("WalletPoints"));
        editor.putString("totalEarned", account.getString("TotalEarned"));
        editor.putString("totalRecharge", account.getString("TotalRecharge"));
        editor.putString("referralLinkFromBackEnd", account.getString("ReferralLink"));
        editor.putString("referralAmount", account.getString("ReferralIncome"));
        editor.putString("cfgReferralBonus", account.getString("CfgReferralBonus"));
    }

    // The session reset and return to MainActivity, also used by MobileRechargeFragment.
    static void logoutToMain(Activity activity) {
        // Clears the stored session in one commit, then sets the "first time logged" flags that
        // other screens read, then opens MainActivity and finishes the current activity. After
        // this call the activity reports isFinishing, which RechargeTask checks before starting
        // the account sync.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("entered_email", "");
        editor.putString("entered_mobile", "");
        editor.putString("entered_pin", "");
        editor.putString("demoActivityInfo", "");
        editor.putString("demoActivityInfoForOffers", "");
        editor.putString("demoActivityInfoForEarningsHistory", "");
        editor.putString("walletPoints", "");
        editor.putString("userLoggedInStatus", "");
        editor.putString("firstrun", "");
        editor.putString("rateAppShow", "");
        editor.putInt("rateAppCount", 0);
        editor.putString("referralAmount", "");
        editor.putString("referralLinkFromBackEnd", "");
        editor.putString("totalEarned", "");
        editor.putString("totalRecharge", "");
        // The referral bonus is reset to "0", not to an empty string like the other keys.
        editor.putString("cfgReferralBonus", "0");
        editor.putString("userId", "");
        editor.putString("appOrSurveyWhenButtonPressed", "");
        editor.commit();

        //For checking whether the user first time logged in or not

        prefs.edit().putString("first time logged", "true").commit();
        // Each flag is written in its own commit, after the session keys above have already been
        // cleared.
        prefs.edit().putString("first time logged earnings", "true").commit();
        prefs.edit().putString("first time logged recharge history", "true").commit();
        prefs.edit().putString("first time logged recharge wallet", "true").commit();
        prefs.edit().putString("first time logged operators", "true").commit();
        prefs.edit().putString("first time logged installed apps", "true").commit();
        prefs.edit().putString("first time logged transactions", "true").commit();
        prefs.edit().putString("first time logged coupons", "true").commit();

        prefs.edit().putString("AddUserAppContestEntriesCalled", "").commit();

        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come to the front
        // with the activities above it removed, instead of stacking a new copy.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing here closes the screen that hosts this fragment, so it does not stay behind
        // MainActivity.
        activity.finish();
    }

    //Prevents Spoofing

    public boolean isSystemApp(Context context, String packageName) {
        // Returns true when the package carries FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, so a
        // preinstalled app that was later updated still counts as a system app; a null name throws
        // IllegalArgumentException before any lookup.
        PackageManager packageManager = context.getPackageManager();
        if (packageName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null && (applicationInfo.flags &
                    (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed prints the stack trace and gives false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Request code 1 is the one used by all three operator pickers in onCreateView; only an OK
     * result is used, and its extras carry the operator code and name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String operatorCode = data.getStringExtra("operatorCode");
                String operatorName = data.getStringExtra("operatorName");
                if (operatorName.length() != 0 || operatorCode != "") {

                    // Integer.valueOf throws NumberFormatException unless the code is a decimal
                    // integer string; the parsed value becomes the operator id that proceed checks
                    // and sends.
                    selectedOperatorId = Integer.valueOf(operatorCode);
                    selectedOperatorView.setText(operatorName);
                    // The chosen name goes into both the operator label and the browse-plans
                    // label, and the operator label turns black instead of its gray placeholder
                    // color.
                    selectedDTHView.setText(operatorName);
                    selectedOperatorView.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Inflates the layout, loads the stored session and balance, sets fonts, and wires the
     * operator pickers and the proceed button; every field used later by the listeners and tasks
     * is filled here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the returned view becomes this fragment's
        // content.
        View v = View.inflate(getActivity(), R.layout.fragment_dth, null);

        context = getActivity();

        //Google Analytics
        analyticsApp = (AnalyticsApplication) getActivity().getApplication();
        // A screen-view hit is sent every time the view is created, so returning to this screen
        // sends it again.
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Android-DTH Recharge Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Initialise Database
        localDataHelper = new AppDatabase(context);
        // Getting Fonts used in the App

        regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        rupeeFont = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The session values below are read once; the balance is read again after a successful
        // recharge and after an account sync.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        enteredEmail = prefs.getString("entered_email", "");
        enteredMobile = prefs.getString("entered_mobile", "");
        enteredPin = prefs.getString("entered_pin", "");
        walletPoints = prefs.getString("walletPoints", "");
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The device id held by SplashScreenMain is used first; when it is empty, the copy stored
        // in preferences is used instead.
        deviceId = SplashScreenMain.deviceId;
        if (deviceId.length() == 0) {
            deviceId = prefs.getString("deviceId", "");
        }
        // Getting View elements

        availableCreditView = (TextView) v.findViewById(R.id.tvAvailableCreditFromDTHRechargeFragment);
        availableCreditValueView_static = (TextView) v.findViewById(R.id.tvAvailableCreditValueFromDTHRechargeFragment);
        browsePlansView = (TextView) v.findViewById(R.id.tvBrowsePlansForDTHFromDTHRechargeFragment);
        changeOperatorView = (TextView) v.findViewById(R.id.tvChangeOperatorForDTHFromDTHRechargeFragment);
        rupeesView = (TextView) v.findViewById(R.id.tvRupeesFromDTHRechargeFragment);
        selectedDTHView = (TextView) v.findViewById(R.id.tvSelectedDTHForBrowsingPlansFromDTHRechargeFragment);
        selectedOperatorView = (TextView) v.findViewById(R.id.tvSelectedOperatorForDTHFromDTHRechargeFragment);
        amountInput = (EditText) v.findViewById(R.id.etAmountForDTHFromDTHRechargeFragment);
        customerIdInput = (EditText) v.findViewById(R.id.etCustomerIdForDTHFromDTHRechargeFragment);
        proceedButton = (Button) v.findViewById(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
        browsePlansLayout = (LinearLayout) v.findViewById(R.id.llBrowsePlansForDTHFromDTHRechargeFragment);
        checkOperatorIcon = (ImageView) v.findViewById(R.id.ivCheckOperatorForDTHFromDTHRechargeFragment);

        //set fonts
        availableCreditView.setTypeface(boldFont);
        availableCreditValueView_static.setTypeface(boldFont);
        browsePlansView.setTypeface(regularFont);
        changeOperatorView.setTypeface(regularFont);
        rupeesView.setTypeface(rupeeFont);
        selectedDTHView.setTypeface(regularFont);
        selectedOperatorView.setTypeface(regularFont);
        amountInput.setTypeface(regularFont);
        customerIdInput.setTypeface(regularFont);
        proceedButton.setTypeface(regularFont);

        rupeesView.setText(context.getResources().getString(R.string.rs_icon));
        // An empty stored balance is shown as "0", which matches how the proceed check treats it.
        if (walletPoints.length() != 0 && !walletPoints.equals("")) {
            availableCreditValueView_static.setText(walletPoints);
        } else {
            availableCreditValueView_static.setText("0");
        }
        // Both session codes are cleared each time the view is created, and the browse-plans row
        // stays invisible, keeping its place in the layout.
        sessionOperatorCode = "";
        sessionCircleCode = "";
        browsePlansLayout.setVisibility(View.INVISIBLE);

        // setting listeners for the Operator Changing elements (TextView and ImageView)

        checkOperatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three operator controls starts Operators with type "DTH" and request
                // code 1, so their results all arrive in onActivityResult; the slide-up animation
                // replaces the default transition.
                Intent operatorIntent = new Intent(context, Operators.class);
                operatorIntent.putExtra("operatorType", "DTH");
                startActivityForResult(operatorIntent, 1);
                ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
            }
        });

        // Same picker launch as the icon, so the change-operator text leads to the same result
        // handling.
        changeOperatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent operatorIntent = new Intent(context, Operators.class);
                operatorIntent.putExtra("operatorType", "DTH");
                startActivityForResult(operatorIntent, 1);
                ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
            }
        });

        // Tapping the selected operator name also reopens the picker, with the same extras and
        // request code.
        selectedOperatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent operatorIntent = new Intent(context, Operators.class);
                operatorIntent.putExtra("operatorType", "DTH");
                startActivityForResult(operatorIntent, 1);
                ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
            }
        });

        //Listener for Recharge via proceed button

        proceedButton.setOnClickListener(new View.OnClickListener() {
            // Proceed first looks for empty fields or a missing operator and shows one validation
            // dialog for the first problem found. With everything filled it compares the amount to
            // the balance, then runs the spoofing scan, the network check and the user-details
            // check, and starts RechargeTask only when all of them pass.
            @Override
            public void onClick(View v) {

                // An empty stored balance (no sync yet) counts as 0, as it is shown.
                Double walPoints = Double.parseDouble(walletPoints.length() != 0 ? walletPoints : "0");
                // The customer id, operator label and amount are read as typed, without trimming.
                String cId = customerIdInput.getText().toString();
                String operName = selectedOperatorView.getText().toString();
                String amount = amountInput.getText().toString();

                // This branch runs when any of the three texts is empty or no operator is chosen;
                // it only shows a dialog and never starts a request.
                if ((operName.length() == 0 || operName.equals("")) || (cId.length() == 0 || cId.equals(""))
                        || amount.length() == 0 || amount.equals("") || selectedOperatorId == 0) {

                    // The tests on the customer id and the amount are true for any value, so this
                    // dialog is chosen whenever no operator is chosen, whatever else was typed.
                    if (selectedOperatorId == 0 && ((cId.length() != 0) || (cId.length() == 0)) &&
                            (amount.length() != 0 || amount.length() == 0)) {
                        validationDialog = new Dialog(context, R.style.cust_dialog);
                        validationDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                        TextView title = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                        title.setTypeface(regularFont);
                        TextView body = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetails);
                        body.setTypeface(regularFont);
                        body.setText("Please select a valid operator.");
                        Button ok = (Button) validationDialog.findViewById(R.id.bOk);
                        ok.setTypeface(regularFont);
                        ok.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                validationDialog.dismiss();
                            }
                        });
                    } else if ((cId.length() == 0) && (selectedOperatorId == 0 || selectedOperatorId != 0) &&
                            (amount.length() != 0 || amount.length() == 0)) {
                        // Reached with an operator chosen and an empty customer id; OK moves focus
                        // to the customer id field.
                        validationDialog = new Dialog(context, R.style.cust_dialog);
                        validationDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                        TextView title = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                        title.setTypeface(regularFont);
                        TextView body = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetails);
                        body.setTypeface(regularFont);
                        body.setText("Please enter a valid customer Id.");
                        Button ok = (Button) validationDialog.findViewById(R.id.bOk);
                        ok.setTypeface(regularFont);
                        ok.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                validationDialog.dismiss();
                                customerIdInput.requestFocus();
                            }
                        });
                    } else if ((amount.length() == 0 || amount.equals("0") || amount.startsWith("0") || walPoints < Double.parseDouble(amount)) &&
                            (cId.length() != 0) && (selectedOperatorId == 0 || selectedOperatorId != 0)) {
                        // Reached with an operator and a customer id but a bad amount: empty, "0",
                        // starting with a zero (such as "050"), or above the balance. Because of
                        // the short-circuit order, the amount is parsed only when it is not empty.
                        // OK moves focus to the amount field.
                        validationDialog = new Dialog(context, R.style.cust_dialog);
                        validationDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                        TextView title = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                        title.setTypeface(regularFont);
                        TextView body = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetails);
                        body.setTypeface(regularFont);
                        body.setText("Please enter a valid amount to recharge.");
                        Button ok = (Button) validationDialog.findViewById(R.id.bOk);
                        ok.setTypeface(regularFont);
                        ok.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                validationDialog.dismiss();
                                amountInput.requestFocus();
                            }
                        });
                    } else {
                        // Reached when the operator, customer id and amount all pass the tests
                        // above, which leaves an empty operator label; no message is set, so the
                        // layout's own body text is shown.
                        validationDialog = new Dialog(context, R.style.cust_dialog);
                        validationDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                        TextView title = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                        title.setTypeface(regularFont);
                        TextView body = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetails);
                        body.setTypeface(regularFont);
                        Button ok = (Button) validationDialog.findViewById(R.id.bOk);
                        ok.setTypeface(regularFont);
                        ok.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                validationDialog.dismiss();
                            }
                        });
                    }
                    // One show call serves whichever of the four dialogs was built above.
                    validationDialog.show();

                } else {
                    // With all fields present, the amount must not exceed the balance and the
                    // balance must be non-zero. For example, balance "150" with amount "100"
                    // passes, while amount "200", or any amount with a balance of 0, opens the
                    // insufficient-balance dialog.
                    if (walPoints >= Double.parseDouble(amount) && walPoints.doubleValue() != 0.0) {
                        // A matching package logs the user out at once, with no dialog and no
                        // request.
                        if (hasSpoofingApp(context).equalsIgnoreCase("true")) {
                            logoutToMain();
                        } else {
                            if (isNetworkAvailable()) {
                                if (prefs.getString("user_details_updated", "").contains("true")) {
                                    // Call Recharge Service here
                                    new RechargeTask().execute(deviceId, String.valueOf(selectedOperatorId),
                                            amount, sessionOperatorCode, sessionCircleCode, cId);
                                    // These flags are written for other screens to read; this
                                    // class never reads them itself.
                                    prefs.edit().putString("recharge button pressed", "true").commit();
                                    prefs.edit().putString("recharge button pressed transactions", "true").commit();
                                    prefs.edit().putString("recharge button pressed offers", "true").commit();
                                } else {
                                    // Missing user details stop the request here; after saving
                                    // them the user has to press proceed again.
                                    showUserInfoDialog();
                                }
                            } else {
                                showNoInternetDialog();
                            }
                        }
                    } else {
                        // Shown when the amount exceeds the balance or the balance is zero; OK
                        // moves focus back to the amount field.
                        insufficientBalanceDialog = new Dialog(context, R.style.cust_dialog);
                        insufficientBalanceDialog.setContentView(R.layout.dialog_insufficient_balance);

                        TextView title = (TextView) insufficientBalanceDialog.findViewById(R.id.tvInsufficientBalanceTitle);
                        title.setTypeface(regularFont);
                        TextView body = (TextView) insufficientBalanceDialog.findViewById(R.id.tvInsufficientBalance);
                        body.setTypeface(regularFont);
                        Button ok = (Button) insufficientBalanceDialog.findViewById(R.id.bOkInsufficientBalance);
                        ok.setTypeface(regularFont);
                        ok.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                insufficientBalanceDialog.dismiss();
                                amountInput.requestFocus();
                            }
                        });
                        insufficientBalanceDialog.show();
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden only when the activity has a focused view, whose window token is
        // used, and one of the two inputs has focus.
        View view = ((Activity) context).getCurrentFocus();
        if (view != null && (customerIdInput.isFocused() || amountInput.isFocused())) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Inner class for fetching recharge result

    private class RechargeTask extends AsyncTask<String, Void, Void> {
        /**
         * Sends one recharge request in the background. onPreExecute shows a modal progress
         * dialog, doInBackground calls the service, and onPostExecute chooses the outcome dialog,
         * updates the balance and starts the account sync.
         */
        private SoapObject rechargeResponse;
        private String rechargeJson;
        private ProgressDialog progressDialog;

        /**
         * Arguments come in the order passed by the proceed listener: device id, operator id,
         * amount, operator code, circle code, customer id. The id is parsed as an int and the
         * amount as a double, and the reply is kept in a field for onPostExecute.
         */
        @Override
        protected Void doInBackground(String... params) {
            rechargeResponse = GenieApi.doRecharge(context, params[0], Integer.parseInt(params[1]),
                    Double.parseDouble(params[2]), params[3], params[4], params[5]);
            return null;
        }

        /**
         * Runs on the main thread. A missing reply, an unparseable reply or a reply with neither a
         * success nor an error key logs the user out. In every case the progress dialog is
         * dismissed last, and the sync starts only if the activity is still open.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null reply or a reply without the DoRechargeResult property is treated like a lost
            // session, and the user is logged out.
            if (rechargeResponse == null || rechargeResponse.getProperty("DoRechargeResult") == null) {
                logoutToMain();
            } else {
                rechargeJson = rechargeResponse.getProperty("DoRechargeResult").toString();
                try {
                    JSONObject rechargeJsonObj = new JSONObject(rechargeJson);

                    // Only the presence of the "SuccessMessage" key is checked; its value is not
                    // read.
                    if (rechargeJsonObj.has("SuccessMessage")) {
                        //Recharge Successful dialog
                        successDialog = new Dialog(context, R.style.cust_dialog);
                        successDialog.setContentView(R.layout.dialog_recharge_successful);
                        TextView title = (TextView) successDialog.findViewById(R.id.tvRechargeSuccessfulTitle);
                        title.setTypeface(regularFont);
                        title.setText("Recharge Successful!!");
                        // The date shown in the success text comes from the device clock at the
                        // moment the reply arrives.
                        calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int day = calendar.get(Calendar.DATE);
                        int month = calendar.get(Calendar.MONTH);
                        // Calendar months count from zero, so both arms add one: index 0 becomes 1
                        // and index 11 becomes 12.
                        month = (month == 11 ? 12 : month + 1);
                        // Day, month and year are joined with slashes and no padding, so day 5
                        // with month index 2 gives "5/3/" followed by the year.
                        String rechargeDate = String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);

                        TextView body = (TextView) successDialog.findViewById(R.id.tvRechargeSuccessful);
                        // The message reads the amount and customer id from the inputs before the
                        // reset further down clears them, so it must stay above that reset.
                        body.setText("Rs. " + amountInput.getText().toString() + " was added to " +
                                customerIdInput.getText().toString() + " number on " + rechargeDate);
                        body.setTypeface(regularFont);
                        Button rate = (Button) successDialog.findViewById(R.id.bRateTheApp);
                        Button recharge = (Button) successDialog.findViewById(R.id.bRechargeAgain);
                        rate.setTypeface(regularFont);
                        recharge.setTypeface(regularFont);

                        rate.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rate resets the form like the other outcomes, then opens the
                                // app's store listing through an ACTION_VIEW intent.
                                successDialog.dismiss();
                                customerIdInput.setText("");
                                amountInput.setText("");
                                selectedOperatorView.setText("Select Operator");
                                selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                                selectedOperatorId = 0;
                                checkOperatorIcon.setVisibility(View.VISIBLE);
                                changeOperatorView.setVisibility(View.GONE);
                                browsePlansLayout.setVisibility(View.GONE);
                                amountInput.setText("");
                                sessionCircleCode = "";
                                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en"));
                                context.startActivity(rate);
                            }
                        });
                        recharge.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Recharge again resets the form and puts focus in the customer id
                                // field for the next entry.
                                successDialog.dismiss();
                                customerIdInput.setText("");
                                amountInput.setText("");
                                selectedOperatorView.setText("Select Operator");
                                selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                                selectedOperatorId = 0;
                                checkOperatorIcon.setVisibility(View.VISIBLE);
                                changeOperatorView.setVisibility(View.GONE);
                                customerIdInput.requestFocus();
                                browsePlansLayout.setVisibility(View.GONE);
                                amountInput.setText("");
                                sessionCircleCode = "";
                            }
                        });

                        // The dialog is shown first; the balance update and the form reset below
                        // run while it is open.
                        successDialog.show();

                        //Update the wallet points
                        Double updatedBalance = Double.parseDouble(availableCreditValueView_static.getText().toString()) -
                                Double.parseDouble(amountInput.getText().toString());
                        // The new balance, computed just above from the displayed balance minus
                        // the amount before the inputs are cleared, is stored and shown. For
                        // example, 150 shown and 100 entered give 50.0, stored as "50.0" by
                        // String.valueOf.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("walletPoints", String.valueOf(updatedBalance));
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // already hold the new value, so the read on the next line returns it.
                        editor.apply();
                        walletPoints = prefs.getString("walletPoints", "");
                        availableCreditValueView_static.setText(String.valueOf(updatedBalance));
                        // These static labels belong to other screens and must already be set by
                        // those screens, or the call throws NullPointerException.
                        MobileRechargeFragment.availableCreditValueView_static.setText(String.valueOf(updatedBalance));
                        TransferToPaytmFragment.availableCreditValue.setText(String.valueOf(updatedBalance));
                        OffersActivity.creditValueText.setText(String.valueOf(updatedBalance));
                        // Clears the form, returns the operator label to its gray placeholder and
                        // operator id 0, and shows the picker icon again, whether or not the
                        // dialog's buttons are used.
                        customerIdInput.setText("");
                        amountInput.setText("");
                        selectedOperatorView.setText("Select Operator");
                        selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                        selectedOperatorId = 0;
                        checkOperatorIcon.setVisibility(View.VISIBLE);
                        changeOperatorView.setVisibility(View.GONE);
                        customerIdInput.requestFocus();
                        browsePlansLayout.setVisibility(View.GONE);
                        amountInput.setText("");
                        sessionCircleCode = "";
                    } else if (rechargeJsonObj.has("ErrorMessage")) {
                        // Only an exact match of the suspension text selects the under-review
                        // dialog; any other error message goes to the failure dialog below.
                        if (rechargeJsonObj.get("ErrorMessage").toString().contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@mail.example for any queries.")) {
                            underReviewDialog = new Dialog(context, R.style.cust_dialog);
                            // Outside touches do not close this dialog, so its button, which logs
                            // the user out, is the way out apart from the back key.
                            underReviewDialog.setCanceledOnTouchOutside(false);
                            underReviewDialog.setContentView(R.layout.dialog_some_error);
                            TextView title = (TextView) underReviewDialog.findViewById(R.id.tvSomeErrorTitle);
                            title.setText("Under Review!");
                            title.setTypeface(regularFont);
                            TextView body = (TextView) underReviewDialog.findViewById(R.id.tvSomeError);
                            body.setText("Your account is under review. Please send a mail to help@mail.example to know further.");
                            body.setTypeface(regularFont);
                            Button tryLater = (Button) underReviewDialog.findViewById(R.id.bTryLater);
                            tryLater.setTypeface(regularFont);

                            tryLater.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Logout starts MainActivity and finishes the activity before
                                    // the dialog is dismissed.
                                    logoutToMain();
                                    underReviewDialog.dismiss();
                                }
                            });
                            underReviewDialog.show();
                        } else {
                            //Recharge failure dialog
                            failureDialog = new Dialog(context, R.style.cust_dialog);
                            failureDialog.setContentView(R.layout.dialog_recharge_failed);
                            TextView title = (TextView) failureDialog.findViewById(R.id.tvRechargeFailedTitle);
                            title.setTypeface(regularFont);
                            title.setText("Recharge Failed!!");
                            TextView body = (TextView) failureDialog.findViewById(R.id.tvRechargeFailed);
                            body.setTypeface(regularFont);
                            // The server's error text is appended as it arrives, without any
                            // change.
                            body.setText("Your attempt to recharge failed due to " + rechargeJsonObj.getString("ErrorMessage"));
                            Button tryAgain = (Button) failureDialog.findViewById(R.id.bTryAgainRecharge);
                            Button goToOffers = (Button) failureDialog.findViewById(R.id.bGoToOffersAndEarnMore);
                            Button contactSupport = (Button) failureDialog.findViewById(R.id.bContactGenieForHelp);
                            tryAgain.setTypeface(regularFont);
                            goToOffers.setTypeface(regularFont);
                            contactSupport.setTypeface(regularFont);

                            tryAgain.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Try again resets the form like the success path, then
                                    // focuses the customer id field and asks for the soft
                                    // keyboard.
                                    customerIdInput.setText("");
                                    amountInput.setText("");
                                    selectedOperatorView.setText("Select Operator");
                                    selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                                    selectedOperatorId = 0;
                                    checkOperatorIcon.setVisibility(View.VISIBLE);
                                    changeOperatorView.setVisibility(View.GONE);
                                    browsePlansLayout.setVisibility(View.GONE);
                                    amountInput.setText("");
                                    sessionCircleCode = "";
                                    failureDialog.dismiss();
                                    customerIdInput.requestFocus();
                                    inputMethodManager.showSoftInput(customerIdInput, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            // Hidden, so the offers button is not shown; its listener resets the
                            // form and replaces the main content with CurrentOffersFragment on the
                            // back stack.
                            goToOffers.setVisibility(View.GONE);
                            goToOffers.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    customerIdInput.setText("");
                                    amountInput.setText("");
                                    selectedOperatorView.setText("Select Operator");
                                    selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                                    selectedOperatorId = 0;
                                    browsePlansLayout.setVisibility(View.GONE);
                                    amountInput.setText("");
                                    sessionCircleCode = "";
                                    checkOperatorIcon.setVisibility(View.VISIBLE);
                                    changeOperatorView.setVisibility(View.GONE);
                                    failureDialog.dismiss();
                                    Fragment fragment = new CurrentOffersFragment();
                                    FragmentTransaction fragmentTransaction = getActivity()
                                            .getSupportFragmentManager().beginTransaction();
                                    Bundle args = new Bundle();
                                    args.putString("name", "Acme Rewards");
                                    fragment.setArguments(args);
                                    fragmentTransaction.replace(R.id.main_content, fragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                    // The stored position value goes to the preferences for the
                                    // host screen to read; it is not read in this class.
                                    prefs.edit().putInt("fragment position", 0).commit();
                                }
                            });
                            // Hidden as well; its listener resets the form and opens
                            // RequestHelpFragment in the main content on the back stack.
                            contactSupport.setVisibility(View.GONE);
                            contactSupport.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customerIdInput.setText("");
                                    amountInput.setText("");
                                    selectedOperatorView.setText("Select Operator");
                                    selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                                    selectedOperatorId = 0;
                                    browsePlansLayout.setVisibility(View.GONE);
                                    amountInput.setText("");
                                    sessionCircleCode = "";
                                    checkOperatorIcon.setVisibility(View.VISIBLE);
                                    changeOperatorView.setVisibility(View.GONE);
                                    failureDialog.dismiss();
                                    Fragment fragment = new RequestHelpFragment();
                                    FragmentTransaction fragmentTransaction = getActivity()
                                            .getSupportFragmentManager().beginTransaction();
                                    Bundle args = new Bundle();
                                    args.putString("name", "Request Help");
                                    fragment.setArguments(args);
                                    fragmentTransaction.replace(R.id.main_content, fragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                    prefs.edit().putInt("fragment position", 5).commit();
                                }
                            });
                            failureDialog.show();

                        }
                    } else {
                        // A reply with neither key is not a known outcome, so the session is
                        // ended.
                        logoutToMain();
                    }

                } catch (JSONException je) {
                    // A reply that is not valid JSON also ends the session, after its stack trace
                    // is printed.
                    je.printStackTrace();
                    logoutToMain();
                }
            }
            // Dismissed on every path, including the logout paths, since each one above returns
            // here.
            progressDialog.dismiss();
            //Refresh the account details from the server after the recharge attempt, unless a
            //logout above has already closed the screen
            if (!((Activity) context).isFinishing()) {
                // Arguments are email, mobile, PIN and device id, in the order SyncAccountTask
                // passes them to the account service.
                new SyncAccountTask().execute(enteredEmail, enteredMobile, enteredPin, deviceId);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The modal progress dialog appears before the background call starts and blocks input
            // until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", "Please wait..");
        }
    }

    // Fetches the account details and updates the stored wallet values
    private class SyncAccountTask extends AsyncTask<String, Void, Void> {
        /**
         * Reloads the account after a recharge attempt and pushes the server balance into
         * preferences and into the four balance labels; it shows no progress dialog, so it runs
         * with no visible sign until it finishes.
         */
        private SoapObject response;
        private String responseJson;

        @Override
        protected Void doInBackground(String... params) {
            // Arguments, in order: email, mobile, PIN and device id, as supplied by RechargeTask.
            response = GenieApi.getAppsByDevice(context, params[0],
                    params[1], params[2], params[3]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null reply or a missing GetAppsByDeviceResult property logs the user out.
            if (response == null || response.getProperty("GetAppsByDeviceResult") == null) {
                logoutToMain();
            } else {
                responseJson = response.getProperty("GetAppsByDeviceResult").toString();
                try {
                    JSONObject account = new JSONObject(responseJson);
                    // A reply without "ErrorMessage" counts as success; saveAccount copies its
                    // fields, and commit writes them synchronously before the balance is read
                    // back.
                    if (!account.has("ErrorMessage")) {

                        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        saveAccount(editor, account);
                        editor.commit();

                        // The server value replaces the one computed locally after a success; for
                        // example, a local "50.0" becomes whatever WalletPoints holds, such as
                        // "50". The other screens' static labels must already be set.
                        walletPoints = prefs.getString("walletPoints", "");
                        OffersActivity.creditValueText.setText(walletPoints);
                        availableCreditValueView_static.setText(walletPoints);
                        MobileRechargeFragment.availableCreditValueView_static.setText(walletPoints);
                        TransferToPaytmFragment.availableCreditValue.setText(walletPoints);

                    } else if (account.has("ErrorMessage")) {
                        // Whether or not the message is the suspension text, any reply with an
                        // error message ends in the logout below.
                        if (account.get("ErrorMessage").toString().contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to info@mail.example for any queries.")) {
                        }
                        logoutToMain();
                    } else {
                        logoutToMain();
                    }
                } catch (JSONException je) {
                    // A reply that is not valid JSON, or that lacks any key saveAccount reads,
                    // logs the user out without committing anything.
                    logoutToMain();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Nothing is prepared before the call, so the sync runs silently in the background.
            super.onPreExecute();
        }
    }
}
