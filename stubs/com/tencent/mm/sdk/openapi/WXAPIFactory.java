/*
 * Stand-in for the WeChat pay SDK's WXAPIFactory, which no package registry serves as a jar.
 * Billing is not rebuilt here: there is no WeChat, so sendReq answers false (not handed over)
 * unless a test sets the answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static boolean sendReqResult = false;

	/** 测试用：之后每次 sendReq 的回答 */
	public static void setSendReqResultForTest(boolean result) {
		sendReqResult = result;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return sendReqResult;
			}
		};
	}
}
