package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/** The progress of one achievement of the current player. */
public class AchievementEntry {
    public AchievementInfo achievement;
    public float percentage;

    /** Told after onSuccess, once the server has stored the progress; a failure gets only onFail. */
    public interface ConfigCallback extends Callback {
        void onCompleted();
    }

    /**
     * Sends the player's progress (0 to 1) of the achievements of these server ids, index for
     * index, to achievements/progress. The callback may be null.
     */
    public static void submitProgress(List<String> ids, List<Float> percents, Callback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("achievement_id", new JSONArray(ids).toString());
        params.put("percentage", new JSONArray(percents).toString());
        RequestManager.request("POST", "achievements/progress", params, 4353, -1, new SubmitProgressCallback(callback));
    }
}
