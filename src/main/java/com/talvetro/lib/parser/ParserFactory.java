package com.talvetro.lib.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * The parsers of the server's answers (and of the offline config), by parser id. The text given is
 * the answer's data (see ResponseParser) or the file's contents.
 */
public final class ParserFactory {
    /** One text read into its result. */
    public interface Parser {
        Object parse() throws Exception;
    }

    /** Reads the text of one parser id. */
    public interface Reader {
        Object read(String text) throws Exception;
    }

    private static final Map<Integer, Reader> READERS = new HashMap<Integer, Reader>();

    static {
        READERS.put(0x8A, new AdsParser()); // promotion/banners (exit ads)
        READERS.put(0x87, new AdsParser()); // promotion/popup_banners
        READERS.put(200, new CredentialsParser());     // account/register, account/login
        READERS.put(201, new AccountInfoParser());     // account/openid_sessionid
        READERS.put(202, new CredentialsParser());     // sns/social_login, sns/app_login
        READERS.put(0x90, new ServiceConfigParser()); // service/config
        READERS.put(0x91, new PushResponseParser());  // service/push
        READERS.put(0x92, new ResourceItemParser());  // game/update
        READERS.put(203, new AccountResultParser());   // account/show
        READERS.put(19, new AchievementsParser());     // achievements
        READERS.put(10, new LeaderboardsParser());     // leaderboards
        READERS.put(208, new IntegralInfoParser());    // paymentintegral
        READERS.put(7, new ScoresPostedParser());      // highscores/create
        READERS.put(20, new PlayerParser(true));       // friends, followers, friends/bilateral
        READERS.put(21, new ScoresParser());           // highscores/friends, highscores/global
        READERS.put(22, new PlayerParser(false));      // player/info
        READERS.put(23, new GameParser());             // game/info
        READERS.put(131, new OfflineConfigParser());   // offline config (asset, offline/config)
        READERS.put(210, new ItemsParser());           // payment/products
        READERS.put(211, new RequestOrdersParser());   // payment/check
    }

    private ParserFactory() {
    }

    public static Parser create(int id, String text) {
        Reader reader = READERS.get(id);
        if (reader == null) {
            throw new IllegalArgumentException("no parser for id " + id);
        }
        return new ReaderParser(reader, text);
    }
}
