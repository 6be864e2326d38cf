/*
 * The shared WikiListActivity screen, fixed to the WikiType.FOOD entries through getWikiType.
 */
package com.privavo.cloud.ui.food;

import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.ui.WikiListActivity;

public class FoodWikiListActivity extends WikiListActivity {


    @Override
    public WikiType getWikiType() {
        return WikiType.FOOD;
    }

}
