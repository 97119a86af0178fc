/*
 * Bridges blocking requests from a non-UI thread to Android dialogs on the UI thread. Each
 * blocking method (alert, prompt, getText, getPassword, login) stores its inputs in shared fields,
 * posts a message to mDialogHandler, then waits on mLocker. The dialog built in onCreateDialog and
 * filled in onPrepareDialog then sets mReturnCode and any entered text and notifies mLocker, after
 * which the caller reads those fields. Image picking and camera capture start activities whose
 * results arrive in onActivityResult, where the image is downsampled, saved as JPEG in the temp
 * directory and passed to onOpenOrTakeDone. A separate line-input bar in the game frame is shown
 * or hidden through mLineInputHandler and reports its button choice on the GL thread, while
 * onPause and onResume release a waiting caller with code 0 and close its dialog.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class JNIDialog {

	/**
	 * Ids 1 to 7 are the range onPause and onResume treat as blocking dialogs; DIALOG_FIRST shares
	 * 1 with DIALOG_ALERT and DIALOG_LAST shares 7 with DIALOG_LOGIN, so both bounds are
	 * inclusive.
	 */
	private final int		DIALOG_FIRST = 1;
	private final int		DIALOG_ALERT = 1;
	private final int		DIALOG_PROMPT = 2;
	private final int		DIALOG_TEXT = 3;
	private final int		DIALOG_PASSWORD = 4;
	private final int		DIALOG_OPENFILE = 5;
	private final int		DIALOG_CAMERA = 6;
	private final int		DIALOG_LOGIN = 7;
	private final int		DIALOG_LAST = 7;
	/**
	 * Lies outside the 1..7 range, so onPause and onResume never dismiss a web dialog, and no
	 * caller waits on one.
	 */
	private final int		DIALOG_WEBDIALOG = 100;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int		ACTION_OPENFILE = 1;
	private final int		ACTION_TAKEPHOTO = 2;
	
	private JNIApp							mMainApp = null;
	/**
	 * Id of the last message handled by mDialogHandler; onPause and onResume dismiss it when it is
	 * in range, then reset it to 0.
	 */
	private int								mDialogID = 0;
	/**
	 * Monitor shared between the waiting caller and the UI-thread listeners that wake it.
	 */
	public Object							mLocker = new Object();
	/**
	 * True while a blocking request or progress dialog is open; the caller sets it before posting
	 * and clears it after it wakes.
	 */
	public Boolean							mShowDialog = false;
	/**
	 * 1 when the user pressed OK, otherwise 0; reset to 0 before each dialog is shown and again by
	 * onPause and onResume.
	 */
	private int								mReturnCode = 0;
	private String							mTitle = null;
	/**
	 * Input text going in, and for the text and password dialogs the entered text coming out.
	 */
	private String							mText = null;
	private int								mMaxValue = 0;
	private String							mUIDText = "";
	private String							mPWDText = "";
	/**
	 * Login values copied from the caller's array and written back into it.
	 */
	private String							mUID = "";
	private String							mPWD = "";
	/**
	 * Output file handed to the camera app; set when the capture intent starts and cleared once
	 * its result is handled.
	 */
	private File							mTakenPhoto = null;
	
	/**
	 * Each dialog's content view is built once in the constructor and reused on every show, so the
	 * dialog code only swaps text into these views.
	 */
	private LinearLayout					mAlertLayout = null;
	private TextView						mAlertText = null;
	
	private LinearLayout					mPromptLayout = null;
	private TextView						mPromptText = null;

	private LinearLayout					mTextLayout = null;
	private TextView						mTextTitle = null;
	private EditText						mTextEdit = null;
	
	private LinearLayout					mPasswordLayout = null;
	private TextView						mPasswordTitle = null;
	private EditText						mPasswordEdit = null;

	private LinearLayout					mLoginLayout = null;
	private TextView						mLoginTitle = null;
	private EditText						mLoginUIDEdit = null;
	private EditText						mLoginPWDEdit = null;

	/**
	 * At most one progress dialog exists at a time, because showProgressDialog cancels the
	 * previous one first.
	 */
	private ProgressDialog					mProgress = null;
	
	/**
	 * Bottom-anchored input bar kept in the game frame rather than in a dialog; its texts wait in
	 * the three strings below until mLineInputHandler shows it.
	 */
	private LinearLayout					mLineInputLayout = null;
	private EditText						mLineInputEditText = null;
	private Button							mLineInputButton1 = null;
	private Button							mLineInputButton2 = null;
	private String							mLineInputText = "";
	private String							mLineInputButton1Text = "";
	private String							mLineInputButton2Text = "";
		
	/**
	 * Builds every dialog view up front and adds the hidden line-input bar to mMainApp.mGameFrame.
	 * The two handler fields are initialised as part of construction, so they bind to this
	 * thread's looper, and their handleMessage code runs on that thread.
	 */
	public JNIDialog(JNIApp app) {
		mMainApp = app;
		
		mAlertLayout = new LinearLayout(mMainApp.mMainActivity);
		mAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mAlertLayout.setGravity(Gravity.CENTER_HORIZONTAL);		
		
        mAlertText = new TextView(mMainApp.mMainActivity);
        mAlertText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mAlertLayout.addView(mAlertText);
        
        mPromptLayout = new LinearLayout(mMainApp.mMainActivity);
        mPromptLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mPromptLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mPromptText = new TextView(mMainApp.mMainActivity);
        mPromptText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPromptLayout.addView(mPromptText);

        mTextLayout = new LinearLayout(mMainApp.mMainActivity);
        mTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextLayout.setOrientation(LinearLayout.VERTICAL);
        mTextLayout.setPadding(20, 0, 20, 0);
                
        mTextTitle = new TextView(mMainApp.mMainActivity);
        mTextTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTextTitle.setTextSize(mTextTitle.getTextSize() * 1.2f);                
        mTextLayout.addView(mTextTitle);        

        mTextEdit = new EditText(mMainApp.mMainActivity);
        mTextEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTextEdit.setHorizontallyScrolling(true);
        mTextLayout.addView(mTextEdit);
        
        mPasswordLayout = new LinearLayout(mMainApp.mMainActivity);
        mPasswordLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mPasswordLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mPasswordLayout.setOrientation(LinearLayout.VERTICAL);
        mPasswordLayout.setPadding(20, 0, 20, 0);
                
        mPasswordTitle = new TextView(mMainApp.mMainActivity);
        mPasswordTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mPasswordTitle.setTextSize(mPasswordTitle.getTextSize() * 1.2f);                
        mPasswordLayout.addView(mPasswordTitle);        

        mPasswordEdit = new EditText(mMainApp.mMainActivity);
        mPasswordEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordLayout.addView(mPasswordEdit);        
        
        mLoginLayout = new LinearLayout(mMainApp.mMainActivity);
        mLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mLoginLayout.setOrientation(LinearLayout.VERTICAL);
        mLoginLayout.setPadding(20, 0, 20, 0);
                
        mLoginTitle = new TextView(mMainApp.mMainActivity);
        mLoginTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mLoginTitle.setTextSize(mLoginTitle.getTextSize() * 1.2f);                
        mLoginTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mLoginLayout.addView(mLoginTitle);

        mLoginUIDEdit = new EditText(mMainApp.mMainActivity);
        mLoginUIDEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mLoginLayout.addView(mLoginUIDEdit);

        mLoginPWDEdit = new EditText(mMainApp.mMainActivity);
        mLoginPWDEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mLoginPWDEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mLoginLayout.addView(mLoginPWDEdit);
        
        // Sizes are raw pixels: a 400-wide bar with a 200-wide edit field and two 80-wide buttons,
        // anchored to the bottom centre of the frame.
        mLineInputLayout = new LinearLayout(mMainApp.mMainActivity);
        mLineInputLayout.setLayoutParams(new FrameLayout.LayoutParams(400, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        
        mLineInputEditText = new EditText(mMainApp.mMainActivity);
        mLineInputEditText.setLayoutParams(new FrameLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mLineInputLayout.addView(mLineInputEditText);
        
        mLineInputButton1 = new Button(mMainApp.mMainActivity);
        mLineInputButton1.setLayoutParams(new FrameLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        mLineInputLayout.addView(mLineInputButton1);
        
        // Button 1 hides the bar and keyboard, then reports choice 1 with the typed text;
        // onLineInput runs on the GL thread through queueEvent, and nothing is reported when
        // mGLView is null.
        mLineInputButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mLineInputLayout.setVisibility(View.GONE);
				InputMethodManager mgr = (InputMethodManager)mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
                }
				if (mMainApp.mGLView != null) {
					// The text is read inside the runnable, so the value passed is the edit
					// field's content at the moment the GL thread runs the event.
					mMainApp.mGLView.queueEvent(new Runnable() {
						public void run() {
							mMainApp.onLineInput(1, mLineInputEditText.getText().toString());
						}
					});
				}
			}
		});
        
        mLineInputButton2 = new Button(mMainApp.mMainActivity);
        mLineInputButton2.setLayoutParams(new FrameLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        mLineInputLayout.addView(mLineInputButton2);
        
        // Works like button 1 but reports choice 0.
        mLineInputButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mLineInputLayout.setVisibility(View.GONE);
				InputMethodManager mgr = (InputMethodManager)mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
                }
				if (mMainApp.mGLView != null) {
					mMainApp.mGLView.queueEvent(new Runnable() {
						public void run() {
							mMainApp.onLineInput(0, mLineInputEditText.getText().toString());
						}
					});
				}
			}
		});
        
        // Starts hidden; startLineInput with type 1 or 2 makes it visible.
        mLineInputLayout.setVisibility(View.INVISIBLE);
        
        mMainApp.mGameFrame.addView(mLineInputLayout);
	}
	
	//
	// Call from other Thread
	//
	
	public void alert(String text) {
		// Fields are set before the message is posted because the UI-thread handler and the dialog
		// callbacks read them.
		mShowDialog = true;
		mText = text;
		mTitle = "";
		
		mDialogHandler.sendEmptyMessage(DIALOG_ALERT);
		
		synchronized (mLocker) {
			try {
				// Blocks until a dialog listener or onPause/onResume notifies; an interrupt also
				// ends the wait, with no error reported.
				mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		
		mShowDialog = false;
	}	

	public int prompt(String text) {
		mShowDialog = true;
		mText = text;
		mTitle = "";
		
		mDialogHandler.sendEmptyMessage(DIALOG_PROMPT);
		
		synchronized (mLocker) {
			try {
				mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		
		mShowDialog = false;
		
		// 1 after OK; 0 after Cancel, the back key, or a release by onPause or onResume.
		return mReturnCode;
	}	

	public String getText(String title, int maxcnt, int flag, String text) {
		mShowDialog = true;
		mTitle = title;
		mText = text;
		
		mDialogHandler.sendEmptyMessage(DIALOG_TEXT);
		
		synchronized (mLocker) {
			try {
				mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		
		mShowDialog = false;
		
		// On OK, mText holds the edited text; otherwise the original text comes back, e.g.
		// getText("Name", 20, 0, "Bob") returns "Bob" after Cancel.
		return mReturnCode == 1 ? mText : text;
	}
	
	public String getPassword(String title, int maxcnt) {
		mShowDialog = true;
		mTitle = title;
		mText = "";
		
		mDialogHandler.sendEmptyMessage(DIALOG_PASSWORD);
		
		synchronized (mLocker) {
			try {
				mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		
		mShowDialog = false;
		
		// A null result marks a cancelled entry; an empty password confirmed with OK returns "".
		return mReturnCode == 1 ? mText : null;
	}
	
	/**
	 * Called directly rather than through mDialogHandler, and returns without waiting. Any
	 * exception while building or showing the dialog is swallowed.
	 */
	public void showProgressDialog(String text, int max) {
		dimissProgressDialog();
		
		mShowDialog = true;
		mText = text;
		mMaxValue = max;
		
		try {
			mProgress = new ProgressDialog(mMainApp.mMainActivity);
	    	// -1 means the total is unknown and gives a spinner; e.g. max 100 gives a horizontal
	    	// bar that setProgressValue fills from 0 to 100.
	    	if (-1 == mMaxValue) {
	    		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	}
	    	else {
	    		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		mProgress.setMax(mMaxValue);
	    	}
	    	
	    	mProgress.setMessage(mText);
	    	mProgress.setCancelable(false);
	    	mProgress.show();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Ignored when no progress dialog is open.
	 */
	public void setProgressValue(int value) {
		if (mProgress != null) {
			mProgress.setProgress(value);
		}
	}
	
	/**
	 * Cancels the current progress dialog if there is one and ignores errors. It then clears
	 * mShowDialog and mProgress whatever happened, so a repeated call does nothing more.
	 */
	public void dimissProgressDialog() {

		try {
			if (mProgress != null) {
				mProgress.cancel();
			}
		}
		catch (Exception e) {}
		
		mShowDialog = false;
		mProgress = null;
	}
	
	/**
	 * Returns at once; the captured image arrives later through onActivityResult and
	 * onOpenOrTakeDone.
	 */
	public void takePhoto() {
		mDialogHandler.sendEmptyMessage(DIALOG_CAMERA);
	}

	/**
	 * Like takePhoto, returns at once and delivers the picked image later through
	 * onActivityResult.
	 */
	public void openFile() {
		mDialogHandler.sendEmptyMessage(DIALOG_OPENFILE);
	}

	/**
	 * uidpwd must hold at least two non-null elements. Their string forms prefill the fields and
	 * are replaced in place by the entered values on OK; after Cancel or a release by
	 * onPause/onResume, the array gets the original strings back.
	 */
	public int login(String title, String uidtext, String pwdtext, Object[] uidpwd) {
		mShowDialog = true;
		mTitle = title;
		mUIDText = uidtext;
		mPWDText = pwdtext;
		mUID = uidpwd[0].toString();
		mPWD = uidpwd[1].toString();

		mDialogHandler.sendEmptyMessage(DIALOG_LOGIN);
		
		synchronized (mLocker) {
			try {
				mLocker.wait();
			} catch (InterruptedException e) {
			}
		}		
		
		mShowDialog = false;
		
		uidpwd[0] = mUID;
		uidpwd[1] = mPWD;
		
		return mReturnCode;
	}	
	
	/**
	 * Shown without blocking; the url travels in msg.obj rather than in a shared field.
	 */
	public void openWebDialog(String url) {
		Message msg = new Message();
		msg.what = DIALOG_WEBDIALOG;
		msg.obj = url;
		
		mDialogHandler.sendMessage(msg);
	}
	
	/**
	 * Type 1 or 2 shows the bar with these texts, 0 hides it, and mLineInputHandler ignores any
	 * other value.
	 */
	public void startLineInput(int type, String text, String btn1text, String btn2text) {
		mLineInputText = text;
		mLineInputButton1Text = btn1text;
		mLineInputButton2Text = btn2text;
		
		mLineInputHandler.sendEmptyMessage(type);
	}

	/**
	 * Same as startLineInput with type 0, but the staged texts are left as they are.
	 */
	public void stopLineInput() {
		mLineInputHandler.sendEmptyMessage(0);
	}
	
	//
	// Run On Main Thread
	// 

	public Dialog onCreateDialog(int id) {

		// Under Activity.showDialog, onCreateDialog runs once per id and the activity keeps the
		// dialog, while onPrepareDialog runs before every show, so per-show text is refreshed
		// there. Ids 5, 6 and unknown ids return null.
		Dialog			dlg = null;
		String			textOK = null;
		String			textCancel = null;
		
		mReturnCode = 0;
		
    	// Button labels come from app properties and fall back to English.
    	textOK = mMainApp.getProperty("OK");
    	if (textOK == null) textOK = "OK";
    	
    	textCancel = mMainApp.getProperty("Cancel");
    	if (textCancel == null) textCancel = "Cancel";    	
    	
		switch(id) {
		case DIALOG_ALERT:
			// The OK listener does nothing; the waiting caller is woken by the dismiss listener,
			// which runs however the dialog closes.
			dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
				.setTitle(mTitle)
		        .setView(mAlertLayout)
		        .setPositiveButton(textOK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	
		            }
		        })
		        .create();
			
			dlg.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mLocker.notify();
					}
				}
			});
			
			break;
		
		case DIALOG_PROMPT:
			dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
				.setTitle(mTitle)
		        .setView(mPromptLayout)
		        .setPositiveButton(textOK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The button notifies first, and the dismiss listener notifies again as
		            	// the dialog closes. The dismiss notify also covers closing with the back
		            	// key, which leaves mReturnCode at 0.
		            	mReturnCode = 1;
		            	synchronized (mLocker) {
		            		mLocker.notify();
						}

		            }
		        })
		        .setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 0;
		            	synchronized (mLocker) {
							mLocker.notify();
						}
		            }
		        })
		        .create();
			
			dlg.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mLocker.notify();
					}
				}
			});
			
			break;
	        
		case DIALOG_TEXT:
			mTextEdit.setText(mText);
			mTextTitle.setText(mTitle);
			
			dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
				.setTitle("")
		        .setView(mTextLayout)
		        .setPositiveButton(textOK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 1;
		            	// Captured before notify so the woken caller reads the edited text.
		            	mText = mTextEdit.getText().toString();
		            	synchronized (mLocker) {
		            		mLocker.notify();
						}
		            }
		        })
		        .setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 0;
		            	synchronized (mLocker) {
							mLocker.notify();
						}
		            }
		        })
		        .create();
			
			dlg.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mLocker.notify();
					}
				}
			});
			
			break;
			
		case DIALOG_PASSWORD:
			mPasswordTitle.setText(mTitle);
			
			dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
				.setTitle("")
		        .setView(mPasswordLayout)
		        .setPositiveButton(textOK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 1;
		            	mText = mPasswordEdit.getText().toString();
		            	synchronized (mLocker) {
							mLocker.notify();
						}
		            }
		        })
		        .setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 0;
		            	synchronized (mLocker) {
		            		mLocker.notify();
						}
		            }
		        })
		        .create();
			
			dlg.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Clears the typed password after every close, so the next show starts from
					// the text getPassword sets.
					mPasswordEdit.setText("");
					synchronized (mLocker) {
						mLocker.notify();
					}
				}
			});
			
			break;
			
		// These ids have no dialog; mDialogHandler starts an activity for them instead.
		case DIALOG_OPENFILE:
			break;
			
		case DIALOG_CAMERA:
			break;
			
		case DIALOG_LOGIN:
			mLoginTitle.setText(mTitle);
			mLoginUIDEdit.setText(mUID);
			mLoginUIDEdit.setHint(mUIDText);
			mLoginPWDEdit.setText(mPWD);
			mLoginPWDEdit.setHint(mPWDText);
			
			dlg = new AlertDialog.Builder(mMainApp.mMainActivity)
				.setTitle("")
		        .setView(mLoginLayout)
		        .setPositiveButton(textOK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 1;
		            	// Entered values replace the prefilled ones only on OK; login copies mUID
		            	// and mPWD back to the caller in either case.
		            	mUID = mLoginUIDEdit.getText().toString();
		            	mPWD = mLoginPWDEdit.getText().toString();
		            	synchronized (mLocker) {
		            		mLocker.notify();
						}
		            }
		        })
		        .setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	mReturnCode = 0;
		            	synchronized (mLocker) {
		            		mLocker.notify();
						}
		            }
		        })
		        .create();
			
			dlg.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mLocker.notify();
					}
				}
			});
			
			break;
		}
		
		return dlg;
	}
	
	/**
	 * Runs before every show of a cached dialog and refreshes it from the fields set by the latest
	 * request.
	 */
	public void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case DIALOG_ALERT:
			dialog.setTitle(mTitle);
			mAlertText.setText(mText);			
			break;
		
		case DIALOG_PROMPT:
			dialog.setTitle(mTitle);
			mPromptText.setText(mText);			
			break;
        
		case DIALOG_TEXT:
			mTextEdit.setText(mText);
			mTextTitle.setText(mTitle);
			dialog.setTitle("");
			break;
			
		case DIALOG_PASSWORD:
			mPasswordTitle.setText(mTitle);
			// mText is "" here because getPassword set it, so the field starts empty.
			mPasswordEdit.setText(mText);
			dialog.setTitle("");
			break;
			
		case DIALOG_OPENFILE:
			break;
			
		case DIALOG_CAMERA:
			break;
			
		case DIALOG_LOGIN:
			mLoginTitle.setText(mTitle);
			mLoginUIDEdit.setText(mUID);
			mLoginUIDEdit.setHint(mUIDText);
			mLoginPWDEdit.setText(mPWD);
			mLoginPWDEdit.setHint(mPWDText);
			break;
		}
	}

	/**
	 * Images are decoded twice: a bounds-only pass reads the size, then the real decode uses the
	 * sample size computed from it. Any exception, including one from a null data intent, is
	 * swallowed, and onOpenOrTakeDone is then not called.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		
		switch(reqCode) {
		case ACTION_OPENFILE:
			if (resultCode == Activity.RESULT_OK) {
				try {
		            Uri	uri = data.getData();
		            ContentResolver cr = mMainApp.mMainActivity.getContentResolver();
		            
		            BitmapFactory.Options options = new BitmapFactory.Options();
	    			
	    			options.inSampleSize = 1;
	    			options.inJustDecodeBounds = true;
	    			InputStream in = cr.openInputStream(uri);
	    			@SuppressWarnings("unused")
					Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
					in.close();

	    			// outWidth and outHeight stay -1 when the bounds pass could not read the
	    			// image, and the sample size then stays 1.
	    			if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
	    				options.inSampleSize = JNIGraphUtils.computeSampleSize(options, 800, 800 * 600);
	    			}
	    			
	    			options.inJustDecodeBounds = false;
	    			options.inDither = false;
	    			
	    			in = cr.openInputStream(uri);
	    			bmp = BitmapFactory.decodeStream(in, null, options);
	    			in.close();

	    			// Named by the hash of the source URI, so picking the same URI again
	    			// overwrites the same file; a negative hash gives a name such as "-42.jpg".
	    			File				file = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", uri.toString().hashCode()));
	    			BufferedOutputStream os = null;
	    			
	    			if (file.exists()) file.delete();

	    			os = new BufferedOutputStream(new FileOutputStream(file));
	    			try {
	    				// Saved as JPEG at quality 50; the stream is closed even if compression
	    				// throws.
	    				bmp.compress(CompressFormat.JPEG, 50, os);
	    				os.flush();
	    			} finally {
	    				os.close();
	    			}
		            
		            // Receives the absolute path of the converted copy, not the picked URI.
		            mMainApp.onOpenOrTakeDone(file.getAbsolutePath());
		            
				} catch(Exception e) {
				}
			}
			break;

		case ACTION_TAKEPHOTO:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// If the camera wrote nothing readable, nothing is reported, but mTakenPhoto
					// is still cleared.
					if (mTakenPhoto != null && mTakenPhoto.canRead()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
	        			
	        			options.inSampleSize = 1;
	        			options.inJustDecodeBounds = true;
	        			FileInputStream in = new FileInputStream(mTakenPhoto);
	        			@SuppressWarnings("unused")
						Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
						in.close();
	        			
	        			if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
	        				options.inSampleSize = JNIGraphUtils.computeSampleSize(options, 800, 800 * 600);
	        			}
	        			
	        			options.inJustDecodeBounds = false;
	        			options.inDither = false;
	        			
	        			in = new FileInputStream(mTakenPhoto);
	        			bmp = BitmapFactory.decodeStream(in, null, options);
	        			in.close();

	        			// The copy's name comes from the hash of the capture file's name.
	        			File				file = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", mTakenPhoto.getName().hashCode()));
	        			BufferedOutputStream os = null;
	        			
	        			if (file.exists()) file.delete();

	        			os = new BufferedOutputStream(new FileOutputStream(file));
	        			try {
	        				bmp.compress(CompressFormat.JPEG, 50, os);
	        				os.flush();
	        			} finally {
	        				os.close();
	        			}
	        			
	        			mMainApp.onOpenOrTakeDone(file.getAbsolutePath());
	        			// The raw capture is deleted only after conversion and the callback have
	        			// returned without throwing.
	        			mTakenPhoto.delete();
					}
					
					mTakenPhoto = null;
				} catch(Exception e) {
				}
			}
			break;
		}
		
	}

	/**
	 * Releases a caller still blocked in alert, prompt, getText, getPassword or login with code 0,
	 * then closes its dialog; dismissDialog errors, as when the dialog was never shown, are
	 * ignored.
	 */
	public void onResume() {

		if (mShowDialog && mDialogID >= DIALOG_FIRST && mDialogID <= DIALOG_LAST) {
			
			mReturnCode = 0;
			// Cleared here as well, so a second pause or resume before the caller runs again does
			// nothing.
			mShowDialog = false;

			synchronized (mLocker) {
				mLocker.notify();						
			}
			
			try {
				mMainApp.mMainActivity.dismissDialog(mDialogID);
			}
			catch (Exception e) {
			}
			
			mDialogID = 0;
		}
		
	}

	public void onPause() {
		
		// Same release as in onResume, run when the activity pauses, so no caller stays blocked
		// behind a dialog that is no longer on screen.
		if (mShowDialog && mDialogID >= DIALOG_FIRST && mDialogID <= DIALOG_LAST) {
			mReturnCode = 0;
			mShowDialog = false;
			
			synchronized (mLocker) {
				mLocker.notify();						
			}
			
			try {
				mMainApp.mMainActivity.dismissDialog(mDialogID);
			}
			catch (Exception e) {
			}
			
			mDialogID = 0;
		}
		
	}
	
	/**
	 * Turns posted requests into UI work on the looper of the thread that built this object. Every
	 * message id is recorded in mDialogID, including those for the activity and web requests.
	 */
	public Handler mDialogHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	mDialogID = msg.what;
        	

        	switch (msg.what) {
			case DIALOG_ALERT:
			case DIALOG_PROMPT:
	    	case DIALOG_TEXT:
	    	case DIALOG_PASSWORD:
			case DIALOG_LOGIN:
				// Reset before showDialog so that a dialog closed without a button reports 0.
				mReturnCode = 0;
				mMainApp.mMainActivity.showDialog(mDialogID);
				break;
				
	    	case DIALOG_OPENFILE:
	    		{
	    			Intent		intent = new Intent(Intent.ACTION_GET_CONTENT);
	    			
	    			intent.setType("image/*");
	    			
	    			mMainApp.mMainActivity.startActivityForResult(intent, ACTION_OPENFILE);
	    		}
	    		
	    		break;
	    		
	    	case DIALOG_CAMERA:
	    		{
	    			Intent		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    			
	    			// Capture target in the temp directory, named by the current time in
	    			// milliseconds.
	    			mTakenPhoto = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", System.currentTimeMillis()));
	    			
	    			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakenPhoto));
	    			
	    			mMainApp.mMainActivity.startActivityForResult(intent, ACTION_TAKEPHOTO);	    			
	    		}
	    		
	    		break;
	    		
	    	case DIALOG_WEBDIALOG:
	    		{
	    			// Loading text comes from app properties with an English fallback; msg.obj
	    			// carries the url posted by openWebDialog.
	    			String	loadingmsg = mMainApp.getProperty("Loading");
	    			
	    			if (loadingmsg == null) loadingmsg = "Loading...";
	    			
	    			new WebDialog(mMainApp.mMainActivity, msg.obj.toString(), loadingmsg).show();
	    		}
	    		
	    		break;
	    		
	    	default:
	    		break;
	    	}
        }
    };  

    /**
     * Also bound to the constructing thread's looper. A what of 0 hides the bar and keyboard, 1
     * and 2 show it with the staged texts and ask for the soft keyboard on the edit field, and
     * other values are ignored.
     */
    public Handler mLineInputHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	InputMethodManager mgr = (InputMethodManager)mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	
        	switch (msg.what) {
	    	case 0: 
	    		mLineInputLayout.setVisibility(View.GONE);
	    		if (mgr != null) {
                    mgr.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
                }
	    		break;
	    	
	    	case 1:
	    	case 2:
	    		mMainApp.mGameFrame.bringChildToFront(mLineInputLayout);
	    		mLineInputLayout.setVisibility(View.VISIBLE);
	    		mMainApp.mGameFrame.bringChildToFront(mLineInputLayout);
	    		// The texts come from startLineInput, which stored them before posting, so they
	    		// match the latest request.
	    		mLineInputEditText.setText(mLineInputText);
	    		mLineInputButton1.setText(mLineInputButton1Text);
	    		mLineInputButton2.setText(mLineInputButton2Text);
	    		if (mgr != null) {
                    mgr.showSoftInput(mLineInputEditText, 0);
                }
	    		break;
	    		
	    	default:
	    		break;
	    	}
        }
    };  
    
}
