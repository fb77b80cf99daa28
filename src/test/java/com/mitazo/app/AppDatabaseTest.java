package com.mitazo.app;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.mitazo.app.database.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables the jobs rest on: offers by status, recharge plans by kind, clicked apps. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

	private AppDatabase db;

	@Before
	public void open() {
		db = new AppDatabase(RuntimeEnvironment.getApplication());
		// The database is opened before every test, because each test's inserts and queries run on
		// it.
		db.open();
	}

	private static int count(Cursor cursor) {
		// The size is read before the cursor is closed, and each count call consumes the cursor it
		// is given.
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void offersAreListedByTheirStatus() {
		// The eighth argument is the status. It is "New", "Pending" and "Completed" for the three
		// rows, so each status query sees one row.
		db.insertApp("101", "logo", "One", "a!b", "20", "com.example.one", "false", "New", "App", "", "");
		db.insertApp("102", "logo", "Two", "a!b", "10", "com.example.two", "false", "Pending", "Survey", "", "");
		db.insertApp("103", "logo", "Three", "a!b", "5", "com.example.three", "false", "Completed", "App", "", "");
		Cursor fresh = db.getNewApps();
		fresh.moveToFirst();
		assertEquals(1, fresh.getCount());
		assertEquals("App", fresh.getString(fresh.getColumnIndex(AppDatabase.appType)));
		fresh.close();
		assertEquals(1, count(db.getPendingApps()));
		// Deleting the pending offers leaves the "New" row, which is still counted afterwards.
		db.deletePendingApps();
		assertEquals(0, count(db.getPendingApps()));
		assertEquals(1, count(db.getNewApps()));
	}

	@Test
	public void rechargePlansGoToTheirKindAndMatchTheCircleInAnyCase() {
		db.insertRechargePlans("[{\"OperatorId\":1,\"CircleId\":2,\"OperatorName\":\"Airtel\",\"Circle\":\"Delhi NCR\","
				+ "\"RechargeType\":\"TopUp\",\"RechargeAmt\":10,\"TalkTime\":7.5,\"Validity\":\"NA\",\"Description\":\"d\",\"IsActive\":true},"
				+ "{\"OperatorId\":1,\"CircleId\":2,\"OperatorName\":\"Airtel\",\"Circle\":\"Delhi NCR\","
				+ "\"RechargeType\":\"Other\",\"RechargeAmt\":49,\"TalkTime\":0,\"Validity\":\"28 days\",\"Description\":\"d\",\"IsActive\":true},"
				+ "{\"OperatorId\":1,\"CircleId\":2,\"OperatorName\":\"Airtel\",\"Circle\":\"Delhi NCR\","
				+ "\"RechargeType\":\"Roaming\",\"RechargeAmt\":99,\"TalkTime\":0,\"Validity\":\"\",\"Description\":\"d\",\"IsActive\":true}]");
		// The circle is given here in upper case, but the row was stored as "Delhi NCR". The
		// amount reads back as the text "10.0".
		Cursor topUp = db.getTopUpPlans("1", "DELHI NCR");
		topUp.moveToFirst();
		assertEquals("10.0", topUp.getString(topUp.getColumnIndex(AppDatabase.rechargeAmountForTopUp)));
		assertEquals(1, topUp.getCount());
		topUp.close();
		// Only the "Other" row counts as a special plan. Since both counts are one, the "Roaming"
		// row falls under neither query.
		assertEquals(1, count(db.getSpecialRechargePlans("1", "delhi ncr")));
		assertEquals(0, count(db.getTopUpPlans("1", "Mumbai")));
		db.deleteRechargePlans("1", "Delhi NCR");
		assertEquals(0, count(db.getTopUpPlans("1", "delhi ncr")));
	}

	@Test
	public void aPlanWithoutItsTalkTimeHoldsBackNoLaterPlans() {
		db.insertRechargePlans("[{\"OperatorId\":1,\"CircleId\":2,\"OperatorName\":\"Airtel\",\"Circle\":\"Delhi NCR\","
				+ "\"RechargeType\":\"TopUp\",\"RechargeAmt\":10,\"TalkTime\":null,\"Validity\":\"NA\",\"Description\":\"d\",\"IsActive\":true}]");
		db.insertRechargePlans("[{\"OperatorId\":2,\"CircleId\":2,\"OperatorName\":\"Vodafone\",\"Circle\":\"Delhi NCR\","
				+ "\"RechargeType\":\"TopUp\",\"RechargeAmt\":20,\"TalkTime\":15,\"Validity\":\"NA\",\"Description\":\"d\",\"IsActive\":true}]");
		db.close();
		// The database is reopened so the counts come from what was stored, not from anything
		// still held by the open connection.
		db.open();
		// The plan with a null TalkTime is not stored, but the plan inserted by the next, separate
		// call still is.
		assertEquals(0, count(db.getTopUpPlans("1", "delhi ncr")));
		assertEquals(1, count(db.getTopUpPlans("2", "delhi ncr")));
	}

	@Test
	public void clickedAppsAreFoundByTheirLowercasedPackage() {
		// The package is stored in mixed case but found by its lowercase form. An unknown package
		// gives "" rather than null.
		db.insertClickedApp("Com.Example.One", "5001", "false", "False");
		assertEquals("5001", db.getClickedAppId("com.example.one"));
		assertEquals("False", db.isClickedAppAlreadyPresent("com.example.one"));
		assertEquals("", db.getClickedAppId("com.example.two"));
		db.deleteClickedApp("com.example.one");
		assertEquals(0, count(db.getClickedApps("com.example.one")));
	}
}
