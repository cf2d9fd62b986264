package com.talvetro.gc.offline;

import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

/**
 * Marks the uploaded achievements posted for the player they were sent for; on failure the rows
 * stay unposted and go with the next upload.
 */
final class AchievementsUploadCallback implements Callback {

    private final OfflineDatabase database;
    private final String player;
    private final List<String> identifiers;

    AchievementsUploadCallback(OfflineDatabase database, String player, List<String> identifiers) {
        this.database = database;
        this.player = player;
        this.identifiers = identifiers;
    }

    @Override
    public void onSuccess(Object result) {
        for (String identifier : identifiers) {
            database.markAchievementPosted(player, identifier);
        }
    }

    @Override
    public void onFail(AccountError error) {
    }
}
