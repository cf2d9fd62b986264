package com.talvetro.gamecenter.bean;

/** Credentials given by a sign-in call (account/register, sns/social_login). */
public class RegisterResult {
    public String token;
    public String secret;
}
