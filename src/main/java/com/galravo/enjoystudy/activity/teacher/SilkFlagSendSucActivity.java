/*
 * Shows a confirmation after a banner is sent and offers to share it, using share data that
 * onCreate reads from the launching Intent.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ShareNewVO;

import unnamed.DialogHelper;

public class SilkFlagSendSucActivity extends BaseActivity implements View.OnClickListener{
	private Button sendFlagButton;
	ShareNewVO shareNode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_silk_flag_send_suc);
		shareNode = (ShareNewVO) getIntent().getSerializableExtra("shareNode");
		initViews();
	}

	private void initViews() {
		sendFlagButton = (Button) findViewById(R.id.btn_send_flag);
	}
	
	/**
	 * Opens the share dialog with the screen width and the share title, description, image and
	 * link. When the shareNode extra is missing, the click does nothing.
	 */
	public void onShareClick(View v){
		if (shareNode != null) {
			DialogHelper.createShareDialog(SilkFlagSendSucActivity.this,
					mScreenWidth, shareNode.title, shareNode.desc, shareNode.imgUrl, shareNode.link);
		}
	}

	@Override
	public void onClick(View arg0) {
	}
}
