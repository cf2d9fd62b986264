/*
 * Orders score entries for one leaderboard with the best first. With sort order 0 higher scores
 * lead, otherwise lower ones do. For example, scores 5, 9 and 7 sort as 9, 7, 5 for order 0 and as
 * 5, 7, 9 otherwise. The order is looked up again, reloading the config, on every comparison.
 */
package com.talvetro.gc.offline;

import com.talvetro.gamecenter.bean.ScoreEntry;

import java.util.Comparator;

final class ScoreComparator implements Comparator {
    private OfflineDatabase offlineDatabase;

    ScoreComparator(OfflineDatabase database, String identifier) {
        this.offlineDatabase = database;
        this.identifier = identifier;
    }
    private final String identifier;
    @Override
    public final int compare(Object obj1, Object obj2) {
        ScoreEntry first = (ScoreEntry) obj1;
        ScoreEntry second = (ScoreEntry) obj2;
        return compareScores(first, second);
    }
    private int compareScores(ScoreEntry first, ScoreEntry second){
        int sort = offlineDatabase.getSortOrder(identifier);
        if (sort == 0) {
            return Float.compare(second.score, first.score);
        } else {
            return Float.compare(first.score, second.score);
        }
    }
}
