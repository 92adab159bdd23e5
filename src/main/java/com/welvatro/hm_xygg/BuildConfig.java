package com.welvatro.hm_xygg;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
