/*
 * Keeps the app's local data in one SQLite file: offer apps, mobile operators, recharge plans,
 * transactions, apps seen by an install broadcast or clicked by the user, recharge coupons,
 * contests and their details and questions, sales cashback entries and CPS campaigns. An
 * AppDatabase wraps a SchemaHelper, which creates every table the first time the file is opened
 * and drops and recreates them when the version number rises. Insert methods call getDatabase()
 * first, which stores a writable handle in the static database field. Query, update and delete
 * methods use that field as it stands, so one of getDatabase(), open() or an insert has to run
 * before them. Query methods return open Cursors that the caller must close. The single-value
 * lookups read through to the last matching row and close their own cursor.
 */
package com.mitazo.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per Context is enough. Every instance writes to and reads from the same static
 * handle, so opening or closing through one instance affects all of them. Table and column names
 * are public or package-level static strings so that callers can read Cursor columns by the same
 * names that SchemaHelper used to create them.
 */
public class AppDatabase {

	/**
	 *  Database Fields
	 */
	private SchemaHelper openHelper;
	/**
	 * Static, so it is shared across instances. It holds whichever handle getDatabase() or open()
	 * obtained last, and close() closes that handle for every user. It stays null until one of
	 * those methods, or an insert, has run.
	 */
	private static SQLiteDatabase database;

	/**
	 * Database Field Values
	 */
	private static String databaseName = "genie";
	/**
	 * When this number is higher than the one stored in the file, SchemaHelper.onUpgrade drops and
	 * recreates all tables, so every locally stored row is lost. When it is lower,
	 * SQLiteOpenHelper's default downgrade handling throws instead.
	 */
	private static int databaseVersion = 6;

	/**
	 * Table For Apps Info
	 */
	public static String appId = "appId";
	public static String appLogoPath = "appLogoPath";
	public static String appName = "appName";
	public static String appDescription = "appDescription";
	public static String appPoints = "appPoints";
	public static String appUid = "appUID";
	public static String isInternalApp = "isInternalApp";
	public static String appType = "appType";
	/**
	 * The queries and deletes below filter this column against the exact strings "New" and
	 * "Pending". Rows with any other status are stored but never returned by those methods.
	 */
	public static String appStatus = "appStatus";
	public static String appPromocode = "appPromocode";
	public static String appPromoDescription = "appPromoDescription";
	/**
	 * Created and dropped by SchemaHelper. Rows come from insertApp; getNewApps and getPendingApps
	 * read them.
	 */
	static String appsInfoTable = "AppsInfo";

	/**
	 * Table For Earnings History
	 */
	public static String earningsAppName = "earningsAppName";
	public static String earningsAppLogoPath = "earningsAppLogoPath";
	public static String earningsAppInstalledDate = "earningsAppInstalledDate";
	public static String earningsAppPoints = "earningsAppPoints";
	public static String earningsAppStatus = "earningsAppStatus";
	public static String earningsAppDescription = "earningsAppDescription";
	static String earningsHistoryTable = "EarningsHistoryTable";

	/**
	 * Table For RechargeHistory
	 */
	public static String rechargeHistoryDate = "rechargeHistoryDate";
	public static String rechargeHistoryAmount = "rechargeHistoryAmount";
	public static String rechargeHistoryPhoneNumber = "rechargeHistoryPhoneNumber";
	public static String rechargeHistoryStatus = "rechargeHistoryStatus";
	public static String rechargeHistoryNetwork = "rechargeHistoryNetwork";
	static String rechargeHistoryTable = "RechargeHistoryTable";

	/**
	 * Table for Operators
	 */
	public static String operatorsTitle = "operatorsTitle";
	/**
	 * getOperatorCode names this column and OperatorsTable literally in raw SQL rather than
	 * through these fields. Renaming either string here also requires editing that query.
	 */
	public static String operatorsCode = "operatorsCode";
	public static String operatorsLogo = "operatorsLogo";
	public static String operatorType = "operatorType";
	/**
	 * Holds whatever string insertOperator received. getOperatorsByTypeAndPrepaid matches it by
	 * exact equality, so the caller's spelling and case must be the same on insert and on lookup.
	 */
	public static String operatorSupportsPrepaid = "operatorSupportsPrepaid";
	public static String operatorSupportsPostpaid = "operatorSupportsPostpaid";
	static String operatorsTable = "OperatorsTable";

	/**
	 * Table for Top Up Plans
	 */
	public static String operatorIdForTopUp = "OperatorIdForTopUp";
	public static String circleIdForTopUp = "CircleIdForTopUp";
	public static String operatorNameForTopUp = "OperatorNameForTopUp";
	/**
	 * insertRechargePlans stores the circle in lowercase, and every plan lookup or delete
	 * lowercases its circle argument before comparing. As a result, "Delhi" and "DELHI" both find
	 * rows inserted from "Delhi".
	 */
	public static String circleForTopUp = "CircleForTopUp";
	public static String rechargeTypeForTopUp = "RechargeTypeForTopUp";
	public static String rechargeAmountForTopUp = "RechargeAmountForTopUp";
	public static String ttForTopUp = "TTForTopUp";
	public static String validityForTopUp = "ValidityForTopUp";
	public static String descriptionForTopUp = "DescriptionForTopUp";
	public static String isActiveForTopUp = "IsActiveForTopUp";
	/**
	 * Set once per insertRechargePlans call to the device's current day, formatted as two-digit
	 * day, two-digit month and four-digit year separated by slashes. getTopUpDate reads it back.
	 */
	public static String dateForTopUp = "DateForTopUp";
	/**
	 * insertRechargePlans fills this table with a positional INSERT of 11 values. The column order
	 * in onCreate must therefore stay the same as the bind positions 1 to 11 in that method.
	 */
	static String topUpPlansTable = "RechargePlansTopUpTable";

	/**
	 * Table for Special Recharge Plans
	 */
	public static String operatorIdForSpecialRecharge = "OperatorIdForSpecialRecharge";
	public static String circleIdForSpecialRecharge = "CircleIdForSpecialRecharge";
	public static String operatorNameForSpecialRecharge = "OperatorNameForSpecialRecharge";
	public static String circleForSpecialRecharge = "CircleForSpecialRecharge";
	public static String rechargeTypeForSpecialRecharge = "RechargeTypeForSpecialRecharge";
	public static String rechargeAmountForSpecialRecharge = "RechargeAmountForSpecialRecharge";
	public static String ttForSpecialRecharge = "TTForSpecialRecharge";
	public static String validityForSpecialRecharge = "ValidityForSpecialRecharge";
	public static String descriptionForSpecialRecharge = "DescriptionForSpecialRecharge";
	public static String isActiveForSpecialRecharge = "IsActiveForSpecialRecharge";
	public static String dateForSpecialRecharge = "DateForSpecialRecharge";
	/**
	 * Uses the same positional 11-value INSERT as the top-up table. Its columns in onCreate must
	 * keep the same order as the special-recharge bind positions.
	 */
	static String specialRechargePlansTable = "RechargePlansSpecialRechargeTable";

	/**
	 * Table for Installed Apps on Users Device
	 */
	public static String appNameOnUsersDevice = "appNameOnUsersDevice";
	public static String appPackageNameOnUsersDevice = "appPackageNameOnUsersDevice";
	static String installedAppsOnDeviceTable = "ListOfInstalledAppsOnUsersDevice";

	/**
	 * Table for all Transactions or Statement History
	 */
	public static String transactionType = "TransactionType";
	public static String transactionAmount = "TransactionAmount";
	public static String transactionDetailType = "TransactionDetailType";
	public static String transactionDetailName = "TransactionDetailName";
	public static String transactionDate = "TransactionDate";
	public static String transactionBalance = "TransactionBalance";
	public static String transactionImageLogo = "TransactionImageLogo";
	public static String transactionDescription = "TransactionDescription";
	public static String transactionNumber = "TransactionNumber";
	public static String transactionStatus = "TransactionStatus";
	public static String transactionTime = "TransactionTime";
	public static String transactionPromocode = "TransactionPromocode";
	public static String transactionPromoDescription = "TransactionPromoDescription";
	/**
	 * getAllTransactions and getTransactionsByType pass a null column list, so their cursors carry
	 * all 13 columns in the order onCreate declares them.
	 */
	static String allTransactionsTable = "AllTransactionsTable";

	/**
	 * Table for Installed Apps Info From Broadcast Receiver
	 */
	public static String appPackageNameFromBroadcastReceiver = "appPackageNameFromBroadcastReceiver";
	public static String isInstalledAppFromBroadcastPresentInClickedApps = "isInstalledAppFromBroadcastPresentInClickedApps";
	public static String isAppInstalledServiceCalledForInstalledAppBroadcastApp = "isAppInstalledServiceCalledForInstalledAppBroadcastApp";
	/**
	 * Nothing in the schema makes the package column unique, and insertBroadcastInstalledApp does
	 * not check for an existing row. A package can therefore appear more than once. Single-value
	 * lookups return the value from the last row the cursor yields.
	 */
	static String installedAppsBroadcastTable = "InstalledAppsInfoFromBroadcastReceiver";

	/**
	 * Table for Clicked Apps by User
	 */
	public static String clickedAppsPackageNameByUser = "clickedAppsPackageNameByUser";
	public static String clickedAppsId = "clickedAppsId";
	public static String isAppInternalApp = "isAppInternalApp";
	public static String isAppAlreadyPresentOnDevice = "isAppAlreadyPresentOnDevice";
	/**
	 * insertClickedApp lowercases the package name before storing it. Only getClickedApps
	 * lowercases its argument. The other lookups and deleteClickedApp compare the argument exactly
	 * as passed, so callers must pass a lowercase name for those to match.
	 */
	static String clickedAppsTable = "ListOfClickedAppsByUser";

	/**
	 * Table for all Recharge Coupons
	 */
	public static String couponId = "CouponId";
	public static String couponCode = "CouponCode";
	public static String couponTitle = "CouponTitle";
	public static String couponDescription = "CouponDescription";
	public static String couponStore = "CouponStore";
	public static String couponImage = "CouponImage";
	public static String couponType = "CouponType";
	public static String couponAffiliateUrl = "CouponAffiliateUrl";
	/**
	 * getRechargeCoupons returns every row sorted by the store column.
	 */
	static String rechargeCouponsTable = "RechargeCouponsTable";

    /**
     * Table for all App Contests
     */
    public static String uniqueIdName = "uniqueId";
    static String uniqueIdKey = "UniqueID";

    /**
     * Not the row's physical position. insertAppContest stores its uniqueId argument here, and
     * getAppContestsByPosition selects rows by it.
     */
    public static String appContestPosition = "AppContestPosition";
    public static String appContestId = "AppContestID";
    public static String appContestType = "AppContestType";
    public static String appContestTitle = "AppContestTitle";
    public static String appContestLink = "AppContestLink";
    public static String appContestImage = "AppContestImage";
    public static String appContestDetailsImage = "AppContestDetailsImage";
    public static String appContestDescription = "AppContestDescription";
    public static String appContestTerms = "AppContestTerms";
    /**
     * Declared in the contests table, but insertAppContest does not put a value for it, so rows
     * inserted here leave it NULL.
     */
    public static String appContestLimit = "AppContestLimit";
    public static String appContestButtonText = "AppContestButtonText";
    public static String appContestCategory = "AppContestCategory";
    public static String appContestButtonTextColor = "AppContestButtonTextColor";
    public static String appContestIsParticipated = "AppContestIsParticipated";
    public static String appContestEntryId = "AppContestEntryID";
    public static String appContestFreeOrPaid = "AppContestFreeOrPaid";
    public static String appContestFreeOrPaidValue = "AppContestFreeOrPaidValue";
    /**
     * getAppContestsByPosition reads this table, deleteAppContests empties it, and
     * updateAppContestParticipated flips the participation flag in it.
     */
    static String appContestsTable = "AppContestsTable";

    /**
     * Table for Individual App Contest Details
     */
    public static String appContestDetailId = "AppContestDetailID";
    public static String appContestDetailTitle = "AppContestDetailTitle";
    public static String appContestDetailSurveyContent = "AppContestDetailSurveyContent";
    public static String appContestDetailDescription = "AppContestDetailDescription";
    public static String appContestDetailVideoLink = "AppContestDetailVideoLink";
    public static String appContestDetailPhotoText = "AppContestDetailPhotoText";
    public static String appContestDetailPhotoImage = "AppContestDetailPhotoImage";
    public static String appContestDetailCueVideo = "AppContestDetailCueVideo";
    public static String appContestDetailAdditionalDetailOne = "AppContestDetailAdditionalDetailOne";
    public static String appContestDetailAdditionalDetailTwo = "AppContestDetailAdditionalDetailTwo";
    /**
     * Rows come only from insertAppContestDetail and are removed all at once by
     * deleteAppContestDetails.
     */
    static String appContestDetailsTable = "AppContestDetailsByIDTable";

    /**
     * Table to save all App Contests Questions
     */
    public static String appContestQuestionContestId = "AppContestQuestionContestID";
    public static String appContestQuestionId = "AppContestQuestionID";
    public static String appContestQuestionText = "AppContestQuestionText";
    public static String appContestAnswerText = "AppContestAnswerText";
    public static String appContestAnswerOptionOne = "AppContestAnswerOptionOne";
    public static String appContestAnswerOptionTwo = "AppContestAnswerOptionTwo";
    public static String appContestAnswerOptionThree = "AppContestAnswerOptionThree";
    public static String appContestAnswerOptionFour = "AppContestAnswerOptionFour";
    public static String appContestAnswerIsOptional = "AppContestAnswerIsOptional";
    /**
     * Questions are grouped by the contest id column. getAppContestQuestions selects one group,
     * and deleteAppContestQuestions removes all groups.
     */
    static String appContestQuestionsTable = "AppContestQuestionsTable";

    /**
     * Table to save Sales Cashback Details
     */
    public static String salesCashbackStore = "SalesCashbackStore";
    public static String salesCashbackTitle = "SalesCashbackTitle";
    public static String salesCashbackDescription = "SalesCashbackDescription";
    public static String salesCashbackImage = "SalesCashbackImage";
    public static String salesCashbackAffiliateLink = "SalesCashbackAffiliateLink";
    /**
     * Rows are selected and deleted one store at a time, by exact match on the store column.
     */
    static String salesCashbackDetailsTable = "SalesCashbackDetailsTable";

	/**
	 * Table to save CPS Campaign Details
	 */
	public static String cpsCampaignId = "CPSCampaignID";
	public static String cpsCampaignTitle = "CPSCampaignTitle";
	public static String cpsCampaignDescription = "CPSCampaignDescription";
	public static String cpsCampaignConvertsOn = "CPSCampaignConvertsOn";
	public static String cpsCampaignNetwork = "CPSCampaignNetwork";
	public static String cpsCampaignAffiliateUrl = "CPSCampaignAffiliateUrl";
	public static String cpsCampaignPayoutType = "CPSCampaignPayoutType";
	public static String cpsCampaignPayoutValue = "CPSCampaignPayoutValue";
	public static String cpsCampaignPayoutTerms = "CPSCampaignPayoutTerms";
	public static String cpsCampaignExpiryDate = "CPSCampaignExpiryDate";
	public static String cpsCampaignNoteOne = "CPSCampaignNoteOne";
	public static String cpsCampaignNoteTwo = "CPSCampaignNoteTwo";
	public static String cpsCampaignStore = "CPSCampaignStore";
	public static String cpsCampaignImage = "CPSCampaignImage";
	/**
	 * Holds CPS campaigns written by insertCpsCampaign. getCpsCampaigns reads them back with no
	 * filter and no ordering.
	 */
	static String cpsCampaignDetailsTable = "CPSCampaignDetailsTable";

	/**
	 * Only builds the helper. SQLiteOpenHelper does not touch the file until a handle is
	 * requested, so creating or upgrading the schema happens on the first getDatabase() or open().
	 */
	public AppDatabase(Context context) {
		openHelper = new SchemaHelper(context);
	}

	/**
	 * getWritableDatabase() creates or upgrades the file on first use and otherwise returns the
	 * helper's cached open handle. After close() it reopens a fresh one. Unlike open(), this
	 * method lets an SQLiteException from a failed open reach the caller.
	 */
	public SQLiteDatabase getDatabase() {
		database = openHelper.getWritableDatabase();
		return database;
	}

	/**
	 * Arguments are stored as text in the order given. Note that status comes before type in the
	 * parameter list, and each one goes to its own column. SQLiteDatabase.insert reports a failure
	 * by returning -1 rather than throwing, so a failed row is not signalled to the caller.
	 */
	public void insertApp(String appId, String appPath, String name, String appDesc, String points, String appUid, String isInternal, String status, String type, String promocode, String promoDescription) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(AppDatabase.appId, appId);
		values.put(appLogoPath, appPath);
		values.put(appName, name);
		values.put(appDescription, appDesc);
		values.put(appPoints, points);
		values.put(AppDatabase.appUid, appUid);
		values.put(isInternalApp, isInternal);
		values.put(appType, type);
		values.put(appStatus, status);
		values.put(appPromocode, promocode);
		values.put(appPromoDescription, promoDescription);
		database.insert(appsInfoTable, null, values);
	}

	/**
	 * Returns only rows whose status is exactly "New". SQLite's default BINARY comparison makes
	 * this case-sensitive, so "new" does not match. The caller owns the cursor and must close it.
	 */
	public Cursor getNewApps() {
		return database.query(appsInfoTable, new String[]{appId,
						appLogoPath, appName, appDescription, appPoints,
						appUid, isInternalApp, appType, appStatus,
						appPromocode, appPromoDescription}, appStatus + "=?",
				new String[]{"New"}, null, null, null);
	}

	/**
	 * Returns the same eleven columns as getNewApps, for rows whose status is exactly "Pending".
	 * deletePendingApps removes the same set of rows.
	 */
	public Cursor getPendingApps() {
		return database.query(appsInfoTable, new String[]{appId,
						appLogoPath, appName, appDescription, appPoints,
						appUid, isInternalApp, appType, appStatus,
						appPromocode, appPromoDescription}, appStatus + "=?",
				new String[]{"Pending"}, null, null, null);
	}

	/**
	 * A null where clause makes SQLite delete every row in the apps table, whatever the status.
	 */
	public void deleteApps() {
		database.delete(appsInfoTable, null, null);
	}

	/**
	 * Removes only the rows getPendingApps would return. Rows with status "New" or any other value
	 * remain.
	 */
	public void deletePendingApps() {
		database.delete(appsInfoTable, appStatus + "=?",
				new String[]{"Pending"});
	}

	/**
	 * Empties the transactions table entirely. There is no per-type delete here.
	 */
	public void deleteTransactions() {
		database.delete(allTransactionsTable, null, null);
	}

	/**
	 * Deletes every row for that package, including duplicates left by repeated broadcast inserts.
	 * The match is exact and case-sensitive.
	 */
	public void deleteBroadcastApp(String packageName) {
		database.delete(installedAppsBroadcastTable,
				appPackageNameFromBroadcastReceiver + "=?",
				new String[]{packageName});
	}

	/**
	 * Clears both plan tables for one operator and circle, so the same pair can be reloaded with
	 * insertRechargePlans without stacking old rows. For example, ("12", "Delhi") removes rows
	 * whose operator id is "12" and whose stored circle is "delhi". A null argument fails in
	 * toLowerCase before anything is deleted.
	 */
	public void deleteRechargePlans(String operatorId, String circle) {
		database.delete(topUpPlansTable, operatorIdForTopUp + "=? AND " +
				circleForTopUp + "=?", new String[]{operatorId.toLowerCase(),
				circle.toLowerCase()});
		database.delete(specialRechargePlansTable, operatorIdForSpecialRecharge
				+ "=? AND " + circleForSpecialRecharge + "=?",
				new String[]{operatorId.toLowerCase(), circle.toLowerCase()});
	}

	/**
	 * Opens the database first, like every insert, so it can be the first call made on a new
	 * instance. All six values are stored as the strings given.
	 */
	public void insertOperator(String title, String code, String logo, String type, String supportsPrepaid, String supportsPostpaid) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(operatorsTitle, title);
		values.put(operatorsCode, code);
		values.put(operatorsLogo, logo);
		values.put(operatorType, type);
		values.put(operatorSupportsPrepaid, supportsPrepaid);
		values.put(operatorSupportsPostpaid, supportsPostpaid);
		database.insert(operatorsTable, null, values);
	}

	/**
	 * Filters on the type column by exact match and returns all six operator columns. The caller
	 * closes the cursor.
	 */
	public Cursor getOperatorsByType(String operatorTypeName) {
		return database.query(AppDatabase.operatorsTable, new String[]{
						operatorsTitle, operatorsCode, operatorsLogo,
						operatorType, operatorSupportsPrepaid,
						operatorSupportsPostpaid},
				operatorType + "=?", new String[]{operatorTypeName},
				null, null, null);
	}

	/**
	 * Both conditions must hold. For example, ("mobile", "true") returns only rows stored with
	 * exactly those two strings; a row stored with "True" is skipped.
	 */
	public Cursor getOperatorsByTypeAndPrepaid(String operatorTypeName, String prepaidSupply) {
		return database.query(AppDatabase.operatorsTable, new String[]{
						operatorsTitle, operatorsCode, operatorsLogo,
						operatorType, operatorSupportsPrepaid,
						operatorSupportsPostpaid},
				operatorType + "=? AND " + operatorSupportsPrepaid + "=?", new String[]{operatorTypeName, prepaidSupply},
				null, null, null);
	}

	/**
	 * Same shape as the prepaid query, except the second condition tests the postpaid column.
	 */
	public Cursor getOperatorsByTypeAndPostpaid(String operatorTypeName, String postpaidSupply) {
		return database.query(AppDatabase.operatorsTable, new String[]{
						operatorsTitle, operatorsCode, operatorsLogo,
						operatorType, operatorSupportsPrepaid,
						operatorSupportsPostpaid},
				operatorType + "=? AND " + operatorSupportsPostpaid + "=?", new String[]{operatorTypeName, postpaidSupply},
				null, null, null);
	}

	/**
	 * Returns one column for every operator row. With no ORDER BY clause, SQLite leaves the row
	 * order unspecified.
	 */
	public Cursor getOperatorTitles() {
		return database.query(operatorsTable, new String[]{operatorsTitle},
				null, null, null, null, null);
	}

	public void deleteOperators() {
		database.delete(operatorsTable, null, null);
	}

	/**
	 * Thirteen values map one-to-one onto the transaction columns. Amount, balance, date and time
	 * are kept as the caller's strings, so any sorting or arithmetic on them happens outside the
	 * database.
	 */
	public void insertTransaction(String tranType, String tranAmount,
			String tranDetailType, String tranDetailName, String tranDate,
			String tranBalance, String tranImageLogo, String tranDescription,
                                  String tranNumber, String tranStatus, String tranTime, String promocode, String promoDescription) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(transactionType, tranType);
		values.put(transactionAmount, tranAmount);
		values.put(transactionDetailType, tranDetailType);
		values.put(transactionDetailName, tranDetailName);
		values.put(transactionDate, tranDate);
		values.put(transactionBalance, tranBalance);
		values.put(transactionImageLogo, tranImageLogo);
		values.put(transactionDescription, tranDescription);
        values.put(transactionNumber, tranNumber);
        values.put(transactionStatus, tranStatus);
        values.put(transactionTime, tranTime);
        values.put(transactionPromocode, promocode);
        values.put(transactionPromoDescription, promoDescription);
		database.insert(allTransactionsTable, null, values);
	}

	/**
	 * A null column list returns every column. No filter or ordering is applied.
	 */
	public Cursor getAllTransactions() {
		return database.query(allTransactionsTable, null, null, null, null,
				null, null);
	}

	/**
	 * Exact, case-sensitive match on the transaction type string.
	 */
	public Cursor getTransactionsByType(String type) {
		return database.query(allTransactionsTable, null, transactionType
				+ "=?", new String[]{type}, null, null, null);
	}

	/**
	 * Adds a new row on every call, even when the package is already present. Use
	 * updateBroadcastInstalledApp to change the flag on an existing row.
	 */
	public void insertBroadcastInstalledApp(String packageName, String isClickedApp, String isServiceCalled) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(appPackageNameFromBroadcastReceiver, packageName);
		values.put(isInstalledAppFromBroadcastPresentInClickedApps, isClickedApp);
		values.put(isAppInstalledServiceCalledForInstalledAppBroadcastApp, isServiceCalled);
		database.insert(installedAppsBroadcastTable, null, values);
	}

	/**
	 * Returns every column for all rows with that package name. The result can hold more than one
	 * row.
	 */
	public Cursor getBroadcastAppByPackage(String appPackage) {
		return database.query(installedAppsBroadcastTable, null,
				appPackageNameFromBroadcastReceiver + "=?", new String[]{appPackage}, null, null, null);
	}

	/**
	 * Both flag arguments are compared as exact strings against the stored values, for example
	 * "true" and "false".
	 */
	public Cursor getBroadcastAppsByInstalledState(String isClickedApp, String isServiceTrue) {
		return database.query(installedAppsBroadcastTable, null,
				isInstalledAppFromBroadcastPresentInClickedApps + "=? AND " +
						isAppInstalledServiceCalledForInstalledAppBroadcastApp
						+ "=?", new String[]{isClickedApp, isServiceTrue}, null, null, null);
	}

	/**
	 * Returns "false" when no row matches or an exception is caught, because that is the initial
	 * value and it is only overwritten inside the loop.
	 */
	public String getBroadcastInstalledFlag(String appPackage) {
		String isApp = "false";
		try {
			Cursor cursor = database.query(installedAppsBroadcastTable, new String[]{
							isAppInstalledServiceCalledForInstalledAppBroadcastApp},
					appPackageNameFromBroadcastReceiver + "=?",
					new String[]{appPackage}, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Each pass overwrites the result, so with several rows the last one
							// the cursor yields decides the answer. For example, stored values
							// "false" then "true" give "true".
							isApp = cursor.getString(cursor.getColumnIndex(isAppInstalledServiceCalledForInstalledAppBroadcastApp));
						} while (cursor.moveToNext());
					}
				}
			}
			// Any exception in the query or in reading the cursor is caught below, and the value
			// read so far is returned.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isApp;
	}

	/**
	 * Writes the flag on every row with that package name. Putting the package name back in just
	 * rewrites it with the same value. This method does not open the database itself.
	 */
	public void updateBroadcastInstalledApp(String appPackageName,String isAppInstalled) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(appPackageNameFromBroadcastReceiver, appPackageName);
		contentValues.put(isAppInstalledServiceCalledForInstalledAppBroadcastApp, isAppInstalled);
		database.update(installedAppsBroadcastTable, contentValues,
				appPackageNameFromBroadcastReceiver + "=?", new String[]{appPackageName});
	}

	/**
	 * The package name is stored lowercased. A null package name throws before anything is
	 * inserted.
	 */
	public void insertClickedApp(String packageName, String appId, String isInternalApp, String isAlreadyPresentOnDevice) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(clickedAppsPackageNameByUser, packageName.toLowerCase());
		values.put(clickedAppsId, appId);
		values.put(AppDatabase.isAppInternalApp, isInternalApp);
		values.put(isAppAlreadyPresentOnDevice, isAlreadyPresentOnDevice);
		database.insert(clickedAppsTable, null, values);
	}

	/**
	 * Lowercases the argument so it matches what insertClickedApp stored. For example,
	 * "Com.Example.App" finds a row inserted from any casing of that name.
	 */
	public Cursor getClickedApps(String packageName) {
		return database.query(clickedAppsTable, null,
				clickedAppsPackageNameByUser + "=?",
				new String[]{packageName.toLowerCase()}, null, null, null);
	}

	/**
	 * Compares the argument as passed against the lowercased stored name. A mixed-case argument
	 * finds no row, and the method then returns "false".
	 */
	public String isClickedAppInternal(String appPackage) {
		String isApp = "false";
		try {
			Cursor cursor = database.query(clickedAppsTable, new String[]{
							isAppInternalApp}, clickedAppsPackageNameByUser + "=?",
					new String[]{appPackage}, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isApp = cursor.getString(cursor
									.getColumnIndex(isAppInternalApp));
						} while (cursor.moveToNext());
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isApp;
	}

	/**
	 * Exact match on the argument. Since stored names are lowercase, a mixed-case name removes
	 * nothing.
	 */
	public void deleteClickedApp(String packageName) {
		database.delete(clickedAppsTable,
				clickedAppsPackageNameByUser + "=?", new String[]{packageName});
	}

	/**
	 * Same lookup pattern as isClickedAppInternal, reading the already-present flag instead. It
	 * defaults to "false", and the last matching row wins.
	 */
	public String isClickedAppAlreadyPresent(String appPackage) {
		String isApp = "false";
		try {
			Cursor cursor = database.query(clickedAppsTable,
					new String[]{isAppAlreadyPresentOnDevice},
					clickedAppsPackageNameByUser + "=?", new String[]{appPackage},
					null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							isApp = cursor.getString(cursor
									.getColumnIndex(isAppAlreadyPresentOnDevice));
						} while (cursor.moveToNext());
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isApp;
	}

	/**
	 * Returns an empty string when no row matches or an exception is caught. Otherwise it returns
	 * the id from the last matching row.
	 */
	public String getClickedAppId(String appPackage) {
		String id = "";
		try {
			Cursor cursor = database.query(clickedAppsTable, new String[]{
							clickedAppsId}, clickedAppsPackageNameByUser + "=?",
					new String[]{appPackage}, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							id = cursor.getString(cursor
									.getColumnIndex(clickedAppsId));
						} while (cursor.moveToNext());
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Same effect as getDatabase(), except that an open failure is only printed. In that case the
	 * static field keeps its previous value, which is null if nothing opened before.
	 */
	public void open() {
		try {
			database = openHelper.getWritableDatabase();
		} catch (SQLiteException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Parses a JSON array string and routes each element by its RechargeType. A type containing
	 * "TopUp" goes to the top-up table, one containing "Other" goes to the special-recharge table,
	 * and any other element is skipped. Each inserted element commits in its own transaction. For
	 * example,
	 * {"OperatorId":12,"CircleId":5,"Circle":"Delhi","RechargeType":"TopUp","RechargeAmt":10,"TalkTime":7.5,"IsActive":true,...}
	 * is bound as "12", "5", the name, "delhi", "TopUp", "10.0", "7.5", validity, description,
	 * "true" and today's date.
	 */
	public void insertRechargePlans(String details) {
		database = getDatabase();
		SQLiteStatement insertTopUp, insertSpecialRecharge;
		Calendar cal = Calendar.getInstance();
		// SimpleDateFormat uses the device's default time zone and locale, so the stored date is
		// the local calendar day of this call, shared by every row it inserts.
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
		String date = outputFormat.format(cal.getTime());
		// The INSERT lists no column names. Values land in declaration order, so the 11
		// placeholders must line up with the 11 columns onCreate declares for this table.
		String insertTopUpTable = "INSERT INTO " + topUpPlansTable
				+ " VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// Each statement is compiled once and reused for every element of the array. This requires
		// clearing the bindings after each execute.
		insertTopUp = database.compileStatement(insertTopUpTable);
		String insertSpecialRechargeTable = "INSERT INTO "
				+ specialRechargePlansTable + " VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		insertSpecialRecharge = database.compileStatement(insertSpecialRechargeTable);
		try {
			// A malformed string throws here before any row is written. A missing or mistyped key
			// in an element throws from its getter partway through the loop, stopping the
			// remaining elements while leaving rows already committed.
			JSONArray jsonArray = new JSONArray(details);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A case-sensitive substring test. A type containing both "TopUp" and "Other" is
				// routed to the top-up table because this branch is checked first.
				if (jsonObject.getString("RechargeType").contains("TopUp")) {
					database.beginTransaction();
					// getInt turns the JSON number into an int before it is stored as text. For
					// example, 12 becomes "12", which is the form the plan lookups compare
					// against.
					insertTopUp.bindString(1, String.valueOf(jsonObject.getInt("OperatorId")));
					insertTopUp.bindString(2, String.valueOf(jsonObject.getInt("CircleId")));
					insertTopUp.bindString(3, jsonObject.getString("OperatorName"));
					insertTopUp.bindString(4, jsonObject.getString("Circle").toLowerCase());
					insertTopUp.bindString(5, jsonObject.getString("RechargeType"));
					// getDouble always produces a decimal form. An amount of 10 is stored as
					// "10.0", and 7.5 stays "7.5".
					insertTopUp.bindString(6, String.valueOf(jsonObject.getDouble("RechargeAmt")));
					insertTopUp.bindString(7, String.valueOf(jsonObject.getDouble("TalkTime")));
					insertTopUp.bindString(8, jsonObject.getString("Validity"));
					insertTopUp.bindString(9, jsonObject.getString("Description"));
					// The boolean is stored as the text "true" or "false".
					insertTopUp.bindString(10, String.valueOf(jsonObject.getBoolean("IsActive")));
					insertTopUp.bindString(11, date);
					insertTopUp.execute();
					// Drops this element's values so the next element cannot reuse a leftover
					// binding on the same compiled statement.
					insertTopUp.clearBindings();
					// Marking success before endTransaction is what commits this element's row.
					// Ending without it would roll the row back.
					database.setTransactionSuccessful();
					database.endTransaction();
				} else if (jsonObject.getString("RechargeType").contains("Other")) {
					database.beginTransaction();
					// Same 11 bind positions and conversions as the top-up branch, applied to the
					// special-recharge table.
					insertSpecialRecharge.bindString(1, String.valueOf(jsonObject.getInt("OperatorId")));
					insertSpecialRecharge.bindString(2, String.valueOf(jsonObject.getInt("CircleId")));
					insertSpecialRecharge.bindString(3, jsonObject.getString("OperatorName"));
					insertSpecialRecharge.bindString(4, jsonObject.getString("Circle").toLowerCase());
					insertSpecialRecharge.bindString(5, jsonObject.getString("RechargeType"));
					insertSpecialRecharge.bindString(6, String.valueOf(jsonObject.getDouble("RechargeAmt")));
					insertSpecialRecharge.bindString(7, String.valueOf(jsonObject.getDouble("TalkTime")));
					insertSpecialRecharge.bindString(8, jsonObject.getString("Validity"));
					insertSpecialRecharge.bindString(9, jsonObject.getString("Description"));
					insertSpecialRecharge.bindString(10, String.valueOf(jsonObject.getBoolean("IsActive")));
					insertSpecialRecharge.bindString(11, date);
					insertSpecialRecharge.execute();
					insertSpecialRecharge.clearBindings();
					// Commits this element's row on its own, the same way as the top-up branch.
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The element that failed leaves its transaction open; it ends without being marked
			// successful, so that element's row is rolled back.
			if (database.inTransaction()) {
				database.endTransaction();
			}
		}
		// Releases both compiled statements once all elements are processed or parsing stops with
		// a JSONException.
		insertTopUp.close();
		insertSpecialRecharge.close();
	}

	/**
	 * Returns every plan column except the date. Both arguments are lowercased to match the stored
	 * circle. The operator id is digits, so lowercasing leaves it unchanged. A null argument
	 * throws before the query runs.
	 */
	public Cursor getTopUpPlans(String operatorId, String circle) {
		return database.query(topUpPlansTable, new String[]{
				operatorIdForTopUp, circleIdForTopUp, operatorNameForTopUp,
				circleForTopUp, rechargeTypeForTopUp, rechargeAmountForTopUp,
				ttForTopUp, validityForTopUp, descriptionForTopUp,
				isActiveForTopUp}, operatorIdForTopUp + "=? AND " +
				circleForTopUp + "=?", new String[]{operatorId.toLowerCase(),
				circle.toLowerCase()}, null, null, null);
	}

	/**
	 * The parameter order is circle then operator id, the reverse of the other plan methods.
	 * Returns null when no plan is stored for the pair; otherwise it returns the date of the last
	 * row the cursor yields.
	 */
	public String getTopUpDate(String circle, String operatorId) {
		String date = null;
		try {
			Cursor cursor = database.query(topUpPlansTable, new String[]{
							dateForTopUp}, operatorIdForTopUp + "=? AND " +
					circleForTopUp + "=?", new String[]{operatorId.toLowerCase(),
					circle.toLowerCase()}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						date = cursor.getString(cursor.getColumnIndex(dateForTopUp));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Same filter and column set as getTopUpPlans, applied to the special-recharge table. The
	 * caller closes the cursor.
	 */
	public Cursor getSpecialRechargePlans(String operatorId, String circle) {
		return database.query(specialRechargePlansTable, new String[]{
				operatorIdForSpecialRecharge, circleIdForSpecialRecharge,
				operatorNameForSpecialRecharge, circleForSpecialRecharge,
				rechargeTypeForSpecialRecharge, rechargeAmountForSpecialRecharge,
				ttForSpecialRecharge, validityForSpecialRecharge,
				descriptionForSpecialRecharge, isActiveForSpecialRecharge},
				operatorIdForSpecialRecharge + "=? AND " +
						circleForSpecialRecharge + "=?",
				new String[]{operatorId.toLowerCase(), circle.toLowerCase()},
				null, null, null);
	}

	/**
	 * Runs raw SQL with a bound parameter. Returns null when no operator has that exact title, and
	 * the last row's code when several do. String.valueOf turns a null title into the text "null",
	 * which matches only an operator stored under that literal title.
	 */
	public String getOperatorCode(String operatorTitle) {
		String query = "select operatorsCode from OperatorsTable where operatorsTitle = ?";
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(operatorTitle)});
		String code = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						code = cursor.getString(cursor.getColumnIndex(operatorsCode));
					} while (cursor.moveToNext());
				}
			}
		}
		cursor.close();
		return code;
	}

	/**
	 * The uniqueId argument is stored in the position column, which is what
	 * getAppContestsByPosition filters on. The limit column has no parameter here and is left
	 * unset.
	 */
	public void insertAppContest(String uniqueId, String appContestId, String appContestType, String appContestTitle,
								 String appContestLink, String appContestImage, String appContestDetailsImage, String appContestDescription,
								 String appContestTerms, String appContestButtonText,
								 String appContestCategory, String appContestButtonTextColor, String appContestIsParticipated,
								 String appContestEntryId, String appContestFreeOrPaid, String appContestFreeOrPaidValue) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(appContestPosition, uniqueId);
		values.put(AppDatabase.appContestId, appContestId);
		values.put(AppDatabase.appContestType, appContestType);
		values.put(AppDatabase.appContestTitle, appContestTitle);
		values.put(AppDatabase.appContestLink, appContestLink);
		values.put(AppDatabase.appContestImage, appContestImage);
		values.put(AppDatabase.appContestDetailsImage, appContestDetailsImage);
		values.put(AppDatabase.appContestDescription, appContestDescription);
		values.put(AppDatabase.appContestTerms, appContestTerms);
		values.put(AppDatabase.appContestButtonText, appContestButtonText);
		values.put(AppDatabase.appContestCategory, appContestCategory);
		values.put(AppDatabase.appContestButtonTextColor, appContestButtonTextColor);
		values.put(AppDatabase.appContestIsParticipated, appContestIsParticipated);
		values.put(AppDatabase.appContestEntryId, appContestEntryId);
		values.put(AppDatabase.appContestFreeOrPaid, appContestFreeOrPaid);
		values.put(AppDatabase.appContestFreeOrPaidValue, appContestFreeOrPaidValue);
		database.insert(appContestsTable, null, values);
	}

	/**
	 * A null column list returns every column of the contests table for that position value. The
	 * caller closes the cursor.
	 */
	public Cursor getAppContestsByPosition(String uniqueIdValue) {
		String table = appContestsTable;
		String[] columns = null;
		String selection = appContestPosition + "=?";
		String[] selectionArgs = new String[]{uniqueIdValue};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		return database.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	/**
	 * The row is found by matching entryIdValue against the contest id column, not the entry id
	 * column. Every row with that contest id gets the new participation value.
	 */
	public void updateAppContestParticipated(String participatedValue, String entryIdValue) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(AppDatabase.appContestIsParticipated, participatedValue);
		String table = appContestsTable;
		String whereClause = AppDatabase.appContestId + "=?";
		String[] whereArgs = new String[]{entryIdValue};
		database.update(table, contentValues, whereClause, whereArgs);
	}

	/**
	 * Removes all contests at once. The detail and question tables are cleared by their own delete
	 * methods.
	 */
	public void deleteAppContests() {
		database.delete(appContestsTable, null, null);
	}

	/**
	 * Stores ten strings, one per detail column. The detail id argument goes to the detail id
	 * column, which is the first column declared in onCreate.
	 */
	public void insertAppContestDetail(String appContestDetailID, String appContestDetailTitle,
                                       String appContestDetailSurveyContent, String appContestDetailDescription,
                                       String appContestDetailVideoLink, String appContestDetailPhotoText,
                                       String appContestDetailPhotoImage, String appContestDetailCueVideo,
                                       String appContestDetailAdditionalDetailOne, String appContestDetailAdditionalDetailTwo) {
        database = getDatabase();
        ContentValues values = new ContentValues();
        values.put(appContestDetailId, appContestDetailID);
        values.put(AppDatabase.appContestDetailTitle, appContestDetailTitle);
        values.put(AppDatabase.appContestDetailSurveyContent, appContestDetailSurveyContent);
        values.put(AppDatabase.appContestDetailDescription, appContestDetailDescription);
        values.put(AppDatabase.appContestDetailVideoLink, appContestDetailVideoLink);
        values.put(AppDatabase.appContestDetailPhotoText, appContestDetailPhotoText);
        values.put(AppDatabase.appContestDetailPhotoImage, appContestDetailPhotoImage);
        values.put(AppDatabase.appContestDetailCueVideo, appContestDetailCueVideo);
        values.put(AppDatabase.appContestDetailAdditionalDetailOne, appContestDetailAdditionalDetailOne);
        values.put(AppDatabase.appContestDetailAdditionalDetailTwo, appContestDetailAdditionalDetailTwo);
        database.insert(appContestDetailsTable, null, values);
	}

	/**
	 * Empties the contest details table with no filter.
	 */
	public void deleteAppContestDetails() {
        database.delete(appContestDetailsTable, null, null);
	}

	/**
	 * The first argument links each question to its contest. getAppContestQuestions selects
	 * questions by that value.
	 */
	public void insertAppContestQuestion(String appContestQuestionContestId, String appContestQuestionId,
                                         String appContestQuestionText, String appContestAnswerText,
                                         String appContestAnswerOptionOne, String appContestAnswerOptionTwo,
                                         String appContestAnswerOptionThree, String appContestAnswerOptionFour,
                                         String appContestAnswerIsOptional) {
        database = getDatabase();
        ContentValues values = new ContentValues();
        values.put(AppDatabase.appContestQuestionContestId, appContestQuestionContestId);
        values.put(AppDatabase.appContestQuestionId, appContestQuestionId);
        values.put(AppDatabase.appContestQuestionText, appContestQuestionText);
        values.put(AppDatabase.appContestAnswerText, appContestAnswerText);
        values.put(AppDatabase.appContestAnswerOptionOne, appContestAnswerOptionOne);
        values.put(AppDatabase.appContestAnswerOptionTwo, appContestAnswerOptionTwo);
        values.put(AppDatabase.appContestAnswerOptionThree, appContestAnswerOptionThree);
        values.put(AppDatabase.appContestAnswerOptionFour, appContestAnswerOptionFour);
        values.put(AppDatabase.appContestAnswerIsOptional, appContestAnswerIsOptional);
        database.insert(appContestQuestionsTable, null, values);
	}

	/**
	 * Returns every column for the questions whose contest id equals the argument exactly. No
	 * ordering is applied, so question order follows SQLite's scan order.
	 */
	public Cursor getAppContestQuestions(String contestIdValue) {
        String table = appContestQuestionsTable;
        String[] columns = null;
        String selection = appContestQuestionContestId + "=?";
        String[] selectionArgs = new String[]{contestIdValue};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        return database.query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
	}

	/**
	 * Removes questions for every contest, not just one.
	 */
	public void deleteAppContestQuestions() {
        database.delete(appContestQuestionsTable, null, null);
	}

	/**
	 * Appends a cashback row. Existing rows for the same store stay unless deleteSalesCashback is
	 * called for that store first.
	 */
	public void insertSalesCashback(String store, String title, String description,
                                    String image, String affiliateLink) {
        database = getDatabase();
        ContentValues values = new ContentValues();
        values.put(salesCashbackStore, store);
        values.put(salesCashbackTitle, title);
        values.put(salesCashbackDescription, description);
        values.put(salesCashbackImage, image);
        values.put(salesCashbackAffiliateLink, affiliateLink);
        database.insert(salesCashbackDetailsTable, null, values);
	}

	/**
	 * Returns the five cashback columns for one store, matched exactly and case-sensitively.
	 */
	public Cursor getSalesCashbackByStore(String salesCashbackStoreValue) {
        String table = salesCashbackDetailsTable;
        String[] columns = {salesCashbackStore, salesCashbackTitle, salesCashbackDescription,
                salesCashbackImage, salesCashbackAffiliateLink};
        String selection = salesCashbackStore + "=?";
        String[] selectionArgs = new String[]{salesCashbackStoreValue};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        return database.query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
	}

	/**
	 * Deletes only that store's rows. Other stores' cashback entries remain.
	 */
	public void deleteSalesCashback(String cashbackStoreValue) {
		String table = salesCashbackDetailsTable;
        String whereClause = salesCashbackStore + "=?";
        String[] whereArgs = new String[]{cashbackStoreValue};
        database.delete(table, whereClause, whereArgs);
	}

	/**
	 * Stores the eight coupon fields as given. The coupon id is not checked for duplicates.
	 */
	public void insertRechargeCoupon(String couponId, String couponCode, String couponTitle,
                                     String couponDescription, String couponStore, String couponImage,
                                     String couponType, String couponAffiliateUrl) {
        database = getDatabase();
        ContentValues values = new ContentValues();
        values.put(AppDatabase.couponId, couponId);
        values.put(AppDatabase.couponCode, couponCode);
        values.put(AppDatabase.couponTitle, couponTitle);
        values.put(AppDatabase.couponDescription, couponDescription);
        values.put(AppDatabase.couponStore, couponStore);
        values.put(AppDatabase.couponImage, couponImage);
        values.put(AppDatabase.couponType, couponType);
        values.put(AppDatabase.couponAffiliateUrl, couponAffiliateUrl);
        database.insert(rechargeCouponsTable, null, values);
	}

	/**
	 * Sorts by store using SQLite's default BINARY collation. Uppercase letters sort before
	 * lowercase ones, so "Zeta" comes before "alpha".
	 */
	public Cursor getRechargeCoupons() {
        String table = rechargeCouponsTable;
        String[] columns = {couponId, couponCode, couponTitle, couponDescription,
                couponStore, couponImage, couponType, couponAffiliateUrl};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = couponStore;
        return database.query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
	}

	/**
	 * Empties the coupons table with no filter.
	 */
	public void deleteRechargeCoupons() {
        database.delete(rechargeCouponsTable, null, null);
	}

	/**
	 * Stores fourteen campaign fields as text. The expiry date is kept as the caller's string and
	 * is not compared against the current date here.
	 */
	public void insertCpsCampaign(String campaignId, String campaignTitle, String campaignDescription,
                                  String campaignConvertsOn, String campaignNetwork, String campaignAffiliateUrl,
                                  String campaignPayoutType, String campaignPayoutValue, String campaignPayoutTerms,
                                  String campaignExpiryDate, String campaignNoteOne, String campaignNoteTwo,
                                  String campaignStore, String campaignImage) {
		database = getDatabase();
		ContentValues values = new ContentValues();
		values.put(cpsCampaignId, campaignId);
		values.put(cpsCampaignTitle, campaignTitle);
		values.put(cpsCampaignDescription, campaignDescription);
		values.put(cpsCampaignConvertsOn, campaignConvertsOn);
		values.put(cpsCampaignNetwork, campaignNetwork);
		values.put(cpsCampaignAffiliateUrl, campaignAffiliateUrl);
		values.put(cpsCampaignPayoutType, campaignPayoutType);
		values.put(cpsCampaignPayoutValue, campaignPayoutValue);
		values.put(cpsCampaignPayoutTerms, campaignPayoutTerms);
		values.put(cpsCampaignExpiryDate, campaignExpiryDate);
		values.put(cpsCampaignNoteOne, campaignNoteOne);
		values.put(cpsCampaignNoteTwo, campaignNoteTwo);
		values.put(cpsCampaignStore, campaignStore);
		values.put(cpsCampaignImage, campaignImage);
		database.insert(cpsCampaignDetailsTable, null, values);
	}

	/**
	 * Returns all campaigns with the fourteen columns in declaration order. There is no filter or
	 * ordering, so expired entries are included if present.
	 */
	public Cursor getCpsCampaigns() {
		String table = cpsCampaignDetailsTable;
		String[] columns = {cpsCampaignId, cpsCampaignTitle, cpsCampaignDescription,
                cpsCampaignConvertsOn, cpsCampaignNetwork, cpsCampaignAffiliateUrl,
                cpsCampaignPayoutType, cpsCampaignPayoutValue, cpsCampaignPayoutTerms,
                cpsCampaignExpiryDate, cpsCampaignNoteOne, cpsCampaignNoteTwo,
                cpsCampaignStore, cpsCampaignImage};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		return database.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	/**
	 * Empties the CPS campaign table with no filter.
	 */
	public void deleteCpsCampaigns() {
		database.delete(cpsCampaignDetailsTable, null, null);
	}

	/**
	 * Closes the shared static handle, which affects every AppDatabase instance. A later
	 * getDatabase(), open() or insert obtains a new handle, while query methods called before that
	 * use the closed one.
	 */
	public void close() {
		database.close();
	}

	/**
	 * Static nested helper. It reads the outer class's static table and column names, so the
	 * schema it builds and the queries above always refer to the same strings.
	 */
	static class SchemaHelper extends SQLiteOpenHelper {

		public SchemaHelper(Context context) {
			// Opens the file named by databaseName in the app's databases directory. The null
			// factory gives default cursors, and databaseVersion decides whether onCreate or
			// onUpgrade runs.
			super(context, databaseName, null, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			String createAppTable = "create table " + appsInfoTable
                    + "("
                    + appId + "," + appLogoPath
                    + "," + appName + ","
                    + appDescription + "," + appPoints + ","
                    + appUid + "," + isInternalApp
                    + "," + appType + "," + appStatus
                    + "," + appPromocode + ","
                    + appPromoDescription + ");";
			database.execSQL(createAppTable);
			String createEarningsTable = "create table " + earningsHistoryTable
                    + "("
                    + earningsAppName + ","
                    + earningsAppLogoPath + ","
                    + earningsAppInstalledDate + ","
                    + earningsAppPoints + "," + earningsAppStatus
                    + "," + earningsAppDescription + ");";
			database.execSQL(createEarningsTable);
			String createRechargeTable = "create table " + rechargeHistoryTable
                    + "("
                    + rechargeHistoryDate + ","
                    + rechargeHistoryAmount
                    + "," + rechargeHistoryPhoneNumber
                    + "," + rechargeHistoryStatus
                    + "," + rechargeHistoryNetwork + ");";
			database.execSQL(createRechargeTable);
			String createOperatorsTable = "create table " + operatorsTable + "("
                    + operatorsTitle + ","
                    + operatorsCode + "," + operatorsLogo + ","
                    + operatorType + "," + operatorSupportsPrepaid + ","
                    + operatorSupportsPostpaid + ");";
			database.execSQL(createOperatorsTable);
			// The column order here defines the positional INSERT used by insertRechargePlans.
			// Reordering, adding or removing a column breaks that statement's bind positions.
			String createTopUpPlansTable = "create table " + topUpPlansTable
					+ "(" + operatorIdForTopUp + ","
					+ circleIdForTopUp + ","
					+ operatorNameForTopUp + ","
					+ circleForTopUp + ","
					+ rechargeTypeForTopUp + ","
					+ rechargeAmountForTopUp + ","
					+ ttForTopUp + ","
					+ validityForTopUp + ","
					+ descriptionForTopUp + ","
					+ isActiveForTopUp + ","
					+ dateForTopUp + ");";
			database.execSQL(createTopUpPlansTable);
			// Must keep the same 11-column order as the top-up table, because insertRechargePlans
			// binds both tables identically.
			String createSpecialRechargePlansTable = "create table "
					+ specialRechargePlansTable + "("
					+ operatorIdForSpecialRecharge + ","
					+ circleIdForSpecialRecharge + ","
					+ operatorNameForSpecialRecharge + ","
					+ circleForSpecialRecharge + ","
					+ rechargeTypeForSpecialRecharge + ","
					+ rechargeAmountForSpecialRecharge + ","
					+ ttForSpecialRecharge + ","
					+ validityForSpecialRecharge + ","
					+ descriptionForSpecialRecharge + ","
					+ isActiveForSpecialRecharge + ","
					+ dateForSpecialRecharge + ");";
			database.execSQL(createSpecialRechargePlansTable);
			String createAppsListOnDevice = "create table "
					+ installedAppsOnDeviceTable + "(" + appNameOnUsersDevice
					+ "," + appPackageNameOnUsersDevice + ");";
			database.execSQL(createAppsListOnDevice);
			// Thirteen columns, in the order insertTransaction fills them and the order the
			// transaction cursors return them.
			String createTransactionTable = "create table "
					+ allTransactionsTable + "(" + transactionType + ","
					+ transactionAmount + "," + transactionDetailType + ","
					+ transactionDetailName + "," + transactionDate + ","
					+ transactionBalance + "," + transactionImageLogo + ","
					+ transactionDescription + "," + transactionNumber + ","
					+ transactionStatus + ","
					+ transactionTime + ","
                                        + transactionPromocode + ","
                                        + transactionPromoDescription + ");";
			database.execSQL(createTransactionTable);
			String createBroadcastTable = "create table "
					+ installedAppsBroadcastTable + "("
					+ appPackageNameFromBroadcastReceiver + ","
					+ isInstalledAppFromBroadcastPresentInClickedApps + ","
					+ isAppInstalledServiceCalledForInstalledAppBroadcastApp
					+ ");";
			database.execSQL(createBroadcastTable);
			String createClickedAppsTable = "create table "
					+ clickedAppsTable + "("
					+ clickedAppsPackageNameByUser + "," + clickedAppsId + ","
					+ isAppInternalApp + ","
					+ isAppAlreadyPresentOnDevice + ");";
			database.execSQL(createClickedAppsTable);
			String createRechargeCouponsTable = "create table "
					+ rechargeCouponsTable + "("
					+ couponId + "," + couponCode + ","
					+ couponTitle + "," + couponDescription + ","
					+ couponStore + "," + couponImage + ","
					+ couponType + "," + couponAffiliateUrl + ");";
			database.execSQL(createRechargeCouponsTable);
			// Includes the limit column, which insertAppContest leaves unset.
			String createAppContestsTable = "create table "
					+ appContestsTable + "("
					+ appContestPosition + ","
					+ appContestId + ","
					+ appContestType + ","
					+ appContestTitle + ","
					+ appContestLink + ","
					+ appContestImage + ","
					+ appContestDetailsImage + ","
					+ appContestDescription + ","
					+ appContestTerms + ","
					+ appContestLimit + ","
					+ appContestButtonText + ","
					+ appContestCategory + ","
					+ appContestButtonTextColor + ","
					+ appContestIsParticipated + ","
					+ appContestEntryId + ","
					+ appContestFreeOrPaid + ","
					+ appContestFreeOrPaidValue + ");";
			database.execSQL(createAppContestsTable);
			String createAppContestDetailsTable = "create table "
					+ appContestDetailsTable + "("
					+ appContestDetailId + ","
					+ appContestDetailTitle + ","
					+ appContestDetailSurveyContent + ","
					+ appContestDetailDescription + ","
					+ appContestDetailVideoLink + ","
					+ appContestDetailPhotoText + ","
					+ appContestDetailPhotoImage + ","
					+ appContestDetailCueVideo + ","
					+ appContestDetailAdditionalDetailOne + ","
					+ appContestDetailAdditionalDetailTwo + ");";
			database.execSQL(createAppContestDetailsTable);
			String createAppContestQuestionsTable = "create table "
					+ appContestQuestionsTable + "("
					+ appContestQuestionContestId + ","
					+ appContestQuestionId + ","
					+ appContestQuestionText + ","
					+ appContestAnswerText + ","
					+ appContestAnswerOptionOne + ","
					+ appContestAnswerOptionTwo + ","
					+ appContestAnswerOptionThree + ","
					+ appContestAnswerOptionFour + ","
					+ appContestAnswerIsOptional + ");";
			database.execSQL(createAppContestQuestionsTable);
			String createSalesCashbackTable = "create table "
					+ salesCashbackDetailsTable + "("
					+ salesCashbackStore + ","
					+ salesCashbackTitle + ","
					+ salesCashbackDescription + ","
					+ salesCashbackImage + ","
					+ salesCashbackAffiliateLink + ");";
			database.execSQL(createSalesCashbackTable);
			String createCpsCampaignsTable = "create table "
					+ cpsCampaignDetailsTable + "("
					+ cpsCampaignId + ","
					+ cpsCampaignTitle + ","
					+ cpsCampaignDescription + ","
					+ cpsCampaignConvertsOn + ","
					+ cpsCampaignNetwork + ","
					+ cpsCampaignAffiliateUrl + ","
					+ cpsCampaignPayoutType + ","
					+ cpsCampaignPayoutValue + ","
					+ cpsCampaignPayoutTerms + ","
					+ cpsCampaignExpiryDate + ","
					+ cpsCampaignNoteOne + ","
					+ cpsCampaignNoteTwo + ","
					+ cpsCampaignStore + ","
					+ cpsCampaignImage + ");";
			database.execSQL(createCpsCampaignsTable);
		}

		/**
		 * Ignores both version numbers and rebuilds from scratch, so any upgrade discards all
		 * local rows. Because onCreate uses plain "create table", any table added there must also
		 * be dropped here, or the rebuild fails with a table-already-exists error.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			database.execSQL("DROP TABLE IF EXISTS " + appsInfoTable);
			database.execSQL("DROP TABLE IF EXISTS " + earningsHistoryTable);
			database.execSQL("DROP TABLE IF EXISTS " + rechargeHistoryTable);
			database.execSQL("DROP TABLE IF EXISTS " + operatorsTable);
			database.execSQL("DROP TABLE IF EXISTS " + topUpPlansTable);
			database.execSQL("DROP TABLE IF EXISTS " + specialRechargePlansTable);
			database.execSQL("DROP TABLE IF EXISTS " + installedAppsOnDeviceTable);
			database.execSQL("DROP TABLE IF EXISTS " + allTransactionsTable);
			database.execSQL("DROP TABLE IF EXISTS " + installedAppsBroadcastTable);
			database.execSQL("DROP TABLE IF EXISTS " + clickedAppsTable);
			database.execSQL("DROP TABLE IF EXISTS " + rechargeCouponsTable);
			database.execSQL("DROP TABLE IF EXISTS " + appContestsTable);
			database.execSQL("DROP TABLE IF EXISTS " + appContestDetailsTable);
			database.execSQL("DROP TABLE IF EXISTS " + appContestQuestionsTable);
			database.execSQL("DROP TABLE IF EXISTS " + salesCashbackDetailsTable);
			database.execSQL("DROP TABLE IF EXISTS " + cpsCampaignDetailsTable);
			// Recreates the full schema on the now-empty file. It runs inside the helper's upgrade
			// transaction, so a failure leaves the previous version in place.
			onCreate(database);
		}

	}
}
