/*
 * Stand-in for the WeChat pay SDK's IWXAPI, which no package registry serves as a jar.
 * Billing is not rebuilt here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** 把支付请求交给微信，交出去了才返回 true */
	boolean sendReq(PayReq req);
}
