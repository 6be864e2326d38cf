/*
 * Tracks, for each of the three WikiType categories, the wiki id last recorded and whether it has
 * been read. updateWiki records the current wiki for a category, setHadRead marks it read, and
 * WikiRecord.needHint compares a record with a wiki to decide whether a hint is due. updateWiki
 * and setHadRead return this, so calls can be chained.
 */
package com.privavo.cloud.models;

public class WikiRecords {

    /**
     * Each category starts as id 0 and unread, so needHint is true until setHadRead runs.
     */
    public WikiRecord shareWiki = new WikiRecord(0, false);
    public WikiRecord sportWiki = new WikiRecord(0, false);
    public WikiRecord foodWiki = new WikiRecord(0, false);


    /**
     * Null resets the category to id 0 unread; a matching id keeps the existing record and its
     * read flag; a different id replaces it with an unread record. A record (5, read) stays read
     * for wiki 5 but becomes (7, unread) for wiki 7.
     */
    public WikiRecords updateWiki(WikiType wikiType, Wiki wiki) {
        switch (wikiType) {
            case SHARE:
                if (wiki == null) {
                    shareWiki = new WikiRecord(0, false);
                } else {
                    if (shareWiki == null || shareWiki.wikiId != wiki.wiki_id) {
                        shareWiki = new WikiRecord(wiki.wiki_id, false);
                    }
                }
                break;
            case SPORT:
                if (wiki == null) {
                    sportWiki = new WikiRecord(0, false);
                } else {
                    if (sportWiki == null || sportWiki.wikiId != wiki.wiki_id) {
                        sportWiki = new WikiRecord(wiki.wiki_id, false);
                    }
                }
                break;
            case FOOD:
                if (wiki == null) {
                    foodWiki = new WikiRecord(0, false);
                } else {
                    if (foodWiki == null || foodWiki.wikiId != wiki.wiki_id) {
                        foodWiki = new WikiRecord(wiki.wiki_id, false);
                    }
                }
                break;
        }
        return this;
    }

    /**
     * Returns the live record, so changing its fields changes this object's state.
     */
    public WikiRecord getWikiRecordByType(WikiType wikiType) {
        WikiRecord record;
        switch (wikiType) {
            case SHARE:
                record = shareWiki;
                break;
            case SPORT:
                record = sportWiki;
                break;
            case FOOD:
                record = foodWiki;
                break;
            default:
                record = null;
                break;
        }
        return record;
    }

    @Override
    public String toString() {
        return "shareWiki:" + shareWiki + " sportWiki:" + sportWiki + " foodWiki:" + foodWiki;
    }

    public WikiRecords setHadRead(WikiType wikiType) {
        switch (wikiType) {
            case SHARE:
                if (shareWiki != null) {
                    shareWiki.hasRead = true;
                }
                break;
            case SPORT:
                if (sportWiki != null) {
                    sportWiki.hasRead = true;
                }
                break;

            case FOOD:
                if (foodWiki != null) {
                    foodWiki.hasRead = true;
                }
                break;
        }
        return this;
    }

    public static class WikiRecord {
        public long wikiId;
        public boolean hasRead;

        public WikiRecord(long wikiId, boolean hasRead) {
            this.wikiId = wikiId;
            this.hasRead = hasRead;
        }

        /**
         * True when a non-null wiki has a different id or when this record is unread. For (5,
         * read): wiki 7 gives true, wiki 5 and null give false; for (5, unread) every input gives
         * true.
         */
        public boolean needHint(Wiki wiki) {
            return (wiki != null && wiki.wiki_id != wikiId) || !hasRead;
        }

        @Override
        public String toString() {
            return "wikiID:" + wikiId + " hasRead：" + hasRead + "\r\n";
        }
    }

}
