package com.vellavik.commonsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.android.d61mc.R;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	
	private Button GoogleLoginButton;
	private Button FacebookLoginButton;
	private Button logoutButton;
	private Button payButton;

	private Button shareButton;

	private Button setInfoButton;

	private Button inviteButton;

	private Button exitButton;

	private String TAG = KZConfig.TAG;
	

	private TextView userName;
	private TextView uid;
	private TextView token;
	private TextView channel;
	private TextView channlelabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		GoogleLoginButton = (Button) findViewById(R.id.google_login_button);
		FacebookLoginButton = (Button) findViewById(R.id.facebook_login_button);
		logoutButton = (Button) findViewById(R.id.logout_button);
		setInfoButton = (Button)findViewById(R.id.set_info_button);
		payButton = (Button)findViewById(R.id.pay_button);
		shareButton = (Button)findViewById(R.id.share_button);
		inviteButton = (Button)findViewById(R.id.invite_button);
		exitButton = (Button) findViewById(R.id.exit_button);
		
		userName= (TextView)findViewById(R.id.user_name);
		uid= (TextView)findViewById(R.id.channel_user_id);
		token= (TextView)findViewById(R.id.token);
		channel= (TextView)findViewById(R.id.channel_id);
		channlelabel= (TextView)findViewById(R.id.channel_label);
		
		GoogleLoginButton.setOnClickListener(this);
		FacebookLoginButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		setInfoButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		KZChannelProxy.getInstance().onCreate(this);
		KZChannelProxy.getInstance().applicationInit(this);
		KZChannelProxy.getInstance().setUserListener(this, new KZUserListener() {
			
			@Override
			public void onLogout(String extra) {
				Toast.makeText(MainActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
				userName.setText("");
				uid.setText("");
				token.setText("");
				channel.setText("");
				channlelabel.setText("");
			}
			
			@Override
			public void onLoginSuccess(KZUser user, Object extra) {
				Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "getChannelLabel===" + user.getChannelLabel()
						+ ";getChannelID=" + user.getChannelID()
						+ ";getChannelUserId=" + user.getChannelUserId()
						+ ";getToken=" + user.getToken());
				uid.setText("ChannelUserID="+user.getChannelUserId());
				token.setText("Token="+user.getToken());
				channel.setText("ChannelID="+user.getChannelID());
				channlelabel.setText("ChannelLabel===" + user.getChannelLabel());;
			}
			
			@Override
			public void onLoginFailed(String reason, Object extra) {
				Toast.makeText(MainActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.google_login_button:
			String[] permissions = { "public_profile", "user_friends" };
			KZChannelProxy.getInstance().login(MainActivity.this, "Google", permissions);
			break;
		case R.id.facebook_login_button:
			String[] permissions1 = { "public_profile", "user_friends" };
			KZChannelProxy.getInstance().login(MainActivity.this, "Facebook", permissions1);
			break;
		case R.id.logout_button:
			KZChannelProxy.getInstance().logout(MainActivity.this, "我是登出");
			break;
		case R.id.pay_button:
			KZChannelProxy.getInstance().pay(MainActivity.this, "150", "宝石", "1", "TWD",
					"http://textPay","android.test.purchased","商品描述","12321144221","000001" ,new PayCallBack() {
						@Override
						public void onSuccess(String message) {
							Log.d(TAG, "===pay onSuccess///" + message);
							Toast.makeText(MainActivity.this, "支付成功",
									Toast.LENGTH_SHORT).show();
							GooglePlayPlatform.instance.logEvent("EVENT_NAME_PURCHASED");
							GooglePlayPlatform.instance.logPurchase(4.32,"USD");
							
						}

						@Override
						public void onFail(String message) {
							Log.d(TAG, "===pay onFail///" + message);
							Toast.makeText(MainActivity.this, "支付失败",
									Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.share_button:
			GooglePlayPlatform.instance.share("标题","详细描述","https://share.example/page","http://image5.tuku.cn/pic/gongyishuhua/wkh_fj01/043.jpg");
			break;
		case R.id.invite_button:
			GooglePlayPlatform.instance.invite("http://hosting-rps.parseapp.com/applink.html","http://hosting-rps.parseapp.com/rps-preview-image.png");
			break;
		case R.id.exit_button:
			KZChannelProxy.getInstance().exit(MainActivity.this,new KZExitCallback() {
				
				@Override
				public void onNo3rdExiterProvide() {
					Log.d(TAG, "===调用游戏的退出界面");
					
				}
				
				@Override
				public void onExit() {
					Log.d(TAG, "===调用游戏的退出界面");
					
				}
			});
			break;

		default:
			break;
		}

	}

	private void ShowDialog(Context context, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		KZChannelProxy.getInstance().onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		KZChannelProxy.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		KZChannelProxy.getInstance().onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		KZChannelProxy.getInstance().onStop(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		KZChannelProxy.getInstance().onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KZChannelProxy.getInstance().onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KZChannelProxy.getInstance().onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KZChannelProxy.getInstance().onActivityResult(MainActivity.this, requestCode,resultCode, data);
	}
}
