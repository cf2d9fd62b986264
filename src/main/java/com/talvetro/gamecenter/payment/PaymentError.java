package com.talvetro.gamecenter.payment;

/** Why a purchase failed; -1 when the server reports the order failed. */
public class PaymentError {

    public final int code;

    public PaymentError(int code) {
        this.code = code;
    }
}
