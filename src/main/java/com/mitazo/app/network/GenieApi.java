/*
 * Builds and sends one SOAP 1.1 request per backend operation and hands back the reply body for
 * the caller to read. Every public method only names the remote operation and lists its parameters
 * as alternating name and value arguments, all funnelled into call. That method creates a fresh
 * request and envelope each time, reads the endpoint from the Context's string resources and posts
 * synchronously, so no state is shared between calls. Callers must check for null, because every
 * failure is logged and turned into a null result rather than thrown.
 */
package com.mitazo.app.network;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import android.content.Context;
import android.util.Log;

import com.mitazo.app.R;

/**
 * Client of the backend's SOAP service (R.string.service_url): one static method per operation, each returning
 * the reply SoapObject, whose "&lt;Operation&gt;Result" property is the JSON text, or null on any failure.
 */
public class GenieApi {

	private static final String NAMESPACE = "http://tempuri.org/";

	public static SoapObject getAppsByDevice(Context context, String email, String mobile, String pin, String deviceId) {
		return call(context, "GetAppsByDevice", "email", email, "mobile", mobile, "pin", pin, "deviceId", deviceId);
	}

	public static SoapObject resendPin(Context context, String email, String mobile) {
		return call(context, "ResendPin", "email", email, "mobile", mobile);
	}

	public static SoapObject updateMobile(Context context, String email, String mobile) {
		return call(context, "UpdateMobile", "email", email, "mobile", mobile);
	}

	public static SoapObject transferToPaytm(Context context, String deviceId, double amount, String mobile) {
		// The remote operation name differs from the method name here, as it also does for
		// reportAppInstalled and getAppContest; the string literal is what the service sees.
		return call(context, "TransferToPaytmUpdated", "deviceId", deviceId, "amount", amount, "mobile", mobile);
	}

	public static SoapObject getCashBackImages(Context context) {
		// Parameterless operations pass no pairs, so the loop in call never runs and an empty
		// request element is sent.
		return call(context, "GetCashBackImages");
	}

	public static SoapObject getCashbackAffiliatesLink(Context context, String email, String mobile, String deviceId,
			String programId, String productUrl, String flag) {
		return call(context, "GetCashbackAffiliatesLink", "email", email, "mobile", mobile, "deviceId", deviceId,
				"programId", programId, "productUrl", productUrl, "flag", flag);
	}

	public static SoapObject getCashbackDetailsByStore(Context context, String store) {
		return call(context, "GetCashbackDetailsByStore", "store", store);
	}

	public static SoapObject getLatestAppVersion(Context context) {
		return call(context, "GetLatestAppVersion");
	}

	public static SoapObject addExistingUserApps(Context context, String deviceId, String packages) {
		return call(context, "AddExistingUserApps", "deviceId", deviceId, "packages", packages);
	}

	public static SoapObject getRechargePlansByCircleAndOperator(Context context, String circle, long operatorId) {
		return call(context, "GetRechargePlansByCircleAndOperator", "circle", circle, "operatorId", operatorId);
	}

	public static SoapObject getTransactionHistoryByUser(Context context, long userId) {
		return call(context, "GetTranscationHistoryByUser", "userId", userId);
	}

	public static SoapObject installApp(Context context, String email, String mobile, String deviceId, long appId) {
		return call(context, "InstallApp", "email", email, "mobile", mobile, "deviceId", deviceId, "appId", appId);
	}

	public static SoapObject addRequest(Context context, String email, String mobile, String issue, String contact) {
		return call(context, "AddRequest", "email", email, "mobile", mobile, "issue", issue, "contact", contact);
	}

	public static SoapObject getRechargeCoupons(Context context) {
		return call(context, "GetRechargeCoupons");
	}

	public static SoapObject getCPSAffiliateLinkByCampaignId(Context context, String email, String mobile,
			String deviceId, int campaignId) {
		return call(context, "GetCPSAffiliateLinkByCampaignId", "email", email, "mobile", mobile, "deviceId", deviceId,
				"campaignId", campaignId);
	}

	public static SoapObject addReferrerUserDownloadNew(Context context, String email, String mobile, String name,
			String deviceId, String deviceToken, String referrerCode, String androidId, String osVersion,
			String serialNumber, String model, String manufacturer) {
		return call(context, "AddReferrerUserDownloadNew", "email", email, "mobile", mobile, "name", name,
				"deviceId", deviceId, "deviceToken", deviceToken, "referrerCode", referrerCode, "androidId", androidId,
				"osVersion", osVersion, "serialNumber", serialNumber, "model", model, "manufacturer", manufacturer);
	}

	public static SoapObject deleteUser(Context context, String deviceId) {
		return call(context, "DeleteUser", "deviceId", deviceId);
	}

	public static SoapObject reportAppInstalled(Context context, long clickId, boolean isNewInstall) {
		return call(context, "AppInstalled", "clickId", clickId, "isNewInstall", isNewInstall);
	}

	public static SoapObject getAppContest(Context context, String deviceId, String mobile, String email) {
		return call(context, "GetAppContestService", "deviceId", deviceId, "mobile", mobile, "email", email);
	}

	public static SoapObject doRecharge(Context context, String deviceId, int operatorId, double amount,
			String operatorCode, String circleCode, String number) {
		return call(context, "DoRecharge", "deviceId", deviceId, "operatorId", operatorId, "amount", amount,
				"operatorCode", operatorCode, "circleCode", circleCode, "number", number);
	}

	public static SoapObject addUserContestEntries(Context context, String mobile, String email, String deviceId,
			String answers, String contestId) {
		return call(context, "AddUserContestEntries", "mobile", mobile, "email", email, "deviceId", deviceId,
				"answers", answers, "contestId", contestId);
	}

	public static SoapObject getAppContestDetailsById(Context context, String contestId, String mobile, String email,
			String deviceId) {
		return call(context, "GetAppContestDetailsByID", "contestId", contestId, "mobile", mobile, "email", email,
				"deviceId", deviceId);
	}

	public static SoapObject getCPSCampaign(Context context, String deviceId) {
		return call(context, "GetCPSCampaign", "deviceId", deviceId);
	}

	/** Sends the operation with its (name, value) pairs in order; returns the reply body or null on any failure. */
	private static SoapObject call(Context context, String operation, Object... params) {
		try {
			// The operation name becomes the request element, so it must match the service's
			// method name exactly, including case.
			SoapObject request = new SoapObject(NAMESPACE, operation);
			// Params are read two at a time: even index is the property name, odd index its value,
			// added in the order given. resendPin(ctx, "a@b", "99") gives params length 4, so i
			// takes 0 and 2. An odd count makes params[i + 1] run past the end, and a non-String
			// name fails the cast; both are caught below and yield null.
			for (int i = 0; i < params.length; i += 2) {
				request.addProperty((String) params[i], params[i + 1]);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// The dotNet flag switches ksoap2 to the parameter encoding that ASP.NET style
			// services expect, which is what the tempuri namespace setup here is written against.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// The converter is registered on this envelope object, and since a new envelope is
			// built for each call, the registration has to be repeated every time.
			new DoubleConverter().register(envelope);
			// Blocks until the HTTP reply arrives, so callers must run this off the main thread;
			// on the main thread Android raises an exception that the catch below turns into null.
			new HttpTransportSE(context.getString(R.string.service_url)).call(NAMESPACE + operation, envelope);
			// The cast fails if the body is not a SoapObject, such as when the service returns a
			// fault, and that also ends in the catch and a null return.
			return (SoapObject) envelope.bodyIn;
		} catch (Exception e) {
			// Any exception, from building the request, the transport or the cast, is logged with
			// the operation name and swallowed.
			Log.e("GenieApi", operation + " failed", e);
			return null;
		}
	}
}
