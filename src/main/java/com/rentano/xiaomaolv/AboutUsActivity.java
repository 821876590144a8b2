/*
 * Shows the about screen: after the base class setup it sets the layout and title, then fills the
 * version text from the launching intent's "version" extra.
 */
package com.rentano.xiaomaolv;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于我们：应用名、版本号和介绍
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initActivityTitle("关于我们");
		// 版本信息由设置界面传入，如“小毛驴1.0_beta”
		TextView versionTV = (TextView) findViewById(R.id.tv_aboutus_version);
		versionTV.setText(getIntent().getStringExtra("version"));
	}
}
