package com.talvetro.gamecenter.background;

import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the game's settings (game/settings: {"toast_enabled"}) and applies them to the hub. The
 * listener hears onSyncSucceeded when a setting changed, onSyncCompleted when none did, and
 * onSyncFailed with the HTTP status (-1 when there is none) on failure.
 */
final class SettingsSync implements Callback {

    abstract static class Listener {
        public abstract void onSyncFailed(int error);

        public abstract void onSyncCompleted();

        public abstract void onSyncSucceeded();
    }

    private final DGCInternal internal;
    private final Listener listener;

    SettingsSync(DGCInternal internal, Listener listener) {
        this.internal = internal;
        this.listener = listener;
    }

    final void start() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", internal.getGame().id);
        RequestManager.request("GET", "game/settings", params, 257, -1, this);
    }

    @Override
    public void onSuccess(Object result) {
        boolean toastEnabled;
        try {
            toastEnabled = new JSONObject((String) result).getBoolean("toast_enabled");
        } catch (Exception e) {
            listener.onSyncFailed(-1);
            return;
        }
        if (toastEnabled != internal.getSettings().toastEnabled) {
            internal.getSettings().toastEnabled = toastEnabled;
            listener.onSyncSucceeded();
        } else {
            listener.onSyncCompleted();
        }
    }

    @Override
    public void onFail(AccountError error) {
        listener.onSyncFailed(error.code.startsWith("http_") ? Integer.parseInt(error.code.substring(5)) : -1);
    }
}
