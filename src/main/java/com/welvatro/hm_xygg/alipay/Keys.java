/*
 * Holds the Alipay settings as static final strings: partner identity, seller account, merchant
 * RSA private key, and the Alipay RSA public key used to check signatures.
 */
package com.welvatro.hm_xygg.alipay;

public final class Keys {

    //合作身份者id
    public static final String DEFAULT_PARTNER = "";

    //收款支付宝账号
    public static final String DEFAULT_SELLER = "";

    //商户（RSA）私钥
    public static final String PRIVATE = "";


    //支付宝（RSA）公钥，用于验签
    public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
