/*
 * Talks to a remote license service over HTTPS for the installer: it checks whether a user has
 * accepted the agreement, records an acceptance, and fetches the agreement text. Each public
 * operation builds its URL from a key in the installer's client resource bundle through getUrl and
 * fetches the body through getResponseString. The two per-user calls then parse that body into a
 * LicenseResponse with getLicenseRespose. Failures reach callers as LicenseAgreementException.
 */
package com.zallador.installer.utils;

import com.wm.distman.install.CommonConnect;
import com.wm.distman.install.DSConnectException;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.LicenseAgreementException;
import com.wm.distman.install.NetworkProxy;
import com.wm.distman.install.dtos.LicenseResponse;
import com.wm.distman.install.dtos.LicenseResponseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseAgreementUtil {
    /**
     * Returns true only for a SUCCESS status, so FAIL, WRONG_USERNAME or any other status yields
     * false; network, HTTP and JSON errors are wrapped in LicenseAgreementException.
     */
    public static boolean isLicenseAccepted(IInstallerAccess installerAccess, String username) throws LicenseAgreementException {
        String isLicenseAcceptedUrl = getUrl(installerAccess, "EmpowerLicenseAgreementWizardPanel.validateSLAUrl", username);
        try {
            LicenseResponse responseDto = getLicenseRespose(isLicenseAcceptedUrl);
            LicenseResponseStatus status = responseDto.getStatus();
            return status == LicenseResponseStatus.SUCCESS;
        } catch (Exception e) {
            throw new LicenseAgreementException("Exception occur while checks whether license agreements is accepted for user: " + username, e);
        }
    }

    public static void acceptLicenseAgreement(IInstallerAccess installerAccess, String username) throws LicenseAgreementException  {
        String acceptLicenseUrl = getUrl(installerAccess, "EmpowerLicenseAgreementWizardPanel.signSLAUrl", username);
        try {
            LicenseResponse responseDto = getLicenseRespose(acceptLicenseUrl);

            LicenseResponseStatus status = responseDto.getStatus();

            // Only WRONG_USERNAME and FAIL are treated as errors, so SUCCESS and any other status
            // return normally.
            if (status == LicenseResponseStatus.WRONG_USERNAME) {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "Url " + acceptLicenseUrl + " is called with invalid username: " + username);
                throw new LicenseAgreementException("Invalid username: " + username);
            } else if (status == LicenseResponseStatus.FAIL) {
                String errorMsg = "License agreement for username " + username + " was not accepted.";
                DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
                throw new LicenseAgreementException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = "Exception occurred and cannot accept license agreement for user: " + username;
            DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg + e);
            throw new LicenseAgreementException(errorMsg, e);
        }
    }

    public static String getEmpowerLicenseAgreementText(IInstallerAccess installerAccess) throws LicenseAgreementException {
        String textLicenseUrl = getUrl(installerAccess, "EmpowerLicenseAgreementWizardPanel.licenseUrlString");
        try {
            return getResponseString(textLicenseUrl);
        } catch (Exception e) {
            String errorMsg = "Cannot read license from " + textLicenseUrl + ". Message: " + e.toString();
            DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
            throw new LicenseAgreementException(errorMsg, e);
        }
    }

    /**
     * Looks the key up in the client resource bundle through DistManUtils.msg and hands params
     * along; the per-user calls pass the username, and the license text call passes none.
     */
    public static String getUrl(IInstallerAccess installerAccess, String key, String... params) {
        return DistManUtils.msg(installerAccess.getClientResourceBundle(), key, params);
    }

    public static String getResponseString(String url) throws LicenseAgreementException, MalformedURLException, IOException, DSConnectException {
        // SSL is forced on for this request only; the previous preference is saved here and
        // restored in the finally block, even when the request throws.
        boolean isSSL = CommonConnect.getSSLPref();
        CommonConnect.setSSLPref(true);
        try (CommonConnect cc = new CommonConnect(url, NetworkProxy.getActive())) {
            InputStream is = cc.getInputStream();
            int responseCode = cc.getResponseCode();

            // Any response other than 200 is rejected before the body is read; the body is then
            // trimmed so surrounding whitespace does not reach the JSON parser or the shown
            // license text.
            if (cc.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                String errorMsg = "Response code from request to " + url + " is " + responseCode;
                DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
                throw new LicenseAgreementException(errorMsg);
            }
            return StreamUtil.convertInputStreamToString(is).trim();
        } finally {
            CommonConnect.setSSLPref(isSSL);
        }
    }

    public static LicenseResponse getLicenseRespose(String url) throws JSONException, MalformedURLException, LicenseAgreementException, IOException, DSConnectException {
        // Expects a JSON object with string fields Source and Status; a missing field throws
        // JSONException, and a Status whose upper-cased text names no LicenseResponseStatus
        // constant, such as "pending", makes valueOf throw IllegalArgumentException.
        JSONObject jo = new JSONObject(getResponseString(url));
        LicenseResponse responseDto = new LicenseResponse();
        responseDto.setSource(jo.getString("Source"));
        responseDto.setStatus(LicenseResponseStatus.valueOf((jo.getString("Status").toUpperCase())));
        return responseDto;
    }

}
