/*
 * Shows a paged list of red-packet activities for the logged-in account and lets the user claim
 * one. Loading, pull-to-refresh and load-more each fetch a page of ten rows on a worker thread.
 * redPacketJsonData parses each page into a new list and posts a message code to handler, which
 * updates the adapter on the main thread. Tapping an unclaimed item sends a receive request and,
 * if that succeeds, an open request carrying the msg from the receive reply. The tapped packet,
 * the reply and the page counter sit in fields shared by these threads, and receiving lets one
 * claim run at a time.
 */
package com.oblenix.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.oblenix.eduapp.R;
import com.oblenix.eduapp.adapter.RedPacketAdapter;
import com.oblenix.eduapp.entity.RedPacket;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分乐园，红包
 */
public class IntegralParadiseRedPacketActivity extends BaseActivity implements View.OnClickListener,DynamicListView.DynamicListViewListener {
    private Button btn_back;
    private Button myRedPacket;
    private DynamicListView redPacketListView;
    private RedPacketAdapter adapter;
    private SharePreferenceUtil sp;

    /**
     * Counts the pages loaded so far, and load-more asks for page PAGEINDEX+flag. With flag 1 the
     * next request is PAGEINDEX+1, a successful load raises flag to 2, and refresh sets it back to
     * 1.
     */
    int flag=1;

    /**
     * Holds the page parsed last; the parser replaces it on worker threads and handler reads it on
     * the main thread.
     */
    private List<RedPacket> redPacketList;

    /**
     * The packet the user tapped last; receiveJsonData and openJsonData build their bodies from
     * it, and the open result marks it as claimed.
     */
    private RedPacket redPacket;
    //红包
    private static final int REDPACKET_OK = 1;
    private static final int REDPACKET_EMPTY = 2;
    private static final int REDPACKET_ERR = 3;
    private static final int REDPACKET_REFRESH = 4;
    private static final int REDPACKET_LOADING = 5;

    //领取红包
    private String recPacMsg;
    /**
     * RECPACKET_OK does not finish the claim; the handler answers it by starting the open request.
     */
    private static final int RECPACKET_OK = 6;
    private static final int RECPACKET_ERR = 7;
    /**
     * Raw body of the receive reply, set on the worker thread and then checked for the substrings
     * result and false.
     */
    private String recPacResult;
    //兑换红包
    private static final int OPENPACKET_OK = 8;
    private static final int OPENPACKET_ERR = 9;

    private int clickPosition;
    // Set while a receive and open run, so that one tap at a time uses the shared packet fields.
    private volatile boolean receiving;

    /**
     * Sent when a fetch returns null or a body containing NetWorkErr; the handler then tells a
     * missing connection apart from a failed request.
     */
    private static final int NETWORK_ERR = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integralparadise_redpacket);

        // initView must run before initData so that myListener exists before the handler builds
        // the adapter and attaches it.
        initView();

        initData();
    }

    public void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        myRedPacket = (Button) findViewById(R.id.myRedPacket);
        redPacketListView = (DynamicListView) findViewById(R.id.redPacketListView);
        redPacketListView.setDoMoreWhenBottom(false);
        // Refresh and load-more both arrive through onRefreshOrMore.
        redPacketListView.setOnRefreshListener(this);
        redPacketListView.setOnMoreListener(this);

        btn_back.setOnClickListener(this);
        myRedPacket.setOnClickListener(this);

        myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a claim is running is dropped, so redPacket and recPacMsg are not
                // replaced in the middle of a request.
                if (receiving) {
                    return;
                }
                // The tapped item is kept so that the open result later marks it as taken.
                clickPosition = (int) v.getTag();
                redPacket = adapter.getItem(clickPosition);
                // Only packets with isOver 0 start a claim; for any other packet receiving stays
                // false and nothing is sent.
                if (redPacket.getIsOver() == 0){
                    receiving = true;
                    //领取红包
                    new Thread(receivePacketRunnable).start();
                }
            }
        };
    }

    public void initData() {
        // sp must be set before the first thread starts, because every runnable reads the account
        // from it.
        sp= getSharePreferenceUtil();
        new Thread(redPacketRunnable).start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.myRedPacket:
                intent = new Intent(context, IntegralParadiseMyRedPacketActivity.class);
                startActivity(intent);
                break;
        }
    }

    Runnable redPacketRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + "PersonInfo/GetRedActivities" + "/" + sp.getAccount() +"/"+Constant.PAGEINDEX+"/10";
            String jsonData=	NetworkTool.getContent(url);

            if (jsonData == null || jsonData.contains("NetWorkErr")) {
                handler.sendEmptyMessage(NETWORK_ERR);
            } else {
                // The parser posts REDPACKET_OK, REDPACKET_EMPTY or REDPACKET_ERR itself, so this
                // branch sends nothing more.
                redPacketJsonData(jsonData,0,REDPACKET_OK);
            }
        }};

    Runnable openPacketRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl + "PersonInfo/OpenRed";
            String result=	NetworkTool.postDataClient(url,openJsonData());
            System.out.println("兑换红包："+result);
            // Any reply containing OK counts as opened; a null reply or any other text goes to
            // OPENPACKET_ERR.
            if (result != null && result.contains("OK")){
                handler.sendEmptyMessage(OPENPACKET_OK);
            }else {
                handler.sendEmptyMessage(OPENPACKET_ERR);
            }
        }};

    /**
     * Created on the main thread, so every case runs there and may touch views, while worker
     * threads only send codes and leave their data in fields.
     */
    Handler handler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //一般加载数据
                case REDPACKET_OK:
                    //在主线程创建adapter并设置监听事件
                    if(adapter == null){
                        adapter=new RedPacketAdapter(context, redPacketList);
                        redPacketListView.setAdapter(adapter);
                        adapter.setOnClickListener(myListener);
                    }else{
                        adapter.setRedPacketList(redPacketList);
                    }
                    progressDismiss();
                    break;
                case REDPACKET_EMPTY:
                    // Empty rows show a toast only when nothing is on screen yet; a list already
                    // shown is kept.
                    if (adapter == null) {
                        showToast("暂无数据");
                    }
                    progressDismiss();
                    redPacketListView.doneRefresh();
                    redPacketListView.doneMore();
                    break;
                case REDPACKET_ERR:
                    showToast("数据加载失败");
                    progressDismiss();
                    redPacketListView.doneRefresh();
                    redPacketListView.doneMore();
                    break;
                case REDPACKET_REFRESH:
                    if (adapter != null) {
                        adapter.setRedPacketList(redPacketList);
                    } else {
                        if (redPacketList != null){
                            adapter = new RedPacketAdapter(context, redPacketList);
                            redPacketListView.setAdapter(adapter);
                            adapter.setOnClickListener(myListener);
                        }
                    }
                    redPacketListView.doneRefresh();
                    break;
                case REDPACKET_LOADING:
                    if (adapter != null) {
                        // Constant.Num holds the Total just parsed. With Total 25 and 20 rows
                        // shown, the new page is appended; once 25 rows are shown, only the toast
                        // appears.
                        if (adapter.getCount() >= Constant.Num) {
                            showToast("已是最新数据");
                        } else {
                            adapter.addRedPacketList(redPacketList);
                        }
                    } else {
                        if (redPacketList != null){
                            adapter = new RedPacketAdapter(context, redPacketList);
                            redPacketListView.setAdapter(adapter);
                            adapter.setOnClickListener(myListener);
                        }
                    }
                    redPacketListView.doneMore();
                    break;
                case RECPACKET_OK:
                    new Thread(openPacketRunnable).start();
                    break;
                case RECPACKET_ERR:
                    // receiving is cleared before the branches, so every outcome frees the next
                    // tap; recPacMsg carries the reason from the server.
                    receiving = false;
                    if (recPacMsg.equals("has")){
                        showToast("今天已领过了哦");
                        break;
                    }
                    if (recPacMsg.equals("no")){
                        showToast("未参与该红包上的活动,不能领取红包哦");
                        break;
                    }
                    showToast("红包领取失败");
                    break;
                case OPENPACKET_OK:
                    receiving = false;
                    // OK and ERR both mark the packet as taken and redraw it, because the receive
                    // step already succeeded; only the toast differs.
                    redPacket.setIsOver(1);
                    adapter.notifyDataSetChanged();
                    // The toast shows the part of msg before its first comma.
                    showToast("成功领取"+ recPacMsg.split(",")[0]+"积分的红包哦");
                    break;
                case OPENPACKET_ERR:
                    receiving = false;
                    redPacket.setIsOver(1);
                    adapter.notifyDataSetChanged();
                    showToast("红包领取成功，赶紧兑换吧");
                    break;
                case NETWORK_ERR:
                    progressDismiss();
                    // NETWORK_ERR covers both a missing connection and a failed request, and this
                    // check picks the toast.
                    if (NetWorkUtil.isNetworkAvailable(context)) {
                        showToast("数据请求失败，稍后重试");
                    } else {
                        showToast("网络无连接");
                    }
                    redPacketListView.doneRefresh();
                    redPacketListView.doneMore();
                    break;
                default: break;
            }
        }
    };
    //下拉刷新
    Runnable downRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Calculation.calculate(2);
            String url = DataConstant.HttpUrl + "PersonInfo/GetRedActivities" + "/" + sp.getAccount() +"/"+Constant.PAGEINDEX+"/10";
            String jsonData=	NetworkTool.getJsonData(url);
            if (!jsonData.contains("NetWorkErr")){
                // The parser replaces redPacketList only when rows arrive, so a changed reference
                // means fresh data. An empty or bad reply has already sent REDPACKET_EMPTY or
                // REDPACKET_ERR, which end the refresh. h_flag 1 keeps the parser from posting
                // REDPACKET_OK here.
                List<RedPacket> oldList = redPacketList;
                redPacketJsonData(jsonData,1,REDPACKET_OK);
                if (redPacketList != oldList) {
                    // A refresh goes back to the first page, so the next load-more asks for
                    // PAGEINDEX+1.
                    flag =1;
                    handler.sendEmptyMessage(REDPACKET_REFRESH);
                }
            }else {
                handler.sendEmptyMessage(NETWORK_ERR);
            }
        }};
    //上拉加载
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Calculation.calculate(2);
            String urlName=DataConstant.HttpUrl + "PersonInfo/GetRedActivities" + "/" + sp.getAccount() +"/"+(Constant.PAGEINDEX+flag)+"/10";
            String jsonData=	NetworkTool.getJsonData(urlName);
            if (!jsonData.contains("NetWorkErr")){
                List<RedPacket> oldList = redPacketList;
                redPacketJsonData(jsonData,1,0);
                if (redPacketList != oldList) {
                    // flag rises only when a page with rows arrived, so an empty reply asks for
                    // the same page again next time.
                    flag++;
                    handler.sendEmptyMessage(REDPACKET_LOADING);
                } else {
                    // With no new rows the parser has already sent its code; this posted check,
                    // run on the main thread, adds a toast once every Total row is shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && adapter.getCount() >= Constant.Num) {
                                showToast("已是最新数据");
                            }
                        }
                    });
                }
            }else {
                handler.sendEmptyMessage(NETWORK_ERR);
            }
        }};

    //领取红包
    Runnable receivePacketRunnable = new Runnable() {
        @Override
        public void run() {
            String url = DataConstant.HttpUrl +"PersonInfo/RecevieRed";
            // The request body comes from redPacket, which the tap set before this thread started.
            recPacResult=NetworkTool.postDataClient(url,receiveJsonData());
            System.out.println("领取红包,封装数据："+receiveJsonData());
            System.out.println("领取红包："+recPacResult);
            if (recPacResult!= null && recPacResult.contains("result")) {
                try {
                    // If msg cannot be read, recPacMsg keeps whatever value it held before.
                    recPacMsg = new JSONObject(recPacResult).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply mentioning false is a refusal; any other reply counts as received and
                // starts the open step from the main thread.
                if (recPacResult == null || recPacResult.contains("false")){
                    handler.sendEmptyMessage(RECPACKET_ERR);
                }else {
                    handler.sendEmptyMessage(RECPACKET_OK);
                }
            } else {
                // A null reply, or one without result, ends the claim with no message; clearing
                // receiving here lets the next tap start.
                receiving = false;
            }
            }};

    //红包JSON解析
    public void redPacketJsonData(String redPacketJsonData,int h_flag,int i_flag) {
        // Total goes to Constant.Num before the rows are checked, so even an empty reply updates
        // the count that load-more compares against. Non-empty Rows always produce a new list
        // object, which the refresh and load-more callers detect by reference. A missing key or
        // malformed JSON posts REDPACKET_ERR.
        try {
            JSONObject jsonObject = new JSONObject(redPacketJsonData);
            JSONArray jsonArray = new JSONArray(jsonObject.get("Rows").toString());
            Constant.Num=Integer.parseInt(jsonObject.get("Total").toString());//获取数据总条数
            if (jsonArray.length() > 0) {
                //每次解析都重建列表
                redPacketList = new ArrayList<RedPacket>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = new JSONObject(jsonArray.get(i).toString());
                    String guid = jObject.getString("guid");
                    String name = jObject.getString("name");
                    String begTime = jObject.getString("begTime");
                    String endTime = jObject.getString("endTime");
                    String actionType = jObject.getString("actionType");
                    String eGuids = jObject.getString("eGuids");
                    String ePoints = jObject.getString("ePoints");
                    String eNames = jObject.getString("eNames");
                    String remark = jObject.getString("remark");
                    int isOver = jObject.getInt("isOver");
                    int reciveType = jObject.getInt("reciveType");
                    int envelopsType = jObject.getInt("envelopsType");

                    RedPacket redPacket = new RedPacket(guid,name,begTime,isOver,endTime,reciveType,actionType,eGuids,ePoints,eNames,remark,envelopsType);
                    redPacketList.add(redPacket);
                }
                // Only the initial load passes 0; refresh and load-more pass 1 and send their own
                // code after comparing the lists.
                if (h_flag == 0){
                    handler.sendEmptyMessage(REDPACKET_OK);
                }
            }else {
                handler.sendEmptyMessage(REDPACKET_EMPTY);
            }
        }catch (JSONException e) {
            handler.sendEmptyMessage(REDPACKET_ERR);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView,boolean isRefresh) {
        // Each call starts a new worker thread, and the result comes back through handler.
        if (isRefresh){
            //刷新
            new Thread(downRefreshRunnable).start();
        }else {
            //加载更多
            new Thread(loadMoreRunnable).start();
        }
        return false;
    }



    /**
     * receiveJsonData，领取红包
     */
    public String receiveJsonData(){
        // Builds the receive body from the account and the tapped packet's guid, name, eGuids,
        // eNames and ePoints; if a put fails, the error is printed and the keys added so far are
        // still sent.
        JSONObject job=new JSONObject();
        try {
            job.put("loginName", sp.getAccount());
            job.put("guid", redPacket.getGuid());
            job.put("name", redPacket.getName());
            job.put("eGuids",redPacket.geteGuids());
            job.put("eNames",redPacket.geteNames());
            job.put("ePoints",redPacket.getePoints());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * openJsonData，兑换红包
     */
    public String openJsonData(){
        // Sends the user guid, the packet guid and the msg returned by the receive step, so it
        // must run only after receivePacketRunnable has set recPacMsg.
        JSONObject job=new JSONObject();
        try {
            job.put("userGuid", sp.getGuid());
            job.put("aGuid", redPacket.getGuid());
            job.put("msg", recPacMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * Item listener, assigned in initView and given to each adapter the handler creates.
     */
    private View.OnClickListener myListener;

}
