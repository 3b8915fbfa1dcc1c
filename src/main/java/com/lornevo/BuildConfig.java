package com.lornevo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lornevo.acuchat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acuchat";
  public static final int VERSION_CODE = 438;
  public static final String VERSION_NAME = "2.82.438";
  public static final String ACCOUNT_SERVER = "https://accounts.service.example";
  public static final boolean CHINESE = false;
  public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
  public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
}
