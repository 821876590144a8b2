/*
 * Stand-in for the Alipay pay SDK's PayTask, which no package registry serves as a jar.
 * Billing is not rebuilt here: pay() answers unpaid (6001, cancelled) unless a test sets the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	// 9000 成功，6001 用户取消
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** 测试用：之后每次 pay() 回答的状态码（恢复为 "6001" 即未支付） */
	public static void setResultStatusForTest(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		if ("9000".equals(resultStatus)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={" + resultStatus + "};memo={用户中途取消};result={}";
	}
}
