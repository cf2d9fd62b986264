package com.talvetro.lib.parser;

import org.json.JSONObject;

/** Id 7, highscores/create: {"posted"}, the number of scores the server took. */
final class ScoresPostedParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        return Integer.valueOf(new JSONObject(text).getInt("posted"));
    }
}
