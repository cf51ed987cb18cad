/*
 * Runs a fingerprint check through the support-library FingerprintManagerCompat and reports the
 * result to native code. startAuth builds a FingerprintHelper with a crypto object from
 * CryptoUtils and starts authentication. The helper's callbacks pass success or failure, together
 * with the static listener handle set through setListener, to IridiumLib.onTouchID, and then
 * cancel the request. The static check methods report whether the sensor can be used, testing
 * hardware, a secure lock screen and enrolled fingerprints in that order.
 */
package workdata.sensors;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

import workdata.CryptoUtils;
import workdata.IridiumLib;

@SuppressWarnings("deprecation")
public class IridiumFingerprint {

    private FingerprintHelper mFingerprintHelper;
    private SharedPreferences mPreferences;
    private static final String PIN = "pin";

    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

        private Context mContext;
        private CancellationSignal mCancellationSignal;

        FingerprintHelper(Context context){
            mContext = context;
        }

        /**
         * Each attempt gets a new CancellationSignal, since a cancelled signal stays cancelled.
         * Flags 0 and a null handler are passed to authenticate.
         */
        void startAuth(FingerprintManagerCompat.CryptoObject cryptoObject){
            mCancellationSignal = new CancellationSignal();
            FingerprintManagerCompat fm = FingerprintManagerCompat.from(mContext);
            fm.authenticate(cryptoObject, 0, mCancellationSignal, this, null);
        }

        void cancel(){
            if(mCancellationSignal != null)
                mCancellationSignal.cancel();
        }

        /**
         * Errors, failed matches and successes each report once and then cancel, so one startAuth
         * gives one result; another attempt needs a new startAuth.
         */
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            IridiumLib.onTouchID(false, mListener);
            cancel();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            IridiumLib.onTouchID(true, mListener);
            cancel();
        }

        @Override
        public void onAuthenticationFailed() {
            // A fingerprint that does not match ends the attempt here, so the user gets no retry
            // within the same request.
            IridiumLib.onTouchID(false, mListener);
            cancel();
        }
    }

    public IridiumFingerprint(Context context){
        mContext = context;
    }
    Context mContext = null;
    private static final String TAG = "IridiumFingerprint";

    /**
     * Each call replaces mFingerprintHelper, so stopAuth can cancel only the latest helper.
     */
    public void startAuth(){
        FingerprintManagerCompat.CryptoObject cryptoObject = CryptoUtils.getCryptoObject();
        mFingerprintHelper = new FingerprintHelper(mContext);
        mFingerprintHelper.startAuth(cryptoObject);
    }

    public void stopAuth(){
        if(mFingerprintHelper != null)
            mFingerprintHelper.cancel();
        else
            Log.e(TAG, "FingerprintHelper is null");
    }

    /**
     * Fingerprint Listener
     */
    private static long mListener;
    /**
     * Sets the native listener that receives the authentication result
     *
     * @param callback native listener handle
     */
    public static void setListener(long callback){
        // The handle is static and shared by all instances. It must be set before results arrive;
        // until then 0 is passed.
        mListener = callback;
    }

    /**
     * @return native listener handle
     */
    public static long getListener(){
        return mListener;
    }

    /**
     * Fingerprint Sensor State
     */
    public enum mSensorState {
        NOT_SUPPORTED, NOT_BLOCKED, NO_FINGERPRINTS, READY
    }

    /**
     * Checks if a fingerprint sensor is present on the device
     *
     * @param context Context
     * @return True if a fingerprint sensor is present, otherwise False
     */
    public static boolean checkFingerprintCompatibility(final Context context) {
        return (FingerprintManagerCompat.from(context).isHardwareDetected());
    }

    /**
     * Checks the current state of the fingerprint sensor
     * Possible values: NOT_SUPPORTED,
     * NOT_BLOCKED,
     * NO_FINGERPRINTS,
     * READY
     *
     * @param context Context
     * @return mSensorState
     */
    public static mSensorState checkSensorState(final Context context) {
        // The checks run in order: no hardware gives NOT_SUPPORTED, a lock screen with no PIN,
        // pattern or password gives NOT_BLOCKED, and no enrolled fingerprints gives
        // NO_FINGERPRINTS.
        if (checkFingerprintCompatibility(context)) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.isKeyguardSecure()) {
                return mSensorState.NOT_BLOCKED;
            }
            if (!(FingerprintManagerCompat.from(context).hasEnrolledFingerprints())) {
                return mSensorState.NO_FINGERPRINTS;
            }
            return mSensorState.READY;
        }
        return mSensorState.NOT_SUPPORTED;
    }

    /**
     * Check if the sensor state is at some particular state
     *
     * @param state mSensorState
     * @param context Context
     * @return boolean
     */
    public static boolean isSensorStateAt(final mSensorState state, final Context context) {
        // The full check runs on every call; isSensorStateAt(READY, ctx) is true only when
        // hardware, a secure lock screen and enrolled fingerprints are all present.
        return (checkSensorState(context) == state);
    }

}
