/*
 * Callback receiving the running distance total after every step or reset.
 */
package com.privavo.cloud.ui.sport;

public interface DistanceListener {
  public void onDistanceChanged(float distance);
}
