/*
 * Logs in through an InstagramClient using cookies loaded from a file-backed store, and turns a
 * two-factor error into data. If the failed login's exception message parses into a response with
 * two_factor_required true, that response's two_factor_info map is returned instead of an
 * exception. Timeouts, messageless errors and other failures are rethrown. @SneakyThrows lets
 * checked exceptions pass without a throws clause.
 */
package com.ellatro.instayar.helper;

import app.device.FileCookieStore;
import app.device.InstagramClient;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Map;

import lombok.SneakyThrows;

public class TwoFactorLoginHelper {

    private FileCookieStore session;

    public TwoFactorLoginHelper(File deviceStoreLocation) {
        session = new FileCookieStore(deviceStoreLocation);
    }

    @SneakyThrows
    public Map<String, Object> login(InstagramClient instagramClient, String userName,String message){
        try {
            // session.load(userName) supplies the saved cookies for that user to the login call.
            return instagramClient.login(message, session.load(userName));
        } catch (SocketTimeoutException ste) {
            throw ste;
        } catch (Exception ex) {
            //for 2fc login required
            ex.printStackTrace();
            if (ex.getMessage() == null) {
                throw ex;
            }
            Map<String, Object> result = instagramClient.parseResponse(ex.getMessage());
            // A missing or false flag rethrows the original exception; a non-Boolean value would
            // fail at the cast.
            if (result.get("two_factor_required") == null || !(Boolean) result.get("two_factor_required")) {
                throw ex;
            }
            // A two_factor_info value that is not a Map makes this cast throw ClassCastException.
            return (Map<String, Object>) result.get("two_factor_info");
        }
    }
}
