package com.talvetro.gamecenter.resource;

import java.io.Serializable;
import java.util.ArrayList;

/** A list of ads; currentAd is the id of the one to show ("-1" = none). */
public class Ads implements Serializable {
    private static final long serialVersionUID = 1L;

    public String currentAd;
    public ArrayList<Ad> ads;
}
