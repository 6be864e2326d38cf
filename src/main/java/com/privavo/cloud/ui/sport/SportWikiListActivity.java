/*
 * Wiki list screen fixed to the sport category by returning WikiType.SPORT.
 */
package com.privavo.cloud.ui.sport;

import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.ui.WikiListActivity;

public class SportWikiListActivity extends WikiListActivity {

  @Override
  public WikiType getWikiType() {
    return WikiType.SPORT;
  }
}
