/*
 * Reads game/info's object into a Game: a missing id throws and fails the read, while a missing
 * name is left null.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.resource.Game;

import org.json.JSONObject;

/** Id 23, game/info: {"id", "name"}. */
final class GameParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject o = new JSONObject(text);
        Game game = new Game();
        game.id = o.getString("id");
        game.name = o.optString("name", null);
        return game;
    }
}
