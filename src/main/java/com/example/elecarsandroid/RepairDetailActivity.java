/*
 * Shows a single repair record fetched from the server's repair/sInf.do endpoint by the "id"
 * extra. onCreate reads the "id" and "detailType" extras, hides or shows the basic-info block, and
 * then starts the request at once. A successful response with flag "0" passes its "result" object
 * to RepairDetailInfo, which fills the text views. Both callbacks cancel the shared progress
 * dialog, and both the back button and the back key close the screen through ExitActivity.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class RepairDetailActivity extends Activity {

    private TextView repair_detail_name_tv,repair_detail_mobile_tv,repair_detail_pjNum_tv,repair_detail_pjName_tv,
                     repair_detail_date_tv,repair_detail_repairName_tv,repair_detail_gzyy_tv,repair_detail_gzms_tv,
                     repair_detail_gzjg_tv,repair_detail_fy_tv;
    
    private Resources re = null;
    
    /**
     * Turns the garTime timestamp into a year-month-day string; the annotation on the class covers
     * its use of the default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    private CustomProgressDialog dialog = null;
    
    private LinearLayout repair_basic_linear = null;
    
    private Button repair_detail_back_btn = null;
    
    private TextView repair_detail_evaluation_tv = null;
    
    /**
     * Both are replaced in onCreate by the launching intent's extras, so the initial
     * "repairDetail" does not act as a fallback.
     */
    private String id = "";
    private String detailType = "repairDetail";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_detail);
        
        id = getIntent().getStringExtra("id");
        detailType = getIntent().getStringExtra("detailType");
        re = getResources();
        
        repair_basic_linear = (LinearLayout)findViewById(R.id.repair_basic_linear);
        repair_detail_back_btn = (Button)findViewById(R.id.repair_detail_back_btn);
        
        repair_detail_name_tv = (TextView)findViewById(R.id.repair_detail_name_tv);
        repair_detail_mobile_tv = (TextView)findViewById(R.id.repair_detail_mobile_tv);
        repair_detail_pjNum_tv = (TextView)findViewById(R.id.repair_detail_pjNum_tv);
        repair_detail_pjName_tv = (TextView)findViewById(R.id.repair_detail_pjName_tv);
        repair_detail_date_tv = (TextView)findViewById(R.id.repair_detail_date_tv);
        repair_detail_repairName_tv = (TextView)findViewById(R.id.repair_detail_repairName_tv);
        repair_detail_gzyy_tv = (TextView)findViewById(R.id.repair_detail_gzyy_tv);
        repair_detail_gzms_tv = (TextView)findViewById(R.id.repair_detail_gzms_tv);
        repair_detail_gzjg_tv = (TextView)findViewById(R.id.repair_detail_gzjg_tv);
        repair_detail_fy_tv = (TextView)findViewById(R.id.repair_detail_fy_tv);
        repair_detail_evaluation_tv = (TextView)findViewById(R.id.repair_detail_evaluation_tv);
        
        // Only "repairDetail" and "componentDetail" change the basic-info block; any other value
        // leaves the visibility set by the layout.
        if(detailType.equals("repairDetail")){
            repair_basic_linear.setVisibility(View.VISIBLE);
        }else if(detailType.equals("componentDetail")){
            repair_basic_linear.setVisibility(View.GONE);
        }
        
        repair_detail_back_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               ExitActivity();
            }
        });
        
        // The request is started from onCreate, so the views are bound before any callback writes
        // to them.
        RequestRepairDetailData();
    }
    
    public void RequestRepairDetailData(){
        // Without a network connection, no request or dialog is created and the views keep their
        // layout text.
        if(Tools.isNetwork(RepairDetailActivity.this)){
            dialog = Tools.cereateProgressDialog(RepairDetailActivity.this, re.getString(R.string.repair_detail_request_title), 1);
            dialog.show();
            
            JSONObject j = new JSONObject();
            try {
                // The id is sent exactly as it came from the intent extra.
                j.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            HttpRequestHandlerPost post = new HttpRequestHandlerPost();
            post.post(Tools.getURL2(j, "repair/sInf.do"),new ResponseResultHandler<String>() {
            
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Guarded because the dialog field can still be null if the callback arrives
                    // without RequestRepairDetailData having created it.
                    if(dialog != null){
                        dialog.cancel();
                    }
                    try {
                        JSONObject jsonRep = new JSONObject(t);
                        if(jsonRep.getString("flag").equals("0")){
                            // Only a flag of "0" is read further; any other flag shows the generic
                            // request-error toast.
                            JSONObject repairJson = jsonRep.getJSONObject("result");
                            RepairDetailInfo(repairJson);
                        }else{
                            Tools.showToast(RepairDetailActivity.this,re.getString(R.string.request_error_title));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON, or that lacks "flag" or "result",
                        // goes through the failure path, cancelling the dialog again and showing
                        // the same error toast.
                        onFailure(e, t);
                    }
                }
                
                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    if(dialog != null){
                        dialog.cancel();
                    }
                    Tools.showToast(RepairDetailActivity.this,re.getString(R.string.request_error_title));
                }     
            });
        }
    
    }
    
    /**
     * Every key is read with getString, so the first missing key throws, and the views after it
     * keep their previous text.
     */
    public void RepairDetailInfo(JSONObject rDetail){
        try {
            repair_detail_name_tv.setText(rDetail.getString("userName"));
            repair_detail_mobile_tv.setText(rDetail.getString("userMobile"));
            repair_detail_pjNum_tv.setText(rDetail.getString("partId"));
            repair_detail_pjName_tv.setText(rDetail.getString("name"));
            repair_detail_gzyy_tv.setText(rDetail.getString("bReason"));
            repair_detail_gzms_tv.setText(rDetail.getString("bDesc"));
            repair_detail_evaluation_tv.setText(rDetail.getString("reSay"));
            repair_detail_repairName_tv.setText(rDetail.getString("repairName"));
            repair_detail_fy_tv.setText(rDetail.getString("bPay"));
            // garTime arrives as a string of epoch milliseconds; "0" shows a fixed literal, and
            // any other value is parsed to a long and formatted, so a non-numeric value throws
            // NumberFormatException.
            if(!rDetail.getString("garTime").equals("0")){
                repair_detail_date_tv.setText(sdf.format(new Date(Long.parseLong(rDetail.getString("garTime")))));
            }else{
                repair_detail_date_tv.setText("无保修");
            }
           
            // A bResult of "0" selects repair_add_ycl_title, and any other value, including an
            // empty string, selects repair_add_wcl_title.
            if(rDetail.getString("bResult").equals("0")){
                repair_detail_gzjg_tv.setText(re.getString(R.string.repair_add_ycl_title));
            }else{
                repair_detail_gzjg_tv.setText(re.getString(R.string.repair_add_wcl_title));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    
    }
    
    /**
     * Closes with the same left-slide animation as the add screen, so both screens leave the same
     * way.
     */
    public void ExitActivity(){
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    };
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            ExitActivity();
         }
        // Unlike the add screen, this passes the event on to the superclass after handling back.
        return super.onKeyUp(keyCode, event);
    }
}
