package com.talvetro.gamecenter.resource;

import java.util.List;

/** The companion app a social login needs: where to get it and which packages count. */
public class InstallItem {
    public String url;
    public List<String> packages;
    public int socialType;
}
