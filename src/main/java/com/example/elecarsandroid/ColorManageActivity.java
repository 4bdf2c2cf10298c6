/*
 * Shows a paged, pull-to-refresh list of records loaded from the attribute/list.do endpoint,
 * filtered by the keyword typed in the search box. The refresh, load-more and search actions each
 * set refreshType and nowSize, then call RequestColorData, which posts the query. A successful
 * reply goes to SetListViewAdapter and a failed one to RequestFailure, and both read refreshType
 * to stop the matching list indicator. The rows live in items, which the inner adapter reads
 * directly. Tapping a row or the add button opens BrandAddActivity, and onResume reloads the list
 * when a flag in MainActivity asks for it.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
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
public class ColorManageActivity extends BaseActivity
{
    /**
     * Set at the end of onCreate to the most recently created instance, which makes it reachable
     * from other classes through this static field.
     */
    public static ColorManageActivity instance = null;

    /**
     * Formats each row's addTime, read as milliseconds since the epoch, as year-month-day in the
     * device time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Resources re = null;
    private CustomProgressDialog dialog = null;
    private LinearLayout color_title_linear = null;
    /**
     * These two text views, like json below, are scratch fields that getView overwrites for every
     * row it binds; they hold nothing useful between calls.
     */
    private TextView list_item_tv1,list_item_tv2 = null;
    private EditText color_key_et = null;
    private Button color_add_btn,color_search_btn = null;
    private XListView colorList = null;
    private ColorListAdapter adapter = null;
    /**
     * Rows of the list in display order: cleared on a refresh, appended to on load-more, and read
     * directly by the adapter.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private JSONObject json = null;

    /**
     * Holds -1 before any pull gesture or search, 0 for a refresh from the top and 1 for
     * load-more; it decides whether results replace or extend items and which XListView indicator
     * to stop.
     */
    private int refreshType = -1;
    /**
     * Offset sent to the server as nowSize: 0 on a refresh and the current row count on load-more,
     * so with 20 rows loaded a load-more sends 20.
     */
    private int nowSize = 0;
    /**
     * Set by RefreshColrData so that its request still shows the progress dialog even though
     * refreshType is already 0; cleared once the dialog is shown.
     */
    private boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_manage_list);

        re = this.getResources();

        color_title_linear = (LinearLayout) this.findViewById(R.id.color_title_linear);
        color_add_btn = (Button) this.findViewById(R.id.color_add_btn);
        colorList = (XListView) this.findViewById(R.id.colorList);
        color_key_et = (EditText) this.findViewById(R.id.color_key_et);
        color_search_btn = (Button) this.findViewById(R.id.color_search_btn);

        adapter = new ColorListAdapter(this);
        colorList.setPullLoadEnable(true);
        colorList.setAdapter(adapter);
        // 设置监听器
        colorList.setXListViewListener(new XListView.IXListViewListener()
        {
            // 更新
            @Override
            public void onRefresh()
            {
                refreshType = 0;
                nowSize = 0;
                // isDialog is true here, but because refreshType is now 0 the dialog appears only
                // if a search has left isSearch set.
                RequestColorData(true);
            }

            // 加载
            @Override
            public void onLoadMore()
            {
                refreshType = 1;
                nowSize = items.size();
                RequestColorData(true);
            }
        });
        // 响应item事件
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Without a network connection the tap does nothing.
                if (Tools.isNetwork(ColorManageActivity.this))
                {
                    Intent detailIntent = new Intent(ColorManageActivity.this, BrandAddActivity.class);
                    detailIntent.putExtra("addType", "6");
                    // Positions are taken as one ahead of items, so position 1 opens items.get(0);
                    // the row is passed as its JSON text under detail, with addType "6".
                    detailIntent.putExtra("detail", items.get(position - 1).toString());
                    startActivity(detailIntent);
                    // When this activity is hosted inside a parent activity, the slide transition
                    // is set on the parent; otherwise it is set on this activity.
                    if (getParent() != null)
                    {
                        getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                    else
                    {
                        ColorManageActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
            }
        });

        color_add_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent detailIntent = new Intent(ColorManageActivity.this, BrandAddActivity.class);
                // Unlike a row tap, the add button sends addType "0" and no detail.
                detailIntent.putExtra("addType", "0");
                startActivity(detailIntent);
                if (getParent() != null)
                {
                    getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
                else
                {
                    ColorManageActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
            }
        });

        color_search_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Starts a fresh query from offset 0 using the current keyword, with the progress
                // dialog.
                RefreshColrData(true);
            }
        });

        instance = this;
    }

    // 刷新配色方案信息列表
    public void RefreshColrData(boolean isDialog)
    {
        // Lets the dialog decision in RequestColorData follow isDialog, because refreshType is
        // forced to 0 just below and would otherwise rule the dialog out.
        isSearch = isDialog;
        refreshType = 0;
        nowSize = 0;
        RequestColorData(isDialog);
    }

    // 请求配色方案信息列表
    public void RequestColorData(boolean isDialog)
    {
        // When offline, the pending pull indicator is stopped and no request is sent; no message
        // is shown.
        if (!Tools.isNetwork(ColorManageActivity.this))
        {
            if (refreshType == 0)
            {
                colorList.stopRefresh();
            }
            else if (refreshType == 1)
            {
                colorList.stopLoadMore();
            }
        }
        else
        {
            if (isDialog)
            {
                // A dialog is created only on a load made while refreshType is still -1, or after
                // RefreshColrData asked for one; pull refreshes and load-more rely on the list's
                // own indicators.
                if (refreshType == -1 || isSearch)
                {
                    dialog = Tools.cereateProgressDialog(ColorManageActivity.this, re.getString(R.string.color_request_ts), 1);
                    dialog.show();
                    isSearch = false;
                }
            }
            JSONObject storageListJson = new JSONObject();
            try
            {
                storageListJson.put("userId", RalrabexApplication.gAppContext.userId);
                // The keyword is read from the search box at send time, so load-more pages use
                // whatever text it holds then, not the text of the last search.
                storageListJson.put("keyWord", color_key_et.getText().toString());
                storageListJson.put("nowSize", nowSize);
                storageListJson.put("type", 0);
            } catch (JSONException e1)
            {
                e1.printStackTrace();
            }

            HttpRequestHandlerPost post = new HttpRequestHandlerPost();
            post.post(Tools.getURL2(storageListJson, "attribute/list.do"), new ResponseResultHandler<String>()
            {
                @Override
                public void onSuccess(String t)
                {
                    super.onSuccess(t);
                    // The dialog field keeps the last dialog created, so it is cancelled on every
                    // reply, including pull refreshes that never showed a new one.
                    if (dialog != null)
                    {
                        dialog.cancel();
                    }
                    try
                    {
                        JSONObject resultJson = new JSONObject(t);
                        // Only a flag of "0" is treated as success; any other flag, or a missing
                        // flag (which throws), ends in RequestFailure.
                        if (resultJson.getString("flag").equals("0"))
                        {
                            SetListViewAdapter(resultJson.getJSONArray("results"));
                        }
                        else
                        {
                            RequestFailure();
                        }
                    } catch (JSONException e)
                    {
                        // A response that fails to parse ends like a failed request.
                        e.printStackTrace();
                        RequestFailure();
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
                    if (refreshType == 0)
                    {
                        colorList.stopRefresh();
                    }
                    else if (refreshType == 1)
                    {
                        colorList.stopLoadMore();
                    }
                    RequestFailure();
                }
            });
        }
    }

    // 适配配色方案信息列表信息
    public void SetListViewAdapter(JSONArray results)
    {
        // A refresh discards the existing rows before the new ones are appended; load-more keeps
        // them and adds the page at the end.
        if (refreshType == 0)
        {
            colorList.stopRefresh();
            items.clear();
        }
        else if (refreshType == 1)
        {
            colorList.stopLoadMore();
        }

        for (int i = 0; i < results.length(); i++)
        {
            try
            {
                // A result entry that is not a JSON object is logged and skipped, and the
                // remaining entries keep their order.
                items.add(items.size(), results.getJSONObject(i));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // When no rows are held at all, a toast is shown and color_title_linear is hidden; a
        // load-more that adds nothing to existing rows shows no toast.
        if (items.size() == 0)
        {
            Tools.showToast(ColorManageActivity.this, re.getString(R.string.component_request_null_ts));
            color_title_linear.setVisibility(View.GONE);
        }
        else
        {
            color_title_linear.setVisibility(View.VISIBLE);
        }

        // 设置listview回到顶部,获得焦点
        if (refreshType == 0)
        {
            colorList.requestFocusFromTouch();
            colorList.setSelection(0);
        }
    }

    // 加载数据失败
    public void RequestFailure()
    {
        // Stops whichever indicator matches refreshType and shows a generic error toast; items
        // keeps its previous rows.
        if (refreshType == 0)
        {
            colorList.stopRefresh();
        }
        else if (refreshType == 1)
        {
            colorList.stopLoadMore();
        }
        Tools.showToast(ColorManageActivity.this, re.getString(R.string.request_error_title));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Requires MainActivity.instance to be set. When isRefresh[2] is raised, the keyword is
        // cleared, the list reloads from the top with a dialog, and the flag is reset so the
        // reload happens once per request.
        if (MainActivity.instance.isRefresh[2])
        {
            color_key_et.setText("");
            RefreshColrData(true);
            MainActivity.instance.isRefresh[2] = false;
        }
    }

    class ColorListAdapter extends BaseAdapter
    {
        private Context mContext;
        private LayoutInflater inflater;

        public ColorListAdapter(Context context)
        {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // The row count comes straight from items, so each change to items must be followed by
            // notifyDataSetChanged.
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // No item object is returned; row data is read from items by position instead.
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
                // Recycled views are reused as they are, and both text views are looked up and
                // rewritten on each call.
                view = inflater.inflate(R.layout.brand_list_item, null);
            }
            list_item_tv1 = (TextView) view.findViewById(R.id.list_item_tv1);
            list_item_tv2 = (TextView) view.findViewById(R.id.list_item_tv2);
            try
            {
                json = items.get(position);
                list_item_tv1.setText(json.getString("name"));
                // addTime is parsed as a long of epoch milliseconds and shown as yyyy-MM-dd.
                list_item_tv2.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
            } catch (JSONException e)
            {
                // A missing name or addTime leaves a recycled view showing its earlier text in the
                // fields not yet set.
                e.printStackTrace();
            }
            return view;
        }

    }

}
