/*
 * A loading dialog with a transparent window background, built from the loading layout. setMessage
 * returns the dialog so its creation and text can be chained in one expression.
 */
package com.galvivex.game.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.galvivex.game.R;

public class LoadingDialog extends Dialog {

	private TextView mMessage;

	public LoadingDialog(Context context) {
		super(context);

		// The transparent window background means only the layout's own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.loading);
		mMessage = (TextView)findViewById(R.id.message);
		// 设置dialog 已外部点击不消失
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns this so a caller can write new LoadingDialog(ctx).setMessage(...).
	 */
	public LoadingDialog setMessage(String message) {
		mMessage.setText(message);

		return this;
	}
}
