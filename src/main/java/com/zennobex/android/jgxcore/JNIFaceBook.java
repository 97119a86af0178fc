/*
 * Connects a Facebook SDK session to native code. Login, logout and dialog calls are posted to
 * mHandler, so the SDK runs them on the thread whose Looper was current when this object was
 * built. Graph requests each run on their own thread. SDK callbacks and worker threads never call
 * native code directly. They leave results in mEventQueue, mFinishedRequest or the dialog flags,
 * and update() drains these into the native callbacks, so native code hears nothing until it calls
 * update. initWithAppId must run first; until then login reports not-logged-in and the session
 * queries return defaults.
 */
package com.zennobex.android.jgxcore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.Facebook.ServiceListener;
import com.facebook.android.FacebookError;

import java.util.Vector;

public class JNIFaceBook {
    /**
     * Message codes that mHandler's switch uses to pick doLogin, doLogout or doDialog.
     */
    private final int kLogin = 1;
    private final int kLogout = 2;
    private final int kDialog = 3;

    private JNIApp mMainApp = null;
    private Facebook mFacebook = null;
    private Handler mHandler = null;
    private DialogListener mLoginDialogListener = null;
    private DialogListener mDialogListener = null;

    /**
     * Incremented before use, so the first request id is 1, the second 2, and so on.
     */
    private int mRequestCount = 0;
    /**
     * Set by mDialogListener and read and reset by update. Only the latest status is kept, so two
     * dialogs that finish between updates produce one callback.
     */
    private boolean mReceiveDialogDone = false;
    private int mDialogStatus = 0;
    /**
     * Requests still open, kept so cancelRequest can find one by id. An entry leaves on cancel or
     * when update delivers it.
     */
    private Vector<FaceBookRequest> mRequestList = new Vector<FaceBookRequest>();
    /**
     * Filled by request worker threads and emptied by update; every access synchronizes on the
     * vector itself.
     */
    private Vector<FaceBookRequest> mFinishedRequest = new Vector<FaceBookRequest>();
    /**
     * SDK callbacks and the logout thread add to this from other threads, so every access
     * synchronizes on the vector itself.
     */
    private Vector<FaceBookEvent> mEventQueue = new Vector<FaceBookEvent>();

    /**
     * The three native callbacks are invoked only from update, on the caller's thread.
     */
    private native void nativeOnFaceBookEvent(int event, int reason, String token, long expires);
    private native void nativeOnFaceBookRequestDone(int id, int status, String resp);
    private native void nativeOnFaceBookDialogDone(int status);

    JNIFaceBook(JNIApp main) {
        mMainApp = main;

        // Maps login outcomes to events. Success gives kEventLogin. An SDK error or dialog error
        // gives kEventNotLogin with reason 0, and a cancel gives reason 1. Token and expiry keep
        // their defaults, and native code reads them through getAccessToken and getExpirationDate.
        mLoginDialogListener = new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                FaceBookEvent e = new FaceBookEvent();
                e.mEvent = FaceBookEvent.kEventLogin;
                synchronized (mEventQueue) {
                    mEventQueue.add(e);
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                FaceBookEvent ev = new FaceBookEvent();
                ev.mEvent = FaceBookEvent.kEventNotLogin;
                ev.mReason = 0;
                synchronized (mEventQueue) {
                    mEventQueue.add(ev);
                }
            }

            @Override
            public void onError(DialogError e) {
                FaceBookEvent ev = new FaceBookEvent();
                ev.mEvent = FaceBookEvent.kEventNotLogin;
                ev.mReason = 0;
                synchronized (mEventQueue) {
                    mEventQueue.add(ev);
                }
            }

            @Override
            public void onCancel() {
                FaceBookEvent ev = new FaceBookEvent();
                ev.mEvent = FaceBookEvent.kEventNotLogin;
                ev.mReason = 1;
                synchronized (mEventQueue) {
                    mEventQueue.add(ev);
                }
            }
        };

        // Reduces any dialog outcome to a status: 1 on completion, 0 on error or cancel.
        mDialogListener = new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                mReceiveDialogDone = true;
                mDialogStatus = 1;
            }

            @Override
            public void onFacebookError(FacebookError e) {
                mReceiveDialogDone = true;
                mDialogStatus = 0;
            }

            @Override
            public void onError(DialogError e) {
                mReceiveDialogDone = true;
                mDialogStatus = 0;
            }

            @Override
            public void onCancel() {
                mReceiveDialogDone = true;
                mDialogStatus = 0;
            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case kLogin:
                        doLogin((String[])msg.obj);
                        break;

                    case kLogout:
                        doLogout();
                        break;

                    case kDialog:
                        // Array layout built by dialog(): index 0 is the action string, index 1
                        // the params Bundle.
                        Object[] args = (Object[]) msg.obj;
                        doDialog((String)args[0], (Bundle)args[1]);
                        break;
                }
            }
        };
    }

    /**
     * The activity must forward its result here so the SDK can finish an authorize started by
     * doLogin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFacebook != null) {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    public void initWithAppId(String appId) {
        mFacebook = new Facebook(appId);
    }

    public void login(String[] permissions) {
        Message msg = new Message();
        msg.what = kLogin;
        msg.obj = permissions;
        mHandler.sendMessage(msg);
    }

    public void logout() {
        mHandler.sendEmptyMessage(kLogout);
    }

    /**
     * Returns the id at once; the response arrives later through nativeOnFaceBookRequestDone with
     * the same id during update. For example, the first call returns 1.
     */
    public int requestWithGraphPath(String path, Bundle params, String method) {
        FaceBookRequest request = new FaceBookRequest();
        request.graphPath = path;
        request.params = params;
        request.httpMethod = method;
        request.mId = ++mRequestCount;
        mRequestList.add(request);
        (new Thread(request)).start();

        return request.mId;
    }
    
    /**
     * Only flags and unlists the request. Its thread keeps running, but the flag keeps it out of
     * mFinishedRequest, or makes update skip it if it is already there. An unknown id does
     * nothing.
     */
    public void cancelRequest(int requestId) {
        FaceBookRequest request = null;

        for(int i = 0; i < mRequestList.size(); ++i) {
            request = mRequestList.elementAt(i);
            if (requestId == request.mId) {
                request.mCancelled = true;
                mRequestList.remove(request);
                break;
            }
        }
    }

    public void dialog(String action, Bundle params) {
        Object[] args = { action, params };
        Message msg = new Message();
        msg.what = kDialog;
        msg.obj = args;
        mHandler.sendMessage(msg);
    }
    
    /**
     * A successful extension queues kExtendToken for the next update. SDK errors are dropped and
     * queue no event.
     */
    public void extendAccessToken() {
        if (mFacebook != null) {
           mFacebook.extendAccessToken(mMainApp.mMainActivity, new ServiceListener() {
                @Override
                public void onComplete(Bundle values) {
                    FaceBookEvent ev = new FaceBookEvent();
                    ev.mEvent = FaceBookEvent.kExtendToken;
                    synchronized (mEventQueue) {
                        mEventQueue.add(ev);
                    }
                }

                @Override
                public void onFacebookError(FacebookError e) {
                }

                @Override
                public void onError(Error e) {
                }
            });
        }
    }

    /**
     * Same listener as extendAccessToken: success queues kExtendToken, and errors produce no
     * event.
     */
    public void extendAccessTokenIfNeeded() {
    	if (mFacebook != null) {
    		mFacebook.extendAccessTokenIfNeeded(mMainApp.mMainActivity, new ServiceListener() {
                @Override
                public void onComplete(Bundle values) {
                    FaceBookEvent ev = new FaceBookEvent();
                    ev.mEvent = FaceBookEvent.kExtendToken;
                    synchronized (mEventQueue) {
                        mEventQueue.add(ev);
                    }
                }

                @Override
                public void onFacebookError(FacebookError e) {
                }

                @Override
                public void onError(Error e) {
                }
            });
    	}
    }
    
    public boolean shouldExtendAccessToken() {
        return mFacebook != null ? mFacebook.shouldExtendAccessToken() : false;
    }

    public boolean isSessionValid() {
        return mFacebook != null ? mFacebook.isSessionValid() : false;
    }
    
    /**
     * Returns "" and 0 before initWithAppId.
     */
    public String getAccessToken() {
        return mFacebook != null ? mFacebook.getAccessToken() : "";
    }

    public long getExpirationDate() {
        return mFacebook != null ? mFacebook.getAccessExpires() : 0;
    }
    
    /**
     * Delivers in a fixed order: queued events first, then finished requests, then the dialog
     * result.
     */
    public void update() {
        FaceBookEvent ev = null;
        FaceBookRequest request = null;
        int i;

        synchronized (mEventQueue) {
            for (i = 0; i < mEventQueue.size(); ++i) {
                ev = mEventQueue.elementAt(i);
                nativeOnFaceBookEvent(ev.mEvent, ev.mReason,
                    ev.mAccessToken, ev.mExpiresAt);
            }
            // Cleared while the lock is still held, so an event added by another thread cannot
            // slip in between delivery and clearing and be lost.
            mEventQueue.clear();
        }

        synchronized (mFinishedRequest) {
            for (i = 0; i < mFinishedRequest.size(); ++i) {
                request = mFinishedRequest.elementAt(i);
                if (!request.mCancelled) {
                    nativeOnFaceBookRequestDone(request.mId, 
                        request.mStatus, request.mJSON);
                }
                // Drops the delivered request from the open list so cancelRequest no longer
                // matches its id.
                mRequestList.remove(request);
            }
            mFinishedRequest.clear();
        }
        
        if (mReceiveDialogDone) {
        	// Reset before the callback, so a dialog finishing during the callback is reported on
        	// the next update.
        	mReceiveDialogDone = false;
            nativeOnFaceBookDialogDone(mDialogStatus);
        }
    }

    private void doLogin(String[] permissions) {
        if (mFacebook != null) {
            // With null permissions the SDK's default-permission authorize is used.
            if (permissions == null) {
                mFacebook.authorize(mMainApp.mMainActivity, mLoginDialogListener);
            }
            else {
                mFacebook.authorize(mMainApp.mMainActivity, permissions, mLoginDialogListener);
            }
        }
        else {
            // Without an SDK instance, login fails at once as not-logged-in with reason 0,
            // reported on the next update.
            FaceBookEvent e = new FaceBookEvent();
            e.mEvent = FaceBookEvent.kEventNotLogin;
            e.mReason = 0;
            synchronized (mEventQueue) {
                mEventQueue.add(e);
            }
        }
    }

    private void doLogout() {
        if (mFacebook != null) {
        	(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mFacebook.logout(mMainApp.mMainActivity);
					}
					catch (Exception e) {
					}

	                FaceBookEvent e = new FaceBookEvent();
	                e.mEvent = FaceBookEvent.kEventLogout;
	                synchronized (mEventQueue) {
	                    mEventQueue.add(e);
	                }
				}
        	})).start();
        }
    }

    private void doDialog(String action, Bundle params) {
		mFacebook.dialog(mMainApp.mMainActivity, action, params, mDialogListener);
    }

    /**
     * Queued record for one session event. The token and expiry stay "" and 0 unless set.
     */
    private class FaceBookEvent {
        public static final int kEventLogin = 1;
        public static final int kEventNotLogin = 2;
        public static final int kEventLogout = 3;
        public static final int kExtendToken = 4;

        
        public int mEvent = 0;
        public int mReason = 0;
        public String mAccessToken = "";
        public long mExpiresAt = 0;
    }

    /**
     * One graph call run on its own thread. mStatus becomes 1 with the response text on success,
     * or stays 0 with an empty mJSON if the call throws.
     */
    private class FaceBookRequest implements Runnable {
        public boolean mCancelled = false;
        public int mId = 0;
        public String graphPath = null;
        public Bundle params = null;
        public String httpMethod = "GET";
        public int mStatus = 0;
        public String mJSON = "";

        @Override
        public void run() {
            try {
                mJSON = mFacebook.request(graphPath, params, httpMethod);
                mStatus = 1;
            }
            catch (Exception e) {
            }
            synchronized (mFinishedRequest) {
            	// A request cancelled before it finishes is never added, so update never sees it.
            	if (!mCancelled) {
                    mFinishedRequest.add(this);
            	}
            }
        }
    }
}
