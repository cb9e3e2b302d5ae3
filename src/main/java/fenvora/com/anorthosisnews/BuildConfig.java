package fenvora.com.anorthosisnews;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "fenvora.com.anorthosisnews";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 30;

  public static final String VERSION_NAME = "2.02";
}
