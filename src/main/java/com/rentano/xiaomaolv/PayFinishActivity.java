/*
 * Shows the payment-complete screen, whose single button returns to MainActivity.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PayFinishActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_pay_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_finish);
		
		initActivityTitle("支付完成");
		
		initView();
		
	}

	private void initView() {
		btn_pay_finish = (Button) findViewById(R.id.btn_pay_finish);
		btn_pay_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_finish:
			payFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * The "from" extra set to "payFinish" tells MainActivity that it was reached from this screen.
	 * This activity is not finished and stays on the back stack.
	 */
	private void payFinish() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("from", "payFinish");
		startActivity(intent);
	}
	
}
