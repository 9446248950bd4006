package com.app.choumei.hairstyle;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
