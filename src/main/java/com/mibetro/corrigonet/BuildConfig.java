package com.mibetro.corrigonet;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
