/*
 * Holds two permission-name string constants inside a nested permission class.
 */
package com.oblenix.eduapp.activity;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.oblenix.eduapp.activity.permission.MIPUSH_RECEIVE";
    public static final String activity="getui.permission.GetuiService.com.anke.eduapp.activity";
  }
}
