package com.galnelix.sdk5ksy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
