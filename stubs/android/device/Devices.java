/*
 * Registers the stand-ins for the device's own providers, which Robolectric does not have: contacts
 * (com.android.contacts), SMS (sms, mms-sms) and call log (call_log). For Start and the tests: call register() in the
 * Robolectric environment before the app touches them; each call gives fresh, empty providers.
 */
package device;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class Devices {

    public static void register() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // sms first: it makes the messages database that mms-sms shares
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(MmsSmsProvider.class, "mms-sms");
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }
}
