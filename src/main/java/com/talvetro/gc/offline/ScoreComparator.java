package com.talvetro.gc.offline;

import com.talvetro.gamecenter.bean.ScoreEntry;

import java.util.Comparator;

/**
 * Sort order 0 places higher scores first, any other value lower scores first. Each comparison
 * rereads the config file through getSortOrder.
 */
final class ScoreComparator implements Comparator {
    private OfflineDatabase offlineDatabase;

    ScoreComparator(OfflineDatabase database, String str) {
        this.offlineDatabase = database;
        identifier=str;
    }
    private final String identifier;
    @Override
    public final int compare(Object obj1, Object obj2) {
        ScoreEntry l1 = (ScoreEntry) obj1;
        ScoreEntry l2 = (ScoreEntry) obj2;
        return compareScores(l1, l2);
    }
    private int compareScores(ScoreEntry lb1, ScoreEntry lb2){
        int sort = offlineDatabase.getSortOrder(identifier);
        if (sort == 0) {
            return Float.compare(lb2.score, lb1.score);
        } else {
            return Float.compare(lb1.score, lb2.score);
        }
    }
}
