/*
 * Declares one custom permission name as a string constant for code.
 */
package com.pribenor.star;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.pribenor.star.permission.JPUSH_MESSAGE";
  }
}
