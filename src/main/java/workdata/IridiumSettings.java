/*
 * Three static values that the native engine sets and other code reads: whether sensors are in
 * use, an orientation setting and a real-view flag. They start as false, 0 and false, are shared
 * by the whole process and are not synchronized.
 */
package workdata;

/**
 * The values that the native engine hands over.
 */
public class IridiumSettings {

    /**
     * When this is false, IridiumRecord.startAudioThread opens no microphone, as IridiumRecordTest
     * shows.
     */
    private static boolean mUseSensor = false;
    /**
     * 1 to 4, 0 until the engine sets it.
     */
    private static int mOrientation = 0;
    private static boolean mRealView = false;

    public static boolean getUseSensor() {
        return mUseSensor;
    }

    public static void setUseSensor(boolean useSensor) {
        mUseSensor = useSensor;
    }

    public static int getOrientation() {
        return mOrientation;
    }

    public static void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public static boolean getRealView() {
        return mRealView;
    }

    public static void setRealView(boolean realView) {
        mRealView = realView;
    }
}
