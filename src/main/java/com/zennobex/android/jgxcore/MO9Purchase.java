/*
 * Runs in-app purchases through an external payment activity and then polls a pay server until
 * each order settles. payPurchase posts to the handler, and doRequestOrderId asks the server for
 * an order id and launches the plugin. getOrderInfo and scheduleNextRequest then poll the status
 * of open orders on a timer. Orders live in mPayments and are kept in a private history file
 * between initPurchase and freePurchase. Settled orders queue in mNotifyList until update()
 * reports them to native code; startPurchase must run first, since update() only reports while
 * started.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MO9Purchase
{
    private static final String TAG = "MO9Purchase";
    
    /**
     * Message codes for mHandler, so that timer and API callers run dialog and network work on the
     * handler's thread.
     */
    private static final int kConfirm = 0;
    private static final int kShowProgressDialog = 1;
    private static final int kHideProgressDialog = 2;
    private static final int kGetOrderInfo = 3;
	public static final int ACTIVITY_RESULT_CODE_OK = 10;
    
    private String mAppId =	"";
    private String mIMEI = "";
    private String mPackageName = "";
    private String mGVersion = "";

    private Activity mMainActivity = null;
    private JNIApp mApp = null;
    private ProgressDialog	mSpinner = null;
    private TextView	mItemInfoView = null;
    
    private Handler	mHandler = null;
    private JSONHttpRequest mJSONHttpRequest = null;
    private JSONHttpRequestStub mRequestOrderIdStub = null;
    
    private Hashtable<String, ItemInfo>	mItems = new Hashtable<String, ItemInfo>();

    /**
     * Poll delay in milliseconds, and polls allowed per order; startPurchase overwrites both.
     */
    private int	mRequestInterval = 20000;
    private int	mTryRequestCount = 10;
    private Timer mRequestScheduleTimer = null;
    private boolean	mStarted = false; 
    private PayInfo	mCurPayInfo = null;
    
    /**
     * Orders keyed by server order id, the ones load() restores and save() writes.
     */
    private Hashtable<String, PayInfo>	mPayments = new Hashtable<String, PayInfo>();
    /**
     * Orders whose status query is in flight; getOrderInfo skips these, so one order is never in
     * two concurrent queries.
     */
    private Hashtable<String, PayInfo>	mRequestStatusList = new Hashtable<String, PayInfo>();
    /**
     * Settled orders waiting for update() to hand them to native code.
     */
    private Vector<PayInfo>	mNotifyList = new Vector<PayInfo>();

    /**
     * Handles the batch status reply, where each array entry carries payId and status. Status 1
     * marks success and 2 failure, and both queue for notify. Status 3 and unknown codes reset
     * mServerStatus to 0 so the order is polled again, and 4 drops it. Orders that are no longer 0
     * are skipped by later polls.
     */
    private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() 
    {
    	public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			try {
	    		if (null != stub.mJSONArray) {
	    			JSONArray jsarray = stub.mJSONArray;
	    			Log.i(TAG, "mGetOrdersStatusListener.OnJSONRequestDone:" + jsarray.length());
    				synchronized (mPayments) {
    					for (int index = 0; index < jsarray.length(); index = index + 1) {
    						JSONObject item = jsarray.getJSONObject(index);
    						if (item.has("payId") && item.has("status")) {
        						String orderid = item.getString("payId");
	        					PayInfo payinfo = mPayments.get(orderid);
	        					if (null != payinfo) {
	            					payinfo.mServerStatus = item.getInt("status");
	                    			Log.i(TAG, "orderid:" + orderid);
	            					Log.i(TAG, "status:" + payinfo.mServerStatus);
            						switch(payinfo.mServerStatus) {
             						case 1:
               							paySuccessful(payinfo);
               							break;
             						case 2:
               							payFailed(payinfo);
               							break;
             						case 3:
               							payinfo.mServerStatus = 0;
               							break;
             						case 4:
               							mPayments.remove(orderid);
               							break;
             						default:
             							payinfo.mServerStatus = 0;
               							break;
								}
	        					}
							}
						}
    				}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// mUserData is the batch built in getOrderInfo; clearing it from mRequestStatusList
			// lets those orders be queried again on the next cycle.
			@SuppressWarnings("unchecked")
			Vector<PayInfo>	requestlist = (Vector<PayInfo>)stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						PayInfo payinfo = requestlist.elementAt(i);
						mRequestStatusList.remove(payinfo.mOrderId);
					}
				}
			}
			// Every outcome (done, error, cancel) rearms the timer, which keeps the polling loop
			// going.
			scheduleNextRequest();
		}

		public void OnJSONRequestError(JSONHttpRequestStub stub, int err) {
			@SuppressWarnings("unchecked")
			Vector<PayInfo>	requestlist = (Vector<PayInfo>)stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						PayInfo payinfo = requestlist.elementAt(i);
						mRequestStatusList.remove(payinfo.mOrderId);
					}
				}
			}
			scheduleNextRequest();
		}

		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			@SuppressWarnings("unchecked")
			Vector<PayInfo>	requestlist = (Vector<PayInfo>)stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						PayInfo payinfo = requestlist.elementAt(i);
						mRequestStatusList.remove(payinfo.mOrderId);
					}
				}
			}
			scheduleNextRequest();
		}
    };

    /**
     * Loads string overrides before anything else reads strings.PayURL or the dialog texts.
     */
    public MO9Purchase(Activity mainActivity, JNIApp app) 
	{
    	loadStrings(app);
    	
    	mMainActivity = mainActivity;
    	mApp = app;
    	mAppId = app.getProperty("MO9_APPID");

    	// The handler binds to the thread that builds this object, so kConfirm and kGetOrderInfo
    	// work runs there.
    	mHandler = new Handler()
    	{
    		@Override
    		public void dispatchMessage(Message msg) {
    			switch (msg.what) {
    			case kConfirm:
    				showAOC();
    				break;
    			case kShowProgressDialog:
    				showSpinner();
    				break;
    			case kHideProgressDialog:
    				hideSpinner();
    				break;
    			case kGetOrderInfo:
    				getOrderInfo();
    				break;
    			}
    		}
    	};
        mPackageName = mMainActivity.getClass().getPackage().getName();
        
        // mIMEI falls back to the Wi-Fi MAC address when there is no telephony service or its
        // device id is empty.
        TelephonyManager tel = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tel) {
        	mIMEI = tel.getDeviceId();
        }
        if (TextUtils.isEmpty(mIMEI)) {
            WifiManager wm = (WifiManager)mMainActivity.getSystemService(Context.WIFI_SERVICE);
            if (null != wm) {
            	mIMEI = wm.getConnectionInfo().getMacAddress();
            }
        }
        
        // gversion is reported as "0" when the package info cannot be read.
        try {
            mGVersion = mMainActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        } catch(Exception e) {
            mGVersion = "0";
        }
        
        mRequestScheduleTimer = new Timer();
        mJSONHttpRequest = new JSONHttpRequest(mMainActivity);
    }
    
	/**
	 * Uses reflection to replace each static field of strings with the property named
	 * "MO9Purchase.<field>", for example "MO9Purchase.PayURL". Fields with no property keep their
	 * default.
	 */
	private static void loadStrings(JNIApp app) {
		Class<strings> clazz = strings.class;
		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			final String name = "MO9Purchase." + f.getName();
			String value = app.getProperty(name);
			if (null != value) {
				try {
					f.set(null, value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    public void initPurchase()
    {
    	load();
    }
    
    /**
     * Cancels any pending order-id request, then writes mPayments to the history file.
     */
    public void freePurchase()
    {
		if (null != mRequestOrderIdStub) {
			mJSONHttpRequest.cancel(mRequestOrderIdStub);
		}

		save();
    }
    
    /**
     * requestInterval is in seconds: 20 becomes 20000 ms. Every known order gets a fresh poll
     * budget, and any order loaded already settled is queued so native code hears of it again. It
     * then polls at once.
     */
    public void startPurchase(int requestInterval, int tryRequestCount)
    {
    	mStarted = true;
    	mRequestInterval = requestInterval * 1000;
    	mTryRequestCount = tryRequestCount;
    	mNotifyList.clear();

    	synchronized (mPayments) {
            Enumeration<PayInfo>	enumeration = mPayments.elements();      
            if (null != enumeration) {      
                while (enumeration.hasMoreElements()) {
                	PayInfo payinfo = enumeration.nextElement();
                	payinfo.mRequestCount = mTryRequestCount;
                	if (PayInfo.STATUS_PENDING != payinfo.mStatus) {
                    	synchronized (mNotifyList) {
                        	mNotifyList.add(payinfo);
						}
                	}
                }
            }
		}

    	getOrderInfo();
    }
    
    /**
     * Builds mCurPayInfo from the item table entry when one exists, otherwise from a new ItemInfo
     * with id and name. price replaces the stored price only when non-empty. The confirm step runs
     * through the handler.
     */
    public void payPurchase(final String itemid, final String price,
                        final String name, final String desc, final String local, final String currency, 
                        final String baseproductid, final String uid, final String channel, final String cburl, 
                        final String userdata)
    {
    	mCurPayInfo = new PayInfo();
    	mCurPayInfo.mInfo = mItems.get(itemid);
    	if (null == mCurPayInfo.mInfo) {
    		mCurPayInfo.mInfo = new ItemInfo();
    		mCurPayInfo.mInfo.id = itemid;
    		mCurPayInfo.mInfo.name = name;
    	}
    	if (!TextUtils.isEmpty(price)) {
    		mCurPayInfo.mInfo.price = price;
    	}
		mCurPayInfo.mInfo.desc = desc;
		mCurPayInfo.mInfo.local = local;
		mCurPayInfo.mInfo.currency = currency;
		mCurPayInfo.mInfo.baseproductid = baseproductid;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannel = channel;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mUserData = userdata;
		mCurPayInfo.mRequestCount = mTryRequestCount;
		mHandler.sendEmptyMessage(kConfirm);
    }

    /**
     * Removing the order stops its polling and leaves it out of the next save.
     */
    public void finishPurchase(String orderid) 
    {
    	synchronized (mPayments) {
        	mPayments.remove(orderid);
		}
    }
    
    public void stopPurchase()
    {
    	mStarted = false;
    }
    
    /**
     * Drains the queue under its lock and calls native code once per settled order; the queue is
     * cleared even when nothing was started.
     */
    public void update()
    {
    	if (mStarted) {
        	synchronized (mNotifyList) {
        		// Notify purchases status
        		for (int i = 0; i < mNotifyList.size(); ++i) {
        			PayInfo payinfo = mNotifyList.elementAt(i);
        			nativeOnPurchaseDone(payinfo.mStatus, payinfo.mInfo.id, payinfo.mOrderId, payinfo.mUserData);
    			}
        		mNotifyList.clear();
    		}
		}
    }
    
    /**
     * Shared by the status poll and the order-id and plugin paths; it only marks the order and
     * queues it.
     */
    public void paySuccessful(PayInfo payinfo) 
    {
		payinfo.mStatus = PayInfo.STATUS_SUCCESSFUL;
    	synchronized (mNotifyList) {
        	mNotifyList.add(payinfo);
		}
    }
    
    public void payFailed(PayInfo payinfo) 
    {
		payinfo.mStatus = PayInfo.STATUS_FAILED;
    	synchronized (mNotifyList) {
        	mNotifyList.add(payinfo);
		}
    }

    /**
     * Sends the order-id request, then shows the progress dialog, which the request callbacks
     * hide.
     */
    private void showAOC()
    {
    	doRequestOrderId();
		showSpinner();
    }
    
    /**
     * Cancels any earlier order-id request so that only one callback writes mCurPayInfo. model "1"
     * asks the server to create an order.
     */
    private void doRequestOrderId()
    {
    	Log.i(TAG, "doRequestOrderId:" + mCurPayInfo.mInfo.id);
    	if (null != mRequestOrderIdStub) {
    		mJSONHttpRequest.cancel(mRequestOrderIdStub);
    		}
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("model", "1"));
        params.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
        params.add(new BasicNameValuePair("pkgid", mPackageName));
        params.add(new BasicNameValuePair("itemid", mCurPayInfo.mInfo.id));
        params.add(new BasicNameValuePair("price", mCurPayInfo.mInfo.price));
        params.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
        params.add(new BasicNameValuePair("appid", mAppId));
        params.add(new BasicNameValuePair("name", mCurPayInfo.mInfo.name));
        params.add(new BasicNameValuePair("loc", mCurPayInfo.mInfo.local));
        params.add(new BasicNameValuePair("currency", mCurPayInfo.mInfo.currency));
        params.add(new BasicNameValuePair("desc", mCurPayInfo.mInfo.desc));
        params.add(new BasicNameValuePair("channel", mCurPayInfo.mChannel));
    	params.add(new BasicNameValuePair("device_type", "ANDK"));
        params.add(new BasicNameValuePair("imei", mIMEI));
    	params.add(new BasicNameValuePair("gversion", mGVersion));
    	params.add(new BasicNameValuePair("device_id", Build.MODEL));
    	params.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));
    	
        Log.i(TAG, "doRequestOrderId.kRequestOrderURL:" + strings.PayURL);
        mRequestOrderIdStub = mJSONHttpRequest.request(strings.PayURL, params, new JSONHttpRequestListener() 
    	{
            // On a JSONObject reply, payId becomes the order key, mServerStatus 0 makes it
            // pollable, and msg is passed to the payment plugin. Any parse failure falls through
            // to the toast and payFailed.
            public void OnJSONRequestDone(JSONHttpRequestStub stub) {
                hideSpinner();
                if (stub.mJSONObject.getClass().equals(JSONObject.class)) {
        			JSONObject jsvo = stub.mJSONObject;
        			try {	
					mCurPayInfo.mOrderId = jsvo.getString("payId");
					mCurPayInfo.mServerStatus = 0;
                	mPayments.put(mCurPayInfo.mOrderId, mCurPayInfo);
                	startPlugin(jsvo.getString("msg"));
        			return;
        			} catch (Exception e) {
        				Log.i(TAG, "RequestOrderURL.Exception:" + e);
        			}
                }
				Toast.makeText(mMainActivity, strings.NetworkError, Toast.LENGTH_LONG).show();
            	payFailed(mCurPayInfo);
            }

            public void OnJSONRequestError(JSONHttpRequestStub stub, int errcode) {
            	Log.i(TAG, "OnJSONRequestError:" + errcode);
                hideSpinner();
				Toast.makeText(mMainActivity, strings.NetworkError, Toast.LENGTH_LONG).show();
				payFailed(mCurPayInfo);
            }

            // A cancel only closes the dialog, so the order is neither failed nor queued.
            public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
                hideSpinner();
            }
        }, null);
    }

    /**
     * Stops the pending timer, then collects orders to query. mRequestCount -1 means no limit;
     * otherwise each cycle spends one poll. With a budget of 3, an order is queried in three
     * cycles and then skipped. Only mServerStatus 0 orders not already in flight are sent.
     */
    private void getOrderInfo()
    {
    	if (null != mRequestScheduleTimer) {
    		mRequestScheduleTimer.cancel();
    		mRequestScheduleTimer = null;
		}

    	Vector<PayInfo>	requestlist = new Vector<PayInfo>();
    	synchronized (mPayments) {
            Enumeration<PayInfo>	enu = mPayments.elements();      
            if (null != enu) {      
            	PayInfo payinfo;
                while (enu.hasMoreElements()) {
                	payinfo = enu.nextElement();
                	if (-1 == payinfo.mRequestCount || payinfo.mRequestCount > 0) {
                    	if (-1 != payinfo.mRequestCount) {
                    		--payinfo.mRequestCount;
                		}
                		if (payinfo.mServerStatus == 0) {
                			synchronized (mRequestStatusList) {
        						if (null == mRequestStatusList.get(payinfo.mOrderId)) {
            						mRequestStatusList.put(payinfo.mOrderId, payinfo);
        							requestlist.add(payinfo);
								}        						
							}
						}
					}
				}
            }
        }
    	// sync with server
    	if (!requestlist.isEmpty()) {
        	// Order ids are comma-joined, for example "A,B,C".
        	String orders = "";
    		for (int i = 0; i < requestlist.size(); ++i) {
    			String orderid = requestlist.elementAt(i).mOrderId;
    			orders += orderid;
    			if (i != requestlist.size() - 1) {
    				orders += ",";
				}
    		}
    		
	        // model "2" is the batch status query; the batch rides along as user data for the
	        // listener.
	        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
	        paramPairs.add(new BasicNameValuePair("model", "2"));
	        paramPairs.add(new BasicNameValuePair("payIds", orders));
	        mJSONHttpRequest.request(strings.PayURL, paramPairs, mGetOrdersStatusListener, requestlist);
		}
    }
    
    /**
     * The timer task runs on the timer's thread, so it posts kGetOrderInfo back to the handler
     * instead of calling getOrderInfo directly.
     */
    private void scheduleNextRequest()
    {
		if (null != mRequestScheduleTimer) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = new Timer();
    	mRequestScheduleTimer.schedule(new TimerTask()
    	{
    		@Override
    		public void run() {
    			mHandler.sendEmptyMessage(kGetOrderInfo);
    		}
    	}, mRequestInterval);
    }
    
    private static final String kHistory_File_Name = "mo9history.dat";
    /**
     * Reads an int count, then per order two ints and fourteen UTF strings, in the same order
     * save() writes them. A stored mServerStatus of -1 becomes 0 so the order is polled. Any read
     * error, such as a missing file, ends loading quietly with the orders read so far kept.
     */
    private void load()
    {
    	try {
			DataInputStream dis = new DataInputStream(new FileInputStream(new File(mMainActivity.getFilesDir(), kHistory_File_Name)));
			int n = dis.readInt();
			for (int i = 0; i < n; ++i) {
				PayInfo payinfo = new PayInfo();
				payinfo.mStatus = dis.readInt();
				payinfo.mServerStatus = dis.readInt();
				if (-1 == payinfo.mServerStatus) {
					payinfo.mServerStatus = 0;
				}
				payinfo.mInfo = new ItemInfo();
				payinfo.mInfo.id = dis.readUTF();
				payinfo.mInfo.productId = dis.readUTF();
				payinfo.mInfo.name = dis.readUTF();
				payinfo.mInfo.price = dis.readUTF();
				payinfo.mInfo.desc = dis.readUTF();
				payinfo.mInfo.local = dis.readUTF();
				payinfo.mInfo.currency = dis.readUTF();
				payinfo.mInfo.baseproductid = dis.readUTF();
				payinfo.mUID = dis.readUTF();
				payinfo.mChannel = dis.readUTF();
				payinfo.mCBURL = dis.readUTF();
				payinfo.mUserData = dis.readUTF();
				payinfo.mSubId = dis.readUTF();
				payinfo.mOrderId = dis.readUTF();
				mPayments.put(payinfo.mOrderId, payinfo);
			}
			dis.close();
		} catch (Exception e) {
		}
    }
    
    /**
     * Writes the count of mPayments, then each order's fields in load()'s read order; errors are
     * swallowed.
     */
    private void save()
    {
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mMainActivity.getFilesDir(), kHistory_File_Name)));
			dos.writeInt(mPayments.size());
    		Enumeration<PayInfo>	enumeration = mPayments.elements();
    		if (null != enumeration) {
        		while (enumeration.hasMoreElements()) {
        			PayInfo payinfo = enumeration.nextElement();
        			dos.writeInt(payinfo.mStatus);
    	        	dos.writeInt(payinfo.mServerStatus);
    	        	
        			dos.writeUTF(payinfo.mInfo.id);
        			dos.writeUTF(payinfo.mInfo.productId);
        			dos.writeUTF(payinfo.mInfo.name);
        			dos.writeUTF(payinfo.mInfo.price);
        			dos.writeUTF(payinfo.mInfo.desc);
        			dos.writeUTF(payinfo.mInfo.local);
        			dos.writeUTF(payinfo.mInfo.currency);
        			dos.writeUTF(payinfo.mInfo.baseproductid);
        			dos.writeUTF(payinfo.mUID);
        			dos.writeUTF(payinfo.mChannel);
        			dos.writeUTF(payinfo.mCBURL);
        			dos.writeUTF(payinfo.mUserData);
        			dos.writeUTF(payinfo.mSubId);
        			dos.writeUTF(payinfo.mOrderId);
        		}
			}
			dos.flush();
			dos.close();
		} catch (Exception e) {
		}
    }
    
	/**
	 * Closes any shown dialog first, so at most one spinner exists.
	 */
	private void showSpinner() {
		hideSpinner();
		
    	mSpinner = new ProgressDialog(mMainActivity);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(strings.Connecting);
        mSpinner.show();
	}

	private void hideSpinner() {
        if (null != mSpinner) {
            mSpinner.dismiss();
            mSpinner = null;
		}
	}
	
    /**
     * Default texts and server address; loadStrings may overwrite any of them from app properties.
     */
    private static final class strings {
        public static String NetworkError = "网络错误，请重试。";
        public static String Connecting = "连接中……";
        public static String PayURL = "http://payserver.example/pay/mo9";
	}

    private class ItemInfo 
    {
        public String id = "";
        public String productId = "";
        public String name = "";
        public String price = "";
        public String desc = "";
        public String local = "";
        public String currency = "";
        public String baseproductid = "";
    }

    /**
     * mStatus is what native code receives. mServerStatus is -1 before an order id exists and 0
     * while awaiting the server. A mRequestCount of -1 allows unlimited polls.
     */
    private class PayInfo
    {
        public static final int STATUS_PENDING = -1;
        public static final int STATUS_FAILED = 0;
        public static final int STATUS_SUCCESSFUL = 1;

        public ItemInfo mInfo;
        public int mStatus = -1; // -1:Pending 0:Failed 1:Successful
        public int mServerStatus = -1;
        public String mUID = "";
        public String mChannel = "";
        public String mCBURL = "";
        public String mUserData = "";
        public String mSubId = "";
        public String mOrderId = "";
        public int mRequestCount = -1;
    }

    private native void nativeOnPurchaseDone(int status, String itemId, String orderId, String userData);
    
    /**
     * Hands the server's msg to the payment activity; its result returns through onActivityResult
     * with the ACTIVETY_CODE_MO9PURCHASE request code.
     */
    private void startPlugin(String order)
    {
        Log.i(TAG, "startPlugin:" + order);
    	Intent intent = new Intent();
    	intent.setClass(mMainActivity, MktPayment.class);
    	intent.putExtra("mokredit_android", new MktPluginSetting(order));
        Log.i(TAG, "startPlugin2:");
    	mMainActivity.startActivityForResult(intent, JNIApp.ACTIVETY_CODE_MO9PURCHASE);
        Log.i(TAG, "startPlugin3:");
    }
    
    /**
     * Result code 10 triggers an immediate status poll; any other result marks the current order
     * failed without waiting for the server.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case JNIApp.ACTIVETY_CODE_MO9PURCHASE:
            Log.i(TAG, "onActivityResult.resultCode:" + resultCode);
        	if (resultCode == ACTIVITY_RESULT_CODE_OK) {
       			getOrderInfo();
        	}
        	else {
        		payFailed(mCurPayInfo);
        	}
            break;
        }
    }
}
