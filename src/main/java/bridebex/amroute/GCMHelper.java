/*
 * Keeps a Context in a static field shared by every instance, and offers a registration call that
 * checks Play Services support and returns the regid string, printing and swallowing any exception
 * rather than rethrowing.
 */
package bridebex.amroute;

import android.content.Context;

public final class GCMHelper {

    /**
     * Static, so each construction replaces the Context seen by all instances.
     */
    static Context context;

    public GCMHelper(Context context) {
        this.context = context;
    }

    public String GCMRegister(String SENDER_ID) throws Exception {
        String regid = "";

        try {
            if (checkPlayServices()) {

            } else {
                throw new Exception("Google Play Services not supported. Please install and configure Google Play Store.");
            }
            return regid;
        } catch (Exception e) {
            e.printStackTrace();
            return regid;
        }
    }

    private static boolean checkPlayServices() {
        return true;
    }
}
