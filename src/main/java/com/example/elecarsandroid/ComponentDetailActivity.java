/*
 * Shows one part's details and its repair history, fetched from repair/record.do using the partId
 * passed in the launching intent. onCreate wires the views and sends the first request. A
 * successful reply fills the header text views and the items list through ComponentDetailInfo,
 * then sets isSuccess. The inner adapter numbers each repair and shows its date. Tapping a row
 * opens RepairDetailActivity for that repair, or repeats the request if no load has succeeded yet.
 * The back button and the hardware back key both leave through ExitActivity.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ComponentDetailActivity extends Activity
{
    private Resources re = null;
    /**
     * Formats garTime and each repair's rTime, read as epoch milliseconds, as year-month-day in
     * the device time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private ListView repairsList = null;
    private CRepairAdapter adapter = null;
    private CustomProgressDialog dialog = null;
    private LinearLayout component_null_linear = null;
    private Button component_detail_back_btn = null;
    /**
     * component_item_tv1, like json below, is overwritten by every getView call and holds nothing
     * between calls.
     */
    private TextView component_detail_name_tv,component_detail_mobile_tv,component_detail_pjNum_tv,component_detail_pjName_tv,
                     component_detail_date_tv,component_item_tv1 = null;
    /**
     * Repair records shown in the list, in the order the reply lists them; replaced on each
     * successful load.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private JSONObject json = null;

    /**
     * Taken from the intent's partId extra and sent unchanged as the query key; it is null if the
     * extra is absent.
     */
    private String partId = "";
    /**
     * Becomes true after the first reply with flag "0" and is never reset; until then a row tap
     * retries the load instead of opening details.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must run before setContentView, because Android lets window features be requested only
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_detail);

        partId = this.getIntent().getStringExtra("partId");
        re = this.getResources();
        repairsList = (ListView) this.findViewById(R.id.repairsList);
        adapter = new CRepairAdapter(this);
        repairsList.setAdapter(adapter);
        //响应item事件
        repairsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (Tools.isNetwork(ComponentDetailActivity.this))
                {
                    if (isSuccess)
                    {
                        Intent detailIntent = new Intent(ComponentDetailActivity.this, RepairDetailActivity.class);
                        try
                        {
                            // Plain ListView positions map straight onto items. repaireId is read
                            // exactly as spelled; if it is missing, the activity still starts, but
                            // without id or detailType.
                            detailIntent.putExtra("id", items.get(position).getString("repaireId"));
                            detailIntent.putExtra("detailType", "componentDetail");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        startActivity(detailIntent);
                        ComponentDetailActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                    else
                    {
                        RequestComponentDetailData();
                    }
                }
            }
        });
        component_null_linear = (LinearLayout) this.findViewById(R.id.component_null_linear);
        component_detail_back_btn = (Button) this.findViewById(R.id.component_detail_back_btn);
        component_detail_name_tv = (TextView) this.findViewById(R.id.component_detail_name_tv);
        component_detail_mobile_tv = (TextView) this.findViewById(R.id.component_detail_mobile_tv);
        component_detail_pjNum_tv = (TextView) this.findViewById(R.id.component_detail_pjNum_tv);
        component_detail_pjName_tv = (TextView) this.findViewById(R.id.component_detail_pjName_tv);
        component_detail_date_tv = (TextView) this.findViewById(R.id.component_detail_date_tv);

        component_detail_back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ExitActivity();
            }
        });

        // The first load starts straight away; after a failure, only a row tap sends another.
        RequestComponentDetailData();
    }

    // 请求组件详情信息
    public void RequestComponentDetailData()
    {
        // When offline, the call returns without a message and without sending a request.
        if (Tools.isNetwork(ComponentDetailActivity.this))
        {
            // A progress dialog is shown for every request, including retries from row taps.
            dialog = Tools.cereateProgressDialog(ComponentDetailActivity.this, re.getString(R.string.component_request_title), 1);
            dialog.show();

            JSONObject componentDetailJson = new JSONObject();
            try
            {
                componentDetailJson.put("partId", partId);
            } catch (JSONException e1)
            {
                e1.printStackTrace();
            }

            HttpRequestHandlerPost post = new HttpRequestHandlerPost();
            post.post(Tools.getURL2(componentDetailJson, "repair/record.do"), new ResponseResultHandler<String>()
            {
                @Override
                public void onSuccess(String t)
                {
                    super.onSuccess(t);
                    if (dialog != null)
                    {
                        dialog.cancel();
                    }
                    try
                    {
                        JSONObject resultJson = new JSONObject(t);
                        // Only flag "0" counts as success and other flags show the error toast; a
                        // reply that cannot be parsed is only logged and shows nothing.
                        if (resultJson.getString("flag").equals("0"))
                        {
                            JSONObject cDetail = resultJson.getJSONObject("results");
                            ComponentDetailInfo(cDetail);
                            // Set after ComponentDetailInfo returns, even if that method stopped
                            // early on a missing field, since it catches its own JSONException.
                            isSuccess = true;
                        }
                        else
                        {
                            Tools.showToast(ComponentDetailActivity.this, re.getString(R.string.request_error_title));
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg)
                {
                    super.onFailure(t, strMsg);
                    if (dialog != null)
                    {
                        dialog.cancel();
                    }

                    Tools.showToast(ComponentDetailActivity.this, re.getString(R.string.request_error_title));
                }
            });
        }
    }

    // 加载组件详情数据
    public void ComponentDetailInfo(JSONObject cDetail)
    {
        try
        {
            // A missing field throws at that point and skips every later step, so the remaining
            // views and the list keep their earlier contents.
            component_detail_name_tv.setText(cDetail.getString("userName"));
            component_detail_mobile_tv.setText(cDetail.getString("userMobile"));
            component_detail_pjNum_tv.setText(cDetail.getString("partId"));
            component_detail_pjName_tv.setText(cDetail.getString("name"));
            component_detail_date_tv.setText(sdf.format(new Date(Long.parseLong(cDetail.getString("garTime")))));
            // Cleared before reading repairs, so a reload replaces the list rather than extending
            // it.
            items.clear();
            JSONArray repairs = cDetail.getJSONArray("repairs");
            // An empty array adds no rows and leads to the empty-state view below.
            if (repairs != null && repairs.length() > 0)
            {
                for (int j = 0; j < repairs.length(); j++)
                {
                    try
                    {
                        items.add(items.size(), repairs.getJSONObject(j));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // component_null_linear is the empty-state view: it is hidden when at least one repair
            // exists and shown otherwise.
            if (items.size() > 0)
            {
                component_null_linear.setVisibility(View.GONE);
            }
            else
            {
                component_null_linear.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // 退出组件详情界面
    public void ExitActivity()
    {
        // finish comes first and the slide-left exit animation is set right after it, the order in
        // which Android applies a closing transition.
        finish();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is handled on key release; ExitActivity finishes the activity before the event
            // is passed on to the default handling.
            ExitActivity();// apply exit operation;
        }
        return super.onKeyUp(keyCode, event);
    }

    class CRepairAdapter extends BaseAdapter
    {
        private Context mContext;
        private LayoutInflater inflater;

        public CRepairAdapter(Context context)
        {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // The row count comes from items, which ComponentDetailInfo refreshes before notifying
            // the adapter.
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                view = inflater.inflate(R.layout.component_repart_item, null);
            }
            component_item_tv1 = (TextView) view.findViewById(R.id.component_item_tv1);
            try
            {
                json = items.get(position);
                // Rows are numbered from 1, so position 0 renders as "1. " followed by the
                // repair_item_time_title label, " : " and rTime, which is parsed as epoch
                // milliseconds and formatted as yyyy-MM-dd.
                component_item_tv1.setText((position + 1) + ". " + re.getString(R.string.repair_item_time_title) + " : " +
                                           sdf.format(new Date(Long.parseLong(json.getString("rTime")))));
            } catch (JSONException e)
            {
                // A missing rTime leaves a recycled row showing its previous text.
                e.printStackTrace();
            }
            return view;
        }

    }

}
