/*
 * Adds a fixed 0.65 step length to a running distance on each step and reports the new total to
 * its listeners.
 */
package com.privavo.cloud.ui.sport;

import java.util.ArrayList;

public class DistanceCalculator implements StepListener {

  private ArrayList<DistanceListener> listeners = new ArrayList<DistanceListener>();

  private float distance = 0;
  private float stepLength = 0.65f;

  /**
   * Used to restore or zero the total; it notifies listeners too, so their copies stay in step.
   */
  public void setDistance(float distance) {
    this.distance = distance;
    notifyDistanceListeners();
  }

  @Override
  public void onStep() {
    distance += stepLength;
    notifyDistanceListeners();
  }

  public void addDistanceListener(DistanceListener listener) {
    listeners.add(listener);
  }



  public void notifyDistanceListeners() {
    for (DistanceListener listener : listeners) {
      listener.onDistanceChanged(distance);
    }
  }
}
