/*
 * Stand-in for the WeChat pay SDK's PayReq, which no package registry serves as a jar.
 * Billing is not rebuilt here.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
