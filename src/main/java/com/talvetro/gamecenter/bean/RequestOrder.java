package com.talvetro.gamecenter.bean;

import com.talvetro.gamecenter.resource.Product;

/** The server's state of one order: status 1 paid, 2 pending, 3 or 4 failed. */
public class RequestOrder {
    public String orderId;
    public int status;
    public String sessionId;
    public String checkpoint;
    public String payChannel;
    public Product product;
}
