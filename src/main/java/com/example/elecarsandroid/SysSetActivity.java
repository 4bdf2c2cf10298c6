/*
 * Settings menu for the logged-in user: it opens the personal info, password change, mobile
 * control and about screens, and handles logging out. onCreate hides the personal entry unless
 * userType is "0" or "6", and shows the new_iv badge when MainActivity.instance.isUpdate is set.
 * Confirming the exit dialog marks the stored login state, stops JPush, finishes MainActivity,
 * calls logout and opens LoginActivity.
 */
package com.example.elecarsandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;

/**
 * 系统设置界面
 */  
public class SysSetActivity  extends BaseActivity implements View.OnClickListener {

	private Button sys_personal_btn = null, sys_editPass_btn = null,  sys_intelligent_btn = null,  sys_exit_btn = null;
	private Resources re = null; 
	private View sys_personal_view = null;
	private LinearLayout sys_about_linear = null;
	private ImageView new_iv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_set);
		re = getResources();
		sys_personal_btn = (Button) findViewById(R.id.sys_personal_btn);
		sys_editPass_btn = (Button) findViewById(R.id.sys_editPass_btn);
		sys_intelligent_btn = (Button) findViewById(R.id.sys_intelligent_btn);
		sys_exit_btn = (Button) findViewById(R.id.sys_exit_btn);
		sys_personal_view = findViewById(R.id.sys_personal_view);
		sys_about_linear = (LinearLayout)findViewById(R.id.sys_about_linear);
		new_iv = (ImageView)findViewById(R.id.new_iv);
		// Only user types "0" and "6" see the personal entry; its separator view is hidden along
		// with it.
		if(!RalrabexApplication.gAppContext.userType.equals("0") && !RalrabexApplication.gAppContext.userType.equals("6"))
		{
			sys_personal_btn.setVisibility(View.GONE);
			sys_personal_view.setVisibility(View.GONE);
		}
		sys_exit_btn.setOnClickListener(this);
		sys_personal_btn.setOnClickListener(this);
		sys_editPass_btn.setOnClickListener(this);
		sys_about_linear.setOnClickListener(this);
		sys_intelligent_btn.setOnClickListener(this);
		// MainActivity.instance is read directly, so that activity must already exist when this
		// screen is created.
		if(MainActivity.instance.isUpdate)
		{
			new_iv.setVisibility(View.VISIBLE);
		}
		
	}

	@Override   
	public void onClick(View view) 
	{
		switch(view.getId())
		{
		case R.id.sys_personal_btn:
			Intent detailIntent = new Intent(SysSetActivity.this,PersonalActivity.class);
			startActivity(detailIntent);
			// When this activity is embedded in a parent activity, the slide animation is applied
			// to the parent; each navigation case below repeats this.
			if(getParent() != null)
			{
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			else
			{
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;
		case R.id.sys_editPass_btn:
			Intent editIntent = new Intent(SysSetActivity.this,ModifyPassActivity.class);
			startActivity(editIntent);
			if(getParent() != null)
			{
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			else
			{
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;
		case R.id.sys_intelligent_btn:
			Intent intelligentIntent = new Intent(SysSetActivity.this,MobileControlActivity.class);
			startActivity(intelligentIntent);
			if(getParent() != null)
			{
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			else
			{
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;
		case R.id.sys_about_linear:
			Intent aboutIntent = new Intent(SysSetActivity.this,AboutActivity.class);
			startActivity(aboutIntent);
			if(getParent() != null)
			{
				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			else
			{
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;
		case R.id.sys_exit_btn:
			showExitDialog();	
			break;
		}
	}
	
	
	
	 /**
     * 显示对话框
     */
    private void showExitDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(re.getString(R.string.dialog_title));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setMessage(re.getString(R.string.dialog_exit_sys_ts));
        builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),
                new DialogInterface.OnClickListener() 
        	{
		            @Override
		            public void onClick(DialogInterface dialog, int i) 
		            {
		            	dialog.dismiss();
		            	// The update has no WHERE clause, so every row in user_info gets isLogin
		            	// set to '1'.
		            	RalrabexApplication.gAppContext.getmDBHelper().execSql("update user_info set isLogin='1'");
		            	JPushInterface.stopPush(getApplicationContext());//极光推送关闭
						Intent intent;
						// The intent is built from MainActivity.instance before that activity is
						// finished on the next line.
						intent = new Intent(MainActivity.instance, LoginActivity.class);
						MainActivity.instance.finish();
						// Called before the login screen starts; its result does not affect the
						// steps that follow.
						logout(); 
						startActivity(intent);
						if(getParent() != null)
						{
							getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
						else
						{
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
		            }
		        }
        );
        builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),
                new DialogInterface.OnClickListener() 
                {
                	@Override
                	public void onClick(DialogInterface dialog, int i) 
                	{
                		dialog.dismiss();
                	}
                }
        );
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }   
    
    
    
    /**
     * Passes empty success, progress and error handlers, so the outcome of the logout is neither
     * shown to the user nor acted on.
     */
    public void logout() 
	{
		RalrabexApplication.gAppContext.logout(new EMCallBack() {

        	@Override
        	public void onSuccess() 
        	{
        	}

        	@Override
        	public void onProgress(int progress, String status) 
        	{
        	}

			@Override
			public void onError(int code, String message) 
			{
			}
		});
	}

}
