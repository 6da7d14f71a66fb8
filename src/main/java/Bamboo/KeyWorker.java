package Bamboo;

import Common.CKeys;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CXml;
import Common.RequestObject;

import javax.swing.SwingWorker;

/*
 *
 * Swing Worker to handle getting the key in the background and updating the state of the application
 *
 */
public class KeyWorker extends SwingWorker<Void, Void>
{
    @Override
    protected void done()
    {
        CLog.log("Finished getting key...");
        StatusWindow.updateKey();
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        CLog.passiveLog("Starting background thread to get key");
        
        // Get our serial to check the key with
        String sn = CKeys.getSerialNumber();

        // Prepare the http request to check the key
        RequestObject sro = new RequestObject();
        sro.url = Config.KEY_URL + sn;

        // send the request
        RequestObject rro = CNetwork.sendGetRequest(sro);

        // Get our response status
        int statusCode = rro.statusCode;

        // Options depending on if we got a good reply or not
        if (statusCode == 200) // Check the key
        {
            // Get the response
            String response = rro.response;
            String termination = CXml.parseXMLString(response, "termination", 0);

            // If terminated
            if (termination.equalsIgnoreCase("true")) {
                invalidKey();
            } // If good license
            else {
                String licenseCode = CXml.parseXMLString(response, "kserno", 0);
                String expires = CXml.parseXMLString(response, "dspexp", 0);
                String expiresTime = CXml.parseXMLString(response, "exptime", 0);

                // Log the returned values
                CLog.log("License Code: " + licenseCode);
                CLog.log("Expires: " + expires);
                CLog.log("Expire Time: " + expiresTime);

                // do our valid key stuff
                validKey(licenseCode, expires, expiresTime);
            }
        }

        return null;
    }

    private static void invalidKey() {
        // set our key status to invalid in prefs
        CPrefs.setStringPref(Config.PREF_LICENSEVALID, "false");

        // reset our values
        CPrefs.setStringPref(Config.PREF_LICENSECODE, "Demo");
        CPrefs.setStringPref(Config.PREF_LICENSEEXPIRES, "Expired");
        CPrefs.setStringPref(Config.PREF_LICENSEEXPIRESTIME, "0");

    }

    private static void validKey(String code, String expires, String expiresTime) {
        CPrefs.setStringPref(Config.PREF_LICENSEVALID, "true");
        CPrefs.setStringPref(Config.PREF_LICENSECODE, code);
        CPrefs.setStringPref(Config.PREF_LICENSEEXPIRES, expires);
        CPrefs.setStringPref(Config.PREF_LICENSEEXPIRESTIME, expiresTime);
    }
}
