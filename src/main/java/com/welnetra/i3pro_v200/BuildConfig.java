package com.welnetra.i3pro_v200;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welnetra.i3pro_v100.kiosk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro_kiosk_";
  public static final int VERSION_CODE = 227;
  public static final String VERSION_NAME = "1.3.65:37287";

  public static final int APP_TYPE = 3;
  public static final boolean IS_KIOSK_MODE = APP_TYPE == 3 || APP_TYPE == 5;

  public static final boolean ALLOW_APP_UPDATE = APP_TYPE == 1 || APP_TYPE == 2;
  public static final boolean IS_KNX = APP_TYPE == 4 || APP_TYPE == 5;
  public static final boolean IRIDI_PRO = APP_TYPE == 2;
}
