/*
 * Callback receiving the rounded running calorie total after each change.
 */
package com.privavo.cloud.ui.sport;

public interface CalorieListener {
  public void onCaloriesChanged(int calories);
}
