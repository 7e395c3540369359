/*
 * A full-screen two-button dialog that shows an optional title and message and reports only a
 * confirm press to its caller. The caller builds it with the texts, sets the public delegate and
 * shows it. onCreate fills the views and wires both buttons to one listener, which closes the
 * dialog first.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

public class Confirm_Dialog extends Dialog {
	
	private TextView title_text;
	private TextView content_text;
	private Button cancel_bt;
	private Button confirm_bt;
	public Delegate delegate;
	private String title ;
    private String content;
  	Context context;

	public Confirm_Dialog(Context context,String title,String content) {
		super(context, R.style.myfullscreendialog);
		// The context is cast to Activity, so it must be an Activity; any other Context throws
		// ClassCastException here.
		setOwnerActivity((Activity) context);
		this.context=context;
		this.title=title;
		this.content=content;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog);
		title_text=(TextView)findViewById(R.id.title_text);
        // A null title or content leaves whatever text the layout already holds.
        if(title!=null)
        title_text.setText(title);
        content_text=(TextView)findViewById(R.id.content_text);
        if(content!=null)
        content_text.setText(content);
		cancel_bt=(Button)findViewById(R.id.cancel_bt);
		confirm_bt=(Button)findViewById(R.id.confirm_bt);
		cancel_bt.setOnClickListener(clickListenter);
		confirm_bt.setOnClickListener(clickListenter);
	}

	View.OnClickListener clickListenter=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
	       dismiss();
	       // Cancel only dismisses; confirm also calls the delegate, so delegate must be set
	       // before the confirm button can be pressed.
	       if(v==confirm_bt)
	       {delegate.dialogPressed();}
		}
	};
	public interface Delegate {
		void dialogPressed();

	}



}
