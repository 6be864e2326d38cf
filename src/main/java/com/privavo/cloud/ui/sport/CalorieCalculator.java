/*
 * Accumulates an estimated calorie total from step events and pushes the rounded total to every
 * registered listener after each step or reset.
 */
package com.privavo.cloud.ui.sport;

import java.util.ArrayList;

public class CalorieCalculator implements StepListener {

  //卡路里算法
  private static double DEFAULT_A = 1.02784823;
  private static double DEFAULT_B = 0.75031498;
  private static double DEFAULT_C = 0.708;
  private static double DEFAULT_D = 0.517;

  private ArrayList<CalorieListener> listeners = new ArrayList<CalorieListener>();
  private double calories = 0;
  boolean active = true;
  boolean paused = false;
  float stepLength = 0.65f;
  float weight = 60;

  public void setWeight(float source) {
    if (source > 0) {
      weight = source;
    }
  }

  public void setCalories(float origin) {
    calories = origin;
    notifyCalorieListeners();
  }

  public void addCalorieListener(CalorieListener listener) {
    listeners.add(listener);
  }


  @Override
  public void onStep() {
    // Each step adds weight × step length in km × 1.036; at 60 kg and 0.65 m that is about 0.0404,
    // so 1000 steps give about 40.
    calories += weight * (stepLength / 1000) * 1.036;
    notifyCalorieListeners();
  }

  private void notifyCalorieListeners() {
    for (CalorieListener listener : listeners) {
      // Adding 0.5 before the int cast rounds to nearest: 40.4 becomes 40, 40.5 becomes 41.
      listener.onCaloriesChanged((int) (calories + 0.5));
    }
  }
}
