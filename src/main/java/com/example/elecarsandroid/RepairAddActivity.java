/*
 * Collects a new repair record from a form, checks it, and posts it to the server's repair/add.do
 * endpoint. The part number can be typed in or filled in from a scan done in CaptureActivity. The
 * add button runs VerificationData, and SaveRepairDate runs only if that returns true.
 * SaveRepairDate reads the same fields again and sends them as JSON. On a server flag of "0" it
 * asks RepairListActivity to refresh, if that screen is alive, and then closes. The back button
 * and the hardware back key both go through ExitActivity, which asks for confirmation when any
 * field holds text.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairAddActivity extends Activity {
     
    /**
     * Both buttons are bound in onCreate; repair_spare_type_btn also serves as the anchor view
     * passed to the pop-up menu.
     */
    private Button repair_add_btn,repair_spare_type_btn;
    
    private PopMenuActivity popMenu = null;
    
    private Resources re = null;
    
    private CustomProgressDialog dialog = null;
    
    /**
     * Form fields read by VerificationData, SaveRepairDate and ExitActivity; repair_add_numCode_et
     * is also written by onActivityResult with the scanned value.
     */
    private EditText repair_add_numCode_et,repair_add_description_et,repair_add_reaso_et,repair_add_cost_et;
    
    private Button repair_add_back_btn = null; 
    
    /**
     * The two radio buttons are kept mutually exclusive by the click listeners in onCreate, not by
     * a group.
     */
    private RadioButton repair_add_processed_rb,repair_add_untreated_rb = null;
    
    /**
     * Static reference to the latest created instance, assigned as the last step of onCreate.
     */
    public static RepairAddActivity instance = null;
    
    /**
     * Sent unchanged as the request's "type" field; nothing in this class assigns it after the
     * initial 0.
     */
    public int type = 0;
    
    private Button repair_cartNum_btn = null;
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {  
    	// Must run before super.onCreate and setContentView, because window features cannot be
    	// requested once content has been added.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.repair_add); 
        
        re = getResources();
        popMenu = new PopMenuActivity();
        
        repair_add_btn = (Button)findViewById(R.id.repair_add_btn); 
        repair_cartNum_btn =(Button)findViewById(R.id.repair_cartNum_btn);
        repair_spare_type_btn = (Button)findViewById(R.id.repair_spare_type_btn);
        repair_add_back_btn = (Button)findViewById(R.id.repair_add_back_btn);
        repair_add_processed_rb = (RadioButton)findViewById(R.id.repair_add_processed_rb);
        repair_add_untreated_rb = (RadioButton)findViewById(R.id.repair_add_untreated_rb);
        repair_add_numCode_et =(EditText)findViewById(R.id.repair_add_numCode_et);
        repair_add_reaso_et = (EditText)findViewById(R.id.repair_add_reaso_et);
        repair_add_description_et = (EditText)findViewById(R.id.repair_add_description_et);
        repair_add_cost_et = (EditText)findViewById(R.id.repair_add_cost_et);
        
        repair_cartNum_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(RepairAddActivity.this,CaptureActivity.class);
                // Request code 0 is passed, but onActivityResult only checks the result code.
                startActivityForResult(openCameraIntent, 0);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        
        repair_add_processed_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each radio button unchecks the other on click, so at most one is checked once
                // the user has tapped one.
                repair_add_untreated_rb.setChecked(false);
            }
        });
        
        repair_add_untreated_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                repair_add_processed_rb.setChecked(false);
            }
        });
        
        repair_add_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The save request is sent only when every field check passes; a failed check has
                // already shown its own toast.
                if(VerificationData()){
                    SaveRepairDate();
                }
            }
        });
        repair_spare_type_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popMenu.popMenu(repair_spare_type_btn, RepairAddActivity.this, 11);
            }
        });
        repair_add_back_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ExitActivity();
            }
        });
        
        instance = this;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan overwrites the part-number field; a cancelled scan leaves any
        // typed text in place.
        if(resultCode == RESULT_OK){
            String scanResult  = data.getExtras().getString("result");
            repair_add_numCode_et.setText(scanResult);
        }
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and returns
     * false.
     */
    public boolean VerificationData(){
        boolean isTrue = false;
        
        // Only the part number is trimmed, so a whitespace-only entry fails and the field is
        // cleared; the reason and description count spaces as content.
        if(repair_add_numCode_et.getText().toString().trim().length() == 0){
            repair_add_numCode_et.setText("");
            Tools.showToast(RepairAddActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.repair_add_num_input_ts));
        }else if(repair_add_reaso_et.getText().toString().length() == 0){
            Tools.showToast(RepairAddActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.repair_add_gzyy_input_ts));
        }else if(repair_add_description_et.getText().toString().length() == 0){
            Tools.showToast(RepairAddActivity.this,re.getString(R.string.guarantee_please_title) +  re.getString(R.string.repair_add_gzms_input_ts));
        }else if(repair_add_cost_et.getText().toString().length() == 0 || repair_add_cost_et.getText().toString().length() == 1 && (repair_add_cost_et.getText().toString().equals("."))){
            repair_add_cost_et.setText("");
            Tools.showToast(RepairAddActivity.this, re.getString(R.string.guarantee_please_title) + re.getString(R.string.repair_add_gzfy_input_ts));
        }else if(repair_add_cost_et.getText().toString().length() > 6){
            Tools.showToast(RepairAddActivity.this,re.getString(R.string.repair_add_gzfy2_input_ts));
        }else{
            isTrue = true;
        }
        
        return isTrue;
    }
    
    /**
     * Does nothing unless Tools.isNetwork reports a connection; otherwise a progress dialog stays
     * up until one of the callbacks cancels it.
     */
    public void SaveRepairDate(){
        if(Tools.isNetwork(RepairAddActivity.this)){
            dialog = Tools.cereateProgressDialog(RepairAddActivity.this, re.getString(R.string.guarantee_request_save_title), 1);
            dialog.show();
            
            JSONObject j = new JSONObject();
            try {
                j.put("userId", RalrabexApplication.gAppContext.userId);
                j.put("type", type);
                j.put("partId", repair_add_numCode_et.getText().toString());
                j.put("rDesc", repair_add_description_et.getText().toString());
                j.put("rCourse", repair_add_reaso_et.getText().toString());
                // The cost is sent as a number rather than text; the checks above have already
                // excluded an empty value and a lone ".".
                j.put("rCost", Double.parseDouble(repair_add_cost_et.getText().toString()));
                // rResult is 0 only when the first radio button is checked; it is 1 when the
                // second one is checked or when neither is.
                if(repair_add_processed_rb.isChecked()){
                    j.put("rResult", 0);
                }else{
                    j.put("rResult", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            HttpRequestHandlerPost post = new HttpRequestHandlerPost();
            post.post(Tools.getURL2(j, "repair/add.do"),new ResponseResultHandler<String>() {
            
                @Override
                public void onSuccess(String t) {        
                    super.onSuccess(t);
                    dialog.cancel();
                    try {
                        JSONObject jsonRep = new JSONObject(t);
                        // A flag of "0" means success: the list screen is refreshed if it exists,
                        // then this screen closes with the left-slide animation.
                        if(jsonRep.getString("flag").equals("0")){
                            Tools.showToast(RepairAddActivity.this, re.getString(R.string.personal_save_success_title));
                            
                            if(RepairListActivity.intance != null){
                                RepairListActivity.intance.RefreshRepairData(false);
                            }
                            finish();
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }else{
                            Tools.showToast(RepairAddActivity.this, re.getString(R.string.personal_save_failure_title));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response body goes through the failure path, so the dialog
                        // is cancelled a second time and the failure toast is shown.
                        onFailure(e, t);
                    }
                }
                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    dialog.cancel();
                    Tools.showToast(RepairAddActivity.this, re.getString(R.string.personal_save_failure_title));
                }        
            });
        }
    }
    
    /**
     * Any non-empty field, counting whitespace, triggers a confirmation dialog; with all four
     * fields empty, the screen closes at once.
     */
    public void ExitActivity(){
        if(repair_add_numCode_et.getText().toString().length() > 0 ||
           repair_add_reaso_et.getText().toString().length() > 0 ||
           repair_add_description_et.getText().toString().length() > 0 ||
           repair_add_cost_et.getText().toString().length() > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(RepairAddActivity.this);
            builder.setTitle(re.getString(R.string.dialog_title));
            // Not cancellable, so the user must choose confirm, which closes the screen, or
            // cancel, which keeps the form.
            builder.setCancelable(false);
            builder.setMessage(re.getString(R.string.send_add_exit_ts));
            builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
            builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            
            Dialog noticeDialog = builder.create();
            noticeDialog.show();
        }else{
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Handles back on key release so that unsaved input triggers the same confirmation as the
    	// on-screen back button.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		ExitActivity();
        }
    	// Returns false for every key, including back after ExitActivity has run.
    	return false;
    }
}
