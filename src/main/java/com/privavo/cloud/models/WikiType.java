/*
 * Defines three wiki categories, each giving a fixed request string and a title read from the
 * app's string resources. getWikiTypeByText maps a request string back to its constant.
 */
package com.privavo.cloud.models;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;

public enum WikiType {

    SHARE {
        @Override
        public String getRequestText() {
            return "candy_share";
        }

        // Reads the string through CloudApplication.getInstance(), so it depends on that instance
        // being available when called.
        @Override
        public String getTitleText() {
            return CloudApplication.getInstance().getString(R.string.mission_title);
        }
    }, SPORT {
        @Override
        public String getRequestText() {
            return "sport_wiki";
        }

        @Override
        public String getTitleText() {
            return CloudApplication.getInstance().getString(R.string.wiki_sport);
        }
    }, FOOD {
        @Override
        public String getRequestText() {
            return "everyday_dish";
        }

        @Override
        public String getTitleText() {
            return CloudApplication.getInstance().getString(R.string.wiki_food);
        }
    };

    /**
     * Scans constants in declaration order and returns the first whose request text equals text;
     * anything unmatched falls back to SHARE, so "sport_wiki" gives SPORT and "abc" gives SHARE. A
     * null text throws NullPointerException.
     */
    public static WikiType getWikiTypeByText(String text) {
        WikiType wikiType = SHARE;
        for (int index = 0; index < WikiType.values().length; index++) {
            if (text.equals(WikiType.values()[index].getRequestText())) {
                wikiType = WikiType.values()[index];
                break;
            }
        }
        return wikiType;
    }

    public abstract String getRequestText();

    public abstract String getTitleText();


}
