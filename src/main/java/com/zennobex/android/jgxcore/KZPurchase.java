/*
 * Runs an in-app web payment flow and tracks each paid order until the order server confirms it.
 * payPurchase fills the static mCurOrder and posts a message to mHandler, which calls show(); show
 * attaches a WebView and doRequestOrder asks the order server for a payId, and the reply leads
 * doWebServcie to post a signed form into the WebView. When page script calls the "purchase"
 * interface, or the user backs out, dismiss() stores the order in mOrderList, writes the history
 * file and queries its status. Each update() call polls pending orders every mRequestInterval,
 * hands success or failure to native code through nativeOnPurchaseDone while started, and
 * finishPurchase sends the confirmation whose success drops the order. initPurchase loads settings
 * and saved orders, and payPurchase must run before show or dismiss because both read mCurOrder.
 */
package com.zennobex.android.jgxcore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold the WebView, dialogs and request state; mCurOrder and mStarted are static,
 * so every instance shares the current order and the started flag.
 */
public class KZPurchase
{
    /**
     * Creates the spinner only when none exists, so repeated calls (one per page navigation) never
     * stack dialogs. Cancelling it with the back key nulls the field before onUserCancel runs, so
     * a later call builds a fresh dialog.
     */
    void showProgressDialog()
    {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mMainApp.mMainActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mSTR_Connecting);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        mProgressDialog = null;
                        onUserCancel();
                    }
                });
            mProgressDialog.show();
            
            // Stays true after a user cancel and is cleared only by hideProgressDialog; the
            // cancel-confirm dialog reads it to decide whether to reopen the spinner.
            mShowProgressDialog = true;
        }

    }

    /**
     * Clears the flag before dismissing, so declining the cancel-confirm dialog will not bring
     * back a spinner that code has already hidden.
     */
    void hideProgressDialog()
    {
        if(mProgressDialog != null) {
            mShowProgressDialog = false;
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The retry dialog's Retry button calls retry(), which repeats whichever step mState records.
     */
    void onError()
    {
        showDialog(DIALOG_RETRY);
    }

    /**
     * Reached only from the spinner's cancel listener; the purchase view stays open until the user
     * confirms.
     */
    void onUserCancel()
    {
        showDialog(DIALOG_CANCEL);
    }

    /**
     * Ids for showDialog; these are constant expressions (1 and 2), which is what lets them serve
     * as case labels.
     */
    public final int DIALOG_FIRST = 1;
    public final int DIALOG_RETRY = DIALOG_FIRST;
    public final int DIALOG_CANCEL = DIALOG_FIRST + 1;
    public final int DIALOG_LAST = DIALOG_CANCEL; 

    /**
     * UI texts set in the constructor from app properties, each with a built-in fallback when the
     * property is missing.
     */
    private String mSTR_Connecting = null;
    private String mSTR_NetworkError = null;
    private String mSTR_OK = null;
    private String mSTR_Retry = null;
    private String mSTR_Cancel = null;
    private String mSTR_CancelComfirm = null;

    /**
     * Both dialogs are non-cancelable, so the user must press a button; an unknown id shows
     * nothing.
     */
    void showDialog(int id)
    {
        switch (id) {
        case DIALOG_RETRY:
            {
                Dialog dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
                    .setMessage(mSTR_NetworkError)
                    .setCancelable(false)
                    .setPositiveButton(mSTR_Retry,
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               // Retry repeats the failed step first, then closes
                                               // this alert.
                                               retry();
                                               dialog.cancel();
                                           }
                                       })
                    .setNegativeButton(mSTR_Cancel,
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               dialog.cancel();
                                               // Giving up on the error closes the whole purchase
                                               // view; dismiss still records the order if a payId
                                               // was already received.
                                               dismiss();
                                           }
                                       })
                    .create();
                dlg.show();
            }
        break;

        case DIALOG_CANCEL:
            {
                Dialog dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
                    .setMessage(mSTR_CancelComfirm)
                    .setCancelable(false)
                    .setPositiveButton(mSTR_OK,
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               dialog.cancel();
                                               // Confirming the cancel closes the purchase view the
                                               // same way.
                                               dismiss();
                                           }
                                       })
                    .setNegativeButton(mSTR_Cancel,
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               dialog.cancel();
                                               // Declining the cancel resumes the wait by reopening
                                               // the spinner that the user dismissed.
                                               if(mShowProgressDialog)
                                                   showProgressDialog();
                                           }
                                       })
                    .create();
                dlg.show();
            }
        break;
        }
    }

    /**
     * Default endpoints; initPurchase replaces each one whose property is present.
     */
    private String mRequestOrderURL = "http://pay.studio.example/pay/getPayid";
    private String mGetOrdersStatusURL = "http://pay.studio.example/pay/queryOrdersStatus";
    private String mConfirmOrderURL = "http://pay.studio.example/pay/payComplete";
    private String mWebServiceURL = "http://passport.publisher.example/m/pay.do?m=toPay";
    /**
     * Appended last to the signed string in doWebServcie; initPurchase can replace it from
     * KZPURCHASE_KEY.
     */
    private String mKey = "YOUR_SIGN_KEY";

    private JNIApp mMainApp = null;
    JSONHttpRequest mJSONHttpRequest = null;
    /**
     * Milliseconds between status polls; startPurchase sets it from seconds, e.g. 20 becomes
     * 20000.
     */
    private int mRequestInterval = 20000;
    /**
     * Polls allowed per order; copied into each order's mRequestCount.
     */
    private int mTryRequestCount = 10;

    /**
     * mState records the step that retry() should repeat.
     */
    private final int STATE_READY = 0;
    private final int STATE_REQUESTORDER = 1;
    private final int STATE_WEBBROWSER = 2;

    private int mState = STATE_READY;
    private WebView mWebView = null;
    private ProgressDialog mProgressDialog = null;
    private boolean mShowProgressDialog = false;
    private boolean mShowPurchaseUI = false;

    /**
     * Latest reply to the order request; doWebServcie reads payId and time from it.
     */
    private JSONObject mOrderRespondJSON = null;

    /**
     * One order's request fields plus its tracking state. The STATUS values match the "status"
     * codes the status server returns; mServerStatus keeps the raw code and mResult the outcome
     * reported to native code.
     */
    private static class OrderInfo {
        public final static int STATUS_PROGRESSING = 0;
        public final static int STATUS_SUCCESSFUL = 1;
        public final static int STATUS_FAILED = -1;
        public final static int STATUS_TIMEOUT = -2;
        public final static int STATUS_VERIFYERROR = -3;
        public final static int STATUS_INVALIDORDER = -4;
        public final static int STATUS_ALREADYCONFIRM = 2;

        /**
         * mResult defaults to 0 and mServerStatus to 0 (progressing), so a fresh order counts as
         * pending for polling.
         */
        public int mResult = 0;
        public int mServerStatus = 0;
        public String mOrderID = "";
        public String mGameID = "";
        public String mAreaID = "";
        public String mServerID = "";
        public String mIMEI = "";
        public String mAccountID = "";
        public String mRoleID = "";
        public Double mPayPrice = 0.0;
        public String mPayMemo = "";
        public String mCBURL = "";
        public String mChannelID = "";
        public String mDeviceType = "";
        public String mDeviceID = "";
        public String mGVersion = "";
        public String mOSVersion = "";
        public String mUserData = "";
        /**
         * Sent with both requests but not written by saveLocalOrder, so orders reloaded from the
         * file have it empty.
         */
        public String mPayType = "";

        /**
         * Set by finishPurchase; finished orders are neither polled nor reported.
         */
        public boolean mFinished = false;
        /**
         * Polls left for this order; -1 means no limit. New objects start at -1, payPurchase sets
         * mTryRequestCount, and orders loaded from the file keep -1 until startPurchase.
         */
        public int mRequestCount = -1;
    }

    /**
     * Set on back key down while the view is shown, so that only a matching key up closes it.
     */
    private boolean mBackPressed = false;

    /**
     * mStarted gates both queuing and delivery of results to native code; mCurOrder is null until
     * the first payPurchase.
     */
    private static boolean mStarted = false;
    private static OrderInfo mCurOrder = null;

    /**
     * Stub of the in-flight order request; the listener compares against it to ignore replies from
     * requests that were replaced or cancelled.
     */
    private JSONHttpRequestStub mRequestOrder = null;
    /**
     * Exposed to page script under the name "purchase". Each of the three methods only posts
     * HIDE_ANDKDIALOG, so dismiss runs on mHandler's thread instead of the thread the WebView
     * calls the bridge on.
     */
    private Object mJSInterface = new Object()
        {
            public void onSuccess()
            {
                mHandler.sendEmptyMessage(HIDE_ANDKDIALOG);
            }

            public void onFail()
            {
                mHandler.sendEmptyMessage(HIDE_ANDKDIALOG);
            }
            
            public void closePage()
            {
                mHandler.sendEmptyMessage(HIDE_ANDKDIALOG);
            }
        };

    private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener()
        {
            public void OnJSONRequestDone(JSONHttpRequestStub stub)
            {
                // A reply from an older stub is dropped; doRequestOrder and dismiss replace or
                // clear mRequestOrder, so only the newest request counts.
                if(mRequestOrder == stub)
                {
                    mRequestOrder = null;
            
                    mOrderRespondJSON = stub.mJSONObject;
                    // Only a reply carrying payId moves on; storing it in mCurOrder is what makes
                    // dismiss later save and poll this order.
                    if(mOrderRespondJSON != null &&
                       mOrderRespondJSON.has("payId") == true) {
                        try {
                            mCurOrder.mOrderID = mOrderRespondJSON.getString("payId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError();
                            return;
                        }
                        
                        // The connecting spinner is still open here, so doWebServcie's
                        // showProgressDialog does nothing and the following hide closes it; later
                        // navigations reopen it through shouldOverrideUrlLoading.
                        doWebServcie();
                        hideProgressDialog();
                    }
                    else {
                        // mState is still STATE_REQUESTORDER, so Retry sends a new order request.
                        onError();
                    }
                }
            }
            
            public void OnJSONRequestError(JSONHttpRequestStub stub, int errorcode)
            {
                // Unlike the done callback this clears the field without comparing stubs.
                mRequestOrder = null;
                hideProgressDialog();
                
                onError();
            }

            public void OnJSONRequestCancel(JSONHttpRequestStub stub)
            {
                // Cancellation comes from this class itself, so no dialog is shown.
                mRequestOrder = null;
                hideProgressDialog();
            }
        };

    /**
     * Built in the constructor; payPurchase and the script bridge post to it so show and dismiss
     * run on the thread that created this object.
     */
    private Handler mHandler = null;
    private final static int SHOW_ANDKDIALOG = 0;
    private final static int HIDE_ANDKDIALOG = 1;

    /**
     * mOrderList holds orders with a payId that still await confirmation, keyed by payId, and is
     * the content of the history file. mRequestStatusList holds orders whose status query is in
     * flight, preventing duplicate queries. mNotifyOrderList queues results for update() to pass
     * to native code.
     */
    private Hashtable<String, OrderInfo> mOrderList = new Hashtable<String, OrderInfo>();
    private Hashtable<String, OrderInfo> mRequestStatusList = new Hashtable<String, OrderInfo>();
    private Vector<OrderInfo> mNotifyOrderList = new Vector<OrderInfo>(); 

    /**
     * Success removes the order from memory; the file drops it on the next saveLocalOrder. Each
     * error calls finishPurchase again at once, resending the confirmation.
     */
    private JSONHttpRequestListener mConfirmOrderListener = new JSONHttpRequestListener() {
            public void OnJSONRequestDone(JSONHttpRequestStub stub) {
                if(stub.mUserData != null) {
                    OrderInfo orderinfo = (OrderInfo)stub.mUserData;
                    synchronized(mOrderList) {
                        mOrderList.remove(orderinfo.mOrderID);
                    }
                }
            }

            public void OnJSONRequestError(JSONHttpRequestStub stub, int errorcode) {
                if(stub.mUserData != null) {
                    OrderInfo orderinfo = (OrderInfo)stub.mUserData;
                    finishPurchase(orderinfo.mOrderID);
                }
            }
            public void OnJSONRequestCancel(JSONHttpRequestStub stub) {}
        };

    /**
     * Time of the last status query or reply; update() polls once more than mRequestInterval has
     * passed since it.
     */
    private long time = System.currentTimeMillis();
    /**
     * Expects a JSON array of objects with payId and status; ids not in mOrderList are ignored.
     */
    private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {
            public void OnJSONRequestDone(JSONHttpRequestStub stub) {
                try {
                    if(stub.mJSONArray != null) {
                        JSONArray jsarray = stub.mJSONArray;
                        synchronized (mOrderList) {
                            for(int i = 0; i < jsarray.length(); i++) {
                                JSONObject item = jsarray.getJSONObject(i);
                                if(item.has("payId") && item.has("status")) {
                                    String orderid = item.getString("payId");
                                    OrderInfo orderinfo = mOrderList.get(orderid);
                                    if(orderinfo != null) {
                                        orderinfo.mServerStatus = item.getInt("status");
                                        // Success and failure are queued for native code only
                                        // while started and not finished; otherwise mResult stays
                                        // set and startPurchase queues the order later. Timeout,
                                        // already confirmed and invalid all become STATUS_TIMEOUT
                                        // and are confirmed without notifying native code.
                                        // Progressing and verify error leave the order for the
                                        // next poll.
                                        switch (orderinfo.mServerStatus) {
                                        case OrderInfo.STATUS_FAILED:
                                            orderinfo.mResult = OrderInfo.STATUS_FAILED;
                                            // Once mServerStatus is 1 or -1 the batch poller no
                                            // longer selects the order, so repeated polls do not
                                            // queue it again.
                                            if(!orderinfo.mFinished && KZPurchase.mStarted) {
                                                synchronized (mNotifyOrderList) {
                                                    mNotifyOrderList.add(orderinfo);
                                                }
                                            }
                                            break;
                                        case OrderInfo.STATUS_SUCCESSFUL:
                                            orderinfo.mResult = OrderInfo.STATUS_SUCCESSFUL;
                                            if(!orderinfo.mFinished && KZPurchase.mStarted) {
                                                synchronized (mNotifyOrderList) {
                                                    mNotifyOrderList.add(orderinfo);
                                                }
                                            }
                                            break;
                                        case OrderInfo.STATUS_TIMEOUT:
                                        case OrderInfo.STATUS_ALREADYCONFIRM:
                                        case OrderInfo.STATUS_INVALIDORDER:
                                            orderinfo.mResult = OrderInfo.STATUS_TIMEOUT;
                                            finishPurchase(orderid);
                                            break;
                                        case OrderInfo.STATUS_PROGRESSING:
                                            break;
                                        case OrderInfo.STATUS_VERIFYERROR:
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed item stops the rest of the array, but the in-flight cleanup
                    // below still runs.
                    e.printStackTrace();
                }

                // mUserData is the Vector built by requestOrderInfo; removing its ids lets those
                // orders be queried again.
                Vector<OrderInfo> requestlist = (Vector<OrderInfo>)stub.mUserData;
                if(requestlist != null) {
                    int n = requestlist.size();
                    synchronized(mRequestStatusList) {
                        for(int i = 0; i < n; i++) {
                            mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
                        }
                    }
                }


                // Restarting the timer at the reply means the next poll waits a full interval
                // after this answer.
                time = System.currentTimeMillis();
            }

            public void OnJSONRequestError(JSONHttpRequestStub stub, int errorcode) {
                // Error and cancel leave statuses unchanged and only release the in-flight ids, so
                // the orders are retried on later polls while their counts last.
                time = System.currentTimeMillis();

                Vector<OrderInfo> requestlist = (Vector<OrderInfo>)stub.mUserData;
                if(requestlist != null) {
                    int n = requestlist.size();
                    synchronized(mRequestStatusList) {
                        for(int i = 0; i < n; i++) {
                            mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
                        }
                    }
                }
            }

            public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
                time = System.currentTimeMillis();

                Vector<OrderInfo> requestlist = (Vector<OrderInfo>)stub.mUserData;
                if(requestlist != null) {
                    int n = requestlist.size();
                    synchronized(mRequestStatusList) {
                        for(int i = 0; i < n; i++) {
                            mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
                        }
                    }
                }
            }
        };

    /**
     * new Handler() binds to the calling thread's Looper, so construction must happen on a thread
     * that has one, normally the activity's UI thread.
     */
    public KZPurchase(JNIApp app)
    {
        mMainApp = app;

        mJSONHttpRequest = new JSONHttpRequest(mMainApp.mMainActivity);

        mWebView = new WebView(mMainApp.mMainActivity);
        // Fills the parent layout, so the page covers the game view while shown.
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                                     RelativeLayout.LayoutParams.FILL_PARENT,
                                     RelativeLayout.LayoutParams.FILL_PARENT));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            });

        // Shows the spinner on each navigation the client intercepts and hides it when a page
        // finishes or fails to load.
        mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished (WebView view, String url)    
                {
                    super.onPageFinished(view, url);
                    hideProgressDialog();
                }

                @Override
                public void onReceivedError(WebView view,
                                            int errorCode,
                                            String description,
                                            String failingUrl)
                {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    hideProgressDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    showProgressDialog();
                    // Returning the default result lets the WebView load the link itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Page script reaches mJSInterface through the global object named "purchase".
            mWebView.addJavascriptInterface(mJSInterface, "purchase");

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what) {
                // SHOW comes from payPurchase, HIDE from the script bridge.
                case SHOW_ANDKDIALOG:
                    show();
                    break;
                case HIDE_ANDKDIALOG:
                    dismiss();
                    break;
                }
            }
            };

        // Each text falls back to a built-in string when the property is absent.
        mSTR_Connecting = mMainApp.getProperty("DC_CONNECTING");
        if(mSTR_Connecting == null)
            mSTR_Connecting = "正在连接，请稍候...";
        
        mSTR_NetworkError = mMainApp.getProperty("DC_NETWORKERROR");
        if(mSTR_NetworkError == null)
            mSTR_NetworkError = "网络错误，请重试";
        
        mSTR_OK = mMainApp.getProperty("OK");
        if(mSTR_OK == null)
            mSTR_OK = "确定";
        
        mSTR_Retry = mMainApp.getProperty("Retry");
        if(mSTR_Retry == null)
            mSTR_Retry = "重试";

        mSTR_Cancel = mMainApp.getProperty("Cancel");
        if(mSTR_Cancel == null)
            mSTR_Cancel = "取消";
        
        mSTR_CancelComfirm = mMainApp.getProperty("DC_CANCELCOMFIRM");
        if(mSTR_CancelComfirm == null)
            mSTR_CancelComfirm = "您确定要取消购买吗？";
        
    }

    /**
     * Must be paired with dismiss: adding a WebView that already has a parent makes addView throw.
     * Leaving fullscreen shows the status bar while paying; clearing the page and history starts
     * each purchase blank before a new order is requested.
     */
    public void show()
    {
        mShowPurchaseUI = true;

        mMainApp.mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mMainApp.mMainLayout.addView(mWebView);

        mWebView.bringToFront();
        mWebView.requestFocus();
        mWebView.clearView(); 
        mWebView.clearHistory(); 

        // doRequestOrder immediately replaces this with STATE_REQUESTORDER.
        mState = STATE_READY;
        
        doRequestOrder();
    }

    /**
     * Undoes show and is reached from the back key, both dialogs and the script bridge; it needs
     * mCurOrder to be non-null.
     */
    public void dismiss()
    {
        mWebView.clearView();
        mMainApp.mMainLayout.removeView(mWebView);
        mMainApp.mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An empty id means the order server never returned a payId, so nothing is recorded.
        if(!mCurOrder.mOrderID.equals("")) {
            synchronized(mOrderList) {
                mOrderList.put(mCurOrder.mOrderID, mCurOrder);
                // The whole list is rewritten, so the file always reflects memory at this point.
                saveLocalOrder();
            }
            // Queries this order's status at once instead of waiting for the next timed poll; it
            // is skipped if a query is already in flight.
            requestOrderInfo(mCurOrder);
        }

        // Clearing the field also makes a late reply fail the identity check in
        // mRequestOrderListener.
        if(mRequestOrder != null) {
            mJSONHttpRequest.cancel(mRequestOrder);
            mRequestOrder = null;
        }


        mShowPurchaseUI = false;
    }


    /**
     * Sends the order fields to the order server and waits behind the spinner. The price uses
     * Double.toString, so 6 is sent as "6.0", while doWebServcie sends "6.00".
     */
    void doRequestOrder()
    {
        mOrderRespondJSON = null;

        // Only the newest request should be answered; the old stub is cancelled and then replaced
        // below.
        if(mRequestOrder != null)
            mJSONHttpRequest.cancel(mRequestOrder);

        // Set before sending, so Retry after a failed reply repeats this request.
        mState = STATE_REQUESTORDER;

        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        paramPairs.add(new BasicNameValuePair("gameid", mCurOrder.mGameID));
        paramPairs.add(new BasicNameValuePair("areaid", mCurOrder.mAreaID));
        paramPairs.add(new BasicNameValuePair("serverid", mCurOrder.mServerID));
        paramPairs.add(new BasicNameValuePair("imei", mCurOrder.mIMEI));
        paramPairs.add(new BasicNameValuePair("accountid", mCurOrder.mAccountID));
        paramPairs.add(new BasicNameValuePair("roleid", mCurOrder.mRoleID));
        paramPairs.add(new BasicNameValuePair("payprice", mCurOrder.mPayPrice.toString()));
        paramPairs.add(new BasicNameValuePair("paymemo", mCurOrder.mPayMemo));
        paramPairs.add(new BasicNameValuePair("cburl", mCurOrder.mCBURL));
        paramPairs.add(new BasicNameValuePair("channel", mCurOrder.mChannelID));
        paramPairs.add(new BasicNameValuePair("device_type", mCurOrder.mDeviceType));
        paramPairs.add(new BasicNameValuePair("device_id", mCurOrder.mDeviceID));
        paramPairs.add(new BasicNameValuePair("gversion", mCurOrder.mGVersion));
        paramPairs.add(new BasicNameValuePair("osversion", mCurOrder.mOSVersion));
        paramPairs.add(new BasicNameValuePair("payTypeId", mCurOrder.mPayType));
        
        mRequestOrder = mJSONHttpRequest.request(mRequestOrderURL, paramPairs, mRequestOrderListener, mCurOrder);

        showProgressDialog();
    }

    /**
     * Builds the payment form from the reply's payId and time plus the order fields, signs it and
     * posts it into the WebView. A missing payId or time shows the retry dialog and sets mState
     * back so Retry asks for a new order.
     */
    void doWebServcie()
    {
        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();

        String payId;
        String payTime;
        
        try {
            if(mOrderRespondJSON == null)
                throw new Exception("order error!");
            
            if(mOrderRespondJSON.has("payId") == false)
                throw new Exception("order error!");
            payId = mOrderRespondJSON.getString("payId");
            
            if(mOrderRespondJSON.has("time") == false)
                throw new Exception("order error!");
            payTime = mOrderRespondJSON.getString("time");

        } catch (Exception e) {
            e.printStackTrace();
            onError();
            mState = STATE_REQUESTORDER;
            return;
        }
        paramPairs.add(new BasicNameValuePair("payTypeId", mCurOrder.mPayType));
        paramPairs.add(new BasicNameValuePair("payId", payId));
        paramPairs.add(new BasicNameValuePair("paytime", payTime));
        paramPairs.add(new BasicNameValuePair("gameid", mCurOrder.mGameID));
        paramPairs.add(new BasicNameValuePair("areaid", mCurOrder.mAreaID));
        paramPairs.add(new BasicNameValuePair("serverid", mCurOrder.mServerID));
        paramPairs.add(new BasicNameValuePair("imei", mCurOrder.mIMEI));
        paramPairs.add(new BasicNameValuePair("accountid", mCurOrder.mAccountID));
        paramPairs.add(new BasicNameValuePair("roleid", mCurOrder.mRoleID));
        paramPairs.add(new BasicNameValuePair("payprice", String.format("%.2f", mCurOrder.mPayPrice)));
        paramPairs.add(new BasicNameValuePair("paymemo", mCurOrder.mPayMemo));
        // signature: MD5 over the order fields followed by the shared key
        String signstr = String.format("%s%s%s%.2f%s%s%s",
                                       payId,
                                       mCurOrder.mGameID,
                                       mCurOrder.mIMEI,
                                       mCurOrder.mPayPrice,
                                       payTime,
                                       mCurOrder.mPayMemo,
                                       mKey);
        // Set before posting, so a Retry after a failed page repeats the post with the same payId.
        mState = STATE_WEBBROWSER;
        try {
            // Fields are concatenated with no separators in the order payId, gameid, imei, price,
            // time, memo, key. For payId P1, game G1, IMEI I9, price 6, time T and memo M with key
            // K this gives "P1G1I96.00TMK", hashed from its UTF-8 bytes into 32 lowercase hex
            // digits.
            paramPairs.add(new BasicNameValuePair("sign", toMd5(signstr.getBytes("UTF-8"))));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        try {

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramPairs, "UTF-8");
            // The body is the same pairs URL-encoded as form data, which postUrl sends as a POST
            // to the payment page.
            mWebView.postUrl(mWebServiceURL, EntityUtils.toByteArray(entity));
            showProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
            onError();
            mState = STATE_REQUESTORDER;
        }
    }

    void retry()
    {
        // STATE_READY has nothing to repeat, so Retry then just closes the alert.
        switch (mState) {
        case STATE_REQUESTORDER:
            doRequestOrder();
            break;
        case STATE_WEBBROWSER:
            doWebServcie();
            break;
        case STATE_READY:
            break;
        }
    }

    /**
     * While the view is shown the back key is consumed, so the activity does not handle it;
     * closing waits for the key up.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(mShowPurchaseUI) {
            if(KeyEvent.KEYCODE_BACK == keyCode) {

                mBackPressed = true;
                
                return true;

            }
        }
        return false;
    }

    /**
     * Closes only when the matching key down was seen while shown, so a stray key up does not
     * close a newly opened view; the event is consumed either way.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(mShowPurchaseUI) {
            if(KeyEvent.KEYCODE_BACK == keyCode) {

                if(mBackPressed) {
                    mBackPressed = false;
                    dismiss();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles WebView network notifications with the activity lifecycle; any exception is only
     * printed.
     */
    public void onResume()
    {
        try {
            WebView.enablePlatformNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause()
    {
        try {
            WebView.disablePlatformNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each property replaces its default only when present. Loading saved orders here lets a later
     * startPurchase reset their poll counts and report their results.
     */
    public void initPurchase()
    {
        String url;
        
        url = mMainApp.getProperty("KZPURCHASE_REQUESTORDER_URL");
        if(url != null)
            mRequestOrderURL = url;

        url = mMainApp.getProperty("KZPURCHASE_GETORDERSSTATUS_URL");
        if(url != null)
            mGetOrdersStatusURL = url;

        url = mMainApp.getProperty("KZPURCHASE_CONFIRMORDER_URL");
        if(url != null)
            mConfirmOrderURL = url;

        url = mMainApp.getProperty("KZPURCHASE_WEBSERVICE_URL");
        if(url != null)
            mWebServiceURL = url;

        url = mMainApp.getProperty("KZPURCHASE_KEY");
        if(url != null)
            mKey = url;

        loadLocalOrder();
    }

    /**
     * Writes the current order list so pending orders survive until the next initPurchase.
     */
    public void freePurchase()
    {
        saveLocalOrder();
    }

    /**
     * interval is in seconds and reqcount is polls per order; (30, 5) polls each pending order at
     * most five times, 30000 ms apart. Every saved order gets a fresh count; finished or timed-out
     * ones are confirmed again, and settled ones are queued for update() to report.
     */
    public void startPurchase(int interval, int reqcount)
    {
        mStarted = true;
        mRequestInterval = interval * 1000;
        mTryRequestCount = reqcount;

        synchronized(mOrderList) {
            Enumeration<OrderInfo> enumeration = mOrderList.elements();
            if(enumeration != null) {
                while(enumeration.hasMoreElements()) {
                    OrderInfo orderinfo = enumeration.nextElement();
                    orderinfo.mRequestCount = mTryRequestCount;
                    
                    if(orderinfo.mFinished || OrderInfo.STATUS_TIMEOUT == orderinfo.mResult) {
                        finishPurchase(orderinfo.mOrderID);
                    }
                    else if(OrderInfo.STATUS_SUCCESSFUL == orderinfo.mResult ||
                            OrderInfo.STATUS_FAILED == orderinfo.mResult) {
                        synchronized (mNotifyOrderList) {
                            mNotifyOrderList.add(orderinfo);
                        } 
                    }
                }
            }
        }
    }

    /**
     * While stopped, results are neither queued nor delivered, but update() keeps polling.
     */
    public void stopPurchase()
    {
        mStarted = false;
    }

    /**
     * Builds a new mCurOrder and opens the purchase view through mHandler. payprice goes through
     * Double.valueOf, so non-numeric text throws NumberFormatException before any view appears.
     */
    public void payPurchase(String gameid,   //游戏标识
                            String areaid,        //分区标识
                            String serverid,      //服务器标识
                            String accountid,     //账号标识
                            String roleid,        //角色标识
                            String payprice,      //支付总金额
                            String paymemo,       //支付请求备注
                            String cburl,         //游戏服务器返回购买地址
                            String channel,       //游戏发行商渠道标识
                            String userdata,
                            String paytype)         //后台支付接口类型
    {
        mCurOrder = new OrderInfo();
        mCurOrder.mGameID = gameid;
        mCurOrder.mAreaID = areaid;
        mCurOrder.mServerID = serverid;
        mCurOrder.mAccountID= accountid;
        mCurOrder.mRoleID = roleid;
        mCurOrder.mPayPrice = Double.valueOf(payprice);
        mCurOrder.mPayMemo = paymemo;
        mCurOrder.mCBURL = cburl;
        mCurOrder.mChannelID = channel;
        mCurOrder.mUserData = userdata;
        mCurOrder.mPayType = paytype;
        mCurOrder.mRequestCount = mTryRequestCount;

        String imei = null;
        // The activity's package name is used to look up the app's versionName; any failure leaves
        // "0".
        String packagename = mMainApp.mMainActivity.getClass().getPackage().getName();

        TelephonyManager tel = (TelephonyManager) mMainApp.mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tel != null)
            imei = tel.getDeviceId();

        // Without a telephony device id the Wi-Fi MAC address is used, and the fixed value below
        // if neither is available.
        if(imei == null) {
            WifiManager wm = (WifiManager)mMainApp.mMainActivity.getSystemService(Context.WIFI_SERVICE);
            if(wm != null) {
                imei = wm.getConnectionInfo().getMacAddress();
            }
        }

        if(imei != null)
            mCurOrder.mIMEI = imei;
        else
            mCurOrder.mIMEI = "1234567890";
        
        mCurOrder.mDeviceType = "ANDK";

        mCurOrder.mDeviceID = Build.MODEL;
        // Build.VERSION.SDK is the API level as a string.
        mCurOrder.mOSVersion = Build.VERSION.SDK;

        try {
            mCurOrder.mGVersion = mMainApp.mMainActivity.getPackageManager().
                getPackageInfo(packagename, 0).versionName;
        } catch (Exception e) {
            mCurOrder.mGVersion = "0";
            e.printStackTrace();
        }

        mHandler.sendEmptyMessage(SHOW_ANDKDIALOG);
    }

    /**
     * Ids not in mOrderList are ignored. Marking the order finished stops polling and reporting at
     * once, while it leaves the list only when the confirm request succeeds.
     */
    public void finishPurchase(String orderid)
    {
        OrderInfo orderinfo = mOrderList.get(orderid);
        if(orderinfo != null) {

            orderinfo.mFinished = true;

            List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
            paramPairs.add(new BasicNameValuePair("payId", orderid));
            mJSONHttpRequest.request(mConfirmOrderURL, paramPairs, mConfirmOrderListener, orderinfo);
        }
    }

    /**
     * Receives the result, raw server status and order fields; the price arrives as a two-decimal
     * string.
     */
    private native void nativeOnPurchaseDone(int result,
                                             int serverstatus,
                                             String orderid,
                                             String gameid,
                                             String areaid,
                                             String serverid,
                                             String accountid,
                                             String roleid,
                                             String payprice,
                                             String paymemo,
                                             String cburl,
                                             String channel,
                                             String userdata);

    /**
     * Copies and clears the queue under its lock, then calls native code outside the lock. Orders
     * finished after being queued are skipped.
     */
    public void update()
    {
        if(mStarted) {
            Vector<OrderInfo> tempvector = null;
            synchronized(mNotifyOrderList) {
                if(mNotifyOrderList.size() > 0) {
                    tempvector = (Vector<OrderInfo>)mNotifyOrderList.clone();
                    mNotifyOrderList.clear();
                }
            }

            if(tempvector != null) {
                int n = tempvector.size();
                for(int i = 0; i < n; i++) {
                    OrderInfo orderinfo = tempvector.elementAt(i);
                    if(!orderinfo.mFinished) {
                        nativeOnPurchaseDone(orderinfo.mResult,
                                             orderinfo.mServerStatus,
                                             orderinfo.mOrderID,
                                             orderinfo.mGameID,
                                             orderinfo.mAreaID,
                                             orderinfo.mServerID,
                                             orderinfo.mAccountID,
                                             orderinfo.mRoleID,
                                             String.format("%.2f", orderinfo.mPayPrice),
                                             orderinfo.mPayMemo,
                                             orderinfo.mCBURL,
                                             orderinfo.mChannelID,
                                             orderinfo.mUserData);
                    }
                }
            }
        }

        // With 20000 ms and the last query at time 0, the next batch goes out on the first update
        // after 20000 ms.
        if(System.currentTimeMillis() - time > mRequestInterval) {
            requestOrderInfo();
            time = System.currentTimeMillis();
        }
    }
    
    
    /**
     * File layout: an int count, then per order the fields in exactly this order; it must match
     * saveLocalOrder. A missing file, as on first run, throws and is printed, leaving the list
     * empty; orders read before a failure stay loaded.
     */
    private void loadLocalOrder()
    {
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(new File(mMainApp.mMainActivity.getFilesDir(), "kzpurchasehistory.dat")));
            int n = dis.readInt();
            for(int i = 0; i < n; i++) {
                OrderInfo orderinfo = new OrderInfo();
                orderinfo.mResult = dis.readInt();
                orderinfo.mServerStatus = dis.readInt();
                orderinfo.mOrderID = dis.readUTF();
                orderinfo.mGameID = dis.readUTF();
                orderinfo.mAreaID = dis.readUTF();
                orderinfo.mServerID = dis.readUTF();
                orderinfo.mIMEI = dis.readUTF();
                orderinfo.mAccountID = dis.readUTF();
                orderinfo.mRoleID = dis.readUTF();
                orderinfo.mPayPrice = dis.readDouble();
                orderinfo.mPayMemo = dis.readUTF();
                orderinfo.mCBURL = dis.readUTF();
                orderinfo.mChannelID = dis.readUTF();
                orderinfo.mDeviceType = dis.readUTF();
                orderinfo.mDeviceID = dis.readUTF();
                orderinfo.mGVersion = dis.readUTF();
                orderinfo.mOSVersion = dis.readUTF();
                orderinfo.mUserData = dis.readUTF();
                orderinfo.mFinished = dis.readBoolean();
                mOrderList.put(orderinfo.mOrderID, orderinfo);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole file with the count first, in the field order loadLocalOrder reads.
     */
    private void saveLocalOrder()
    {
        try {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mMainApp.mMainActivity.getFilesDir(), "kzpurchasehistory.dat")));
            dos.writeInt(mOrderList.size());
            Enumeration<OrderInfo> enumeration = mOrderList.elements();
            if(enumeration != null) {
                while(enumeration.hasMoreElements()) {
                    OrderInfo orderinfo = enumeration.nextElement();
                    dos.writeInt(orderinfo.mResult);
                    dos.writeInt(orderinfo.mServerStatus);
                    dos.writeUTF(orderinfo.mOrderID);
                    dos.writeUTF(orderinfo.mGameID);
                    dos.writeUTF(orderinfo.mAreaID);
                    dos.writeUTF(orderinfo.mServerID);
                    dos.writeUTF(orderinfo.mIMEI);
                    dos.writeUTF(orderinfo.mAccountID);
                    dos.writeUTF(orderinfo.mRoleID);
                    dos.writeDouble(orderinfo.mPayPrice);
                    dos.writeUTF(orderinfo.mPayMemo);
                    dos.writeUTF(orderinfo.mCBURL);
                    dos.writeUTF(orderinfo.mChannelID);
                    dos.writeUTF(orderinfo.mDeviceType);
                    dos.writeUTF(orderinfo.mDeviceID);
                    dos.writeUTF(orderinfo.mGVersion);
                    dos.writeUTF(orderinfo.mOSVersion);
                    dos.writeUTF(orderinfo.mUserData);
                    dos.writeBoolean(orderinfo.mFinished);
                }
            }
            dos.flush();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }

    /**
     * Single-order query used by dismiss; it ignores mRequestCount and mFinished, and returns
     * early if this order's query is already in flight.
     */
    private void requestOrderInfo(OrderInfo orderinfo)
    {
        Vector<OrderInfo> requestlist = new Vector<OrderInfo>();
        synchronized (mRequestStatusList) {
            if(mRequestStatusList.get(orderinfo.mOrderID) != null) // status request already pending
                return;
            
            mRequestStatusList.put(orderinfo.mOrderID, orderinfo);
            requestlist.add(orderinfo);
        }

        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        paramPairs.add(new BasicNameValuePair("payIds", orderinfo.mOrderID));
        mJSONHttpRequest.request(mGetOrdersStatusURL, paramPairs, mGetOrdersStatusListener, requestlist);
    }

    /**
     * Batch poll: an order qualifies when not finished and its count is -1 or above zero. The
     * count drops on every tick the order qualifies, even if its query is still in flight, so with
     * 10 polls at 20 s the order is polled for about 200 s.
     */
    private void requestOrderInfo()
    {
        Vector<OrderInfo> requestlist = new Vector<OrderInfo>();
       
        synchronized (mOrderList) {
            Enumeration<OrderInfo> enu = mOrderList.elements();
            if(enu != null) {
                while(enu.hasMoreElements()) {
                    OrderInfo orderinfo = enu.nextElement();
                
                    if(!orderinfo.mFinished &&
                       (-1 == orderinfo.mRequestCount || orderinfo.mRequestCount > 0)) {
                        if(-1 != orderinfo.mRequestCount)
                            orderinfo.mRequestCount--;
                        
                        // Only orders still reported as progressing or failing verification need
                        // another query.
                        if(orderinfo.mServerStatus == OrderInfo.STATUS_PROGRESSING || 
                           orderinfo.mServerStatus == OrderInfo.STATUS_VERIFYERROR) {
                            
                            synchronized (mRequestStatusList) {
                                if(mRequestStatusList.get(orderinfo.mOrderID) == null) {
                                    mRequestStatusList.put(orderinfo.mOrderID, orderinfo);
                                    requestlist.add(orderinfo);
                                }
                            }
                        }
                    }
                }
            }
        }

        if(!requestlist.isEmpty()) {
            // Ids are joined with commas, e.g. "A,B,C", all in one request.
            String orders = "";
            for(int i = 0; i < requestlist.size(); i++) {
                String orderid = requestlist.elementAt(i).mOrderID;
                orders += orderid;
                if(i != requestlist.size() - 1) {
                    orders += ",";
                }
            }

            List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
            paramPairs.add(new BasicNameValuePair("payIds", orders));
            mJSONHttpRequest.request(mGetOrdersStatusURL, paramPairs, mGetOrdersStatusListener, requestlist);
        }
    }

    /**
     * Any exception from the digest is rethrown unchecked.
     */
    private static String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            return toHexString(algorithm.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Masking with 0xFF prevents sign extension, so byte -1 gives "ff", not "ffffffff"; single
     * digits get a leading zero, so 0x0A gives "0a" and each byte gives two characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String temp =Integer.toHexString(0xFF & b);
            if(1 == temp.length())
                hexString.append("0");
            hexString.append(temp);
        }
        return hexString.toString();
    }
}
