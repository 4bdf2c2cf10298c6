/*
 * Splash screen that waits one second on a background thread and then opens either the main screen
 * or the login screen. Before that, isFirstLogin copies the experience table's isFirst flag into
 * the application state and flips it from '0' to '1'. isLogin looks for a stored user other than
 * the experience user whose isLogin is '0'. When one is found, it copies that user's fields into
 * RalrabexApplication.gAppContext and the thread opens MainActivity instead of LoginActivity. If
 * the activity was only brought to the front, it finishes at once and none of this runs.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralrabex.common.base.RalrabexApplication;

/**启动页Activity**/
public class LoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.load);
        
		 // 从后台被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        
        // Runs on the UI thread before the delay; its return value is not used.
        isFirstLogin();
        
        new Thread() {
        	public void run() {
        		try {
        			
					// The one-second pause is the splash time; isLogin's database query then runs
					// on this background thread.
					sleep(1000);
					 
					 // Push is stopped on every launch, before either screen opens.
					 JPushInterface.stopPush(getApplicationContext());
					Intent intent = new Intent(LoadActivity.this,LoginActivity.class);
					 if(isLogin()) {
						 intent = new Intent(LoadActivity.this,MainActivity.class);
					 }
					
					startActivity(intent);
					if(getParent() != null)
	    				getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); 
	    			else
	    				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }.start();
    }
    
    
    /**
     * 用户是否已登录，已登录时读取用户信息
     */
    public boolean isLogin() {
    	// isLogin = '0' marks the last user saved by LoginActivity.SaveUserInfo, which writes '0'
    	// for that user and '1' for all others.
    	String sql = "select * from user_info where username != '"+RalrabexApplication.experienceUser+"' and isLogin = '0' limit 1";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if(cursor != null && cursor.getCount() > 0) {
			
			// With limit 1 this loop runs at most once.
			while(cursor.moveToNext()) {
				RalrabexApplication.gAppContext.userId = cursor.getString(cursor.getColumnIndex("userId"));
				RalrabexApplication.gAppContext.username = cursor.getString(cursor.getColumnIndex("username"));
				RalrabexApplication.gAppContext.password = cursor.getString(cursor.getColumnIndex("password"));
				RalrabexApplication.gAppContext.userType = cursor.getString(cursor.getColumnIndex("userType"));
				RalrabexApplication.gAppContext.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
				RalrabexApplication.gAppContext.imei = cursor.getString(cursor.getColumnIndex("imei"));
				// loginMode "1" records a login restored from stored data; LoginActivity sets "0"
				// for a server login.
				RalrabexApplication.gAppContext.loginMode = "1";
			}
			if(!cursor.isClosed()) {
				cursor.close();
			}
			
			return true;
		}
		else {
			if(!cursor.isClosed()) {
				cursor.close();
			}
			return false;
		}
    }
    
    /**
     * 用户首次登录
     */
    public boolean isFirstLogin() {
    	// Only a row still flagged '0' counts; the update below sets every row to '1', so this
    	// returns true only on the first run.
    	String sql = "select isFirst from experience where isFirst = '0'";
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(sql);
		if(cursor != null && cursor.getCount() > 0) {
			
			while(cursor.moveToNext()) {
				RalrabexApplication.gAppContext.isFirst = cursor.getString(cursor.getColumnIndex("isFirst"));
			}
			if(!cursor.isClosed()) {
				cursor.close();
			}
			sql = "update experience set isFirst='1'";
			RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
			return true;
		}
		else {
			if(!cursor.isClosed()) {
				cursor.close();
			}
			return false;
		}
    }
    
    @Override 
	public void onPause() { 
	    super.onPause(); 
	    JPushInterface.onPause(this); 
	} 
	 
	@Override 
	public void onResume() { 
	    super.onResume();
	    JPushInterface.onResume(this); 
	} 
}
