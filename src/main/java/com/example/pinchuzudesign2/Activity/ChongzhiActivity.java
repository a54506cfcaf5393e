/*
 * Shows a recharge screen that fetches the stored user's record to fill the balance fields, lets
 * the user pick an amount, and starts a payment for it. The charge button sends the amount to the
 * server, and ServerExecAlipay turns the signed order it returns into a request for
 * MobileSecurePayer. The payer posts its result to mHandler, which reads the status code and shows
 * a matching dialog. The type extra read in onStart chooses the skin and decides whether leaving
 * reopens MainActivity, both for the on-screen back button and for the hardware back key.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.BaseHelper;
import com.example.pinchuzudesign2.widge.MobileSecurePayHelper;
import com.example.pinchuzudesign2.widge.MobileSecurePayer;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.example.pinchuzudesign2.widge.ResultChecker;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jikei.web.dao.ServerSendCommand;

public class ChongzhiActivity extends PublicMessageActivity implements View.OnClickListener{
	LinearLayout dialogLayout,hintLayout;
	TextView monneyView, accountBalance, money, usebalance;
	/**
	 * Amounts offered in the chooser dialog; the chosen one is written into monneyView as "充值金额
	 * X元", the format the charge branch parses.
	 */
	String[] arraysString = {"30","50","100","200","500"};
	int type;//启动方传入的来源类型，1 与 2 使用不同的界面和返回逻辑
	Button chongzhiButton,backButton,nextStep;
	TextView headView;
	RelativeLayout topimageLayout; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the MyApp instance; setContext is called after the layout and
		// views are ready.
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_chongzhi);
		findView();
		// The user id comes from the "login" preferences and is the empty string when nothing was
		// saved; it is sent as objid to fetch the user record.
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
    	useridString = preferences.getString("userid", "");
		MyApp.instant.setContext(this);
		GetUserInfor getUserInfor = new GetUserInfor();
		// GetUserInfor receives the reply and fills the balance fields; its onStart and onEnd show
		// and remove a wait dialog around the request.
		SyncServerSendRecvJson json = new SyncServerSendRecvJson(HttpState.getUser, getUserInfor, 3);
		Map<String, String> map = new HashMap<String, String>();
		map.put("objid", useridString);
		json.execute(map);
	}
	/**
	 * 用来初始化控件
	 */
	public void findView(){
		monneyView = (TextView)findViewById(R.id.jine);
		chongzhiButton = (Button)findViewById(R.id.chongzhibtn);
		backButton = (Button)findViewById(R.id.head_left01);
		nextStep = (Button)findViewById(R.id.hander_right01);
		headView = (TextView)findViewById(R.id.headtext);
		topimageLayout = (RelativeLayout)findViewById(R.id.titletop);
		hintLayout = (LinearLayout)findViewById(R.id.hintlayout);
		dialogLayout = (LinearLayout)findViewById(R.id.linerlayout);
		accountBalance = (TextView)findViewById(R.id.accountbalance);
		money = (TextView)findViewById(R.id.money);
		usebalance = (TextView)findViewById(R.id.usebalance);
		dialogLayout.setOnClickListener(this); //充值方式布局添加点击事件
		// The right header button is unused on this screen, so it is hidden.
		nextStep.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		chongzhiButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		MyApp.instant.setPublicflag(4);
		// When no extras were passed, getExtras() is null and the exception is swallowed, so type
		// keeps its current value (0 on a first start) and the money label is left unchanged.
		try {
			Intent intent = getIntent();
			type = intent.getExtras().getInt("type");
			money.setText(intent.getExtras().getString("singleMoney"));
		} catch (Exception e) {
		}
		// Only type 1 gets the alternate drawables and keeps hintLayout visible; any other value,
		// including 0, uses the default skin and hides the hint.
		if(type == 1){
			chongzhiButton.setBackgroundResource(R.drawable.zychongzhibtnbg);
			headView.setBackgroundResource(R.drawable.zychongzhitopimg);
			topimageLayout.setBackgroundResource(R.drawable.zytopimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
		}else{
			chongzhiButton.setBackgroundResource(R.drawable.chongzhibtnbg);
			headView.setBackgroundResource(R.drawable.chongzhitopimage);
			topimageLayout.setBackgroundResource(R.drawable.myorderstopimage);
			backButton.setBackgroundResource(R.drawable.backmyselfbtn_bg);
			hintLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linerlayout://监听充值方式按钮
			// Picking index 2 from the list writes "充值金额 100元" into monneyView, replacing any
			// earlier choice.
			new AlertDialog.Builder(this)
			.setItems(arraysString,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					monneyView.setText("充值金额 "+arraysString[which]+"元");
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.chongzhibtn: //充值按钮的监听
			// Only an empty label is rejected here. The amount format itself is relied on below.
			if(monneyView.getText().toString().equals("")){
				/*显示一个toast信息，显示充值金额不能为空*/
				Toast.makeText(ChongzhiActivity.this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// Mobile Security Payment Plugin
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(ChongzhiActivity.this);
				// The charge continues only when the payment plugin is detected; when
				// detectMobile_sp reports false, this branch does nothing more.
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				if (isMobile_spExist) {
					// break leaves the whole switch, so no server request is made when the check
					// fails.
					if(!checkInfo()){ // check the partner or seller is empty
						BaseHelper.showDialog(ChongzhiActivity.this, "提示", 
								"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
								R.drawable.infoicon);
						break;
					}
					// The id is read again from preferences here rather than from useridString.
					String objid = getSharedPreferences("login", MODE_PRIVATE).getString("userid", "");
					ServerExecAlipay alipayExec = new ServerExecAlipay();
					// The amount is cut out of the label the amount list writes. For "充值金额 50元", split("
					// ")[1] gives "50元" and split("元")[0] gives "50". Any other label format
					// breaks this parsing.
					SyncServerSendRecvJson sync = new SyncServerSendRecvJson(HttpState.alipayExec,
							alipayExec,monneyView.getText().toString().split(" ")[1].split("元")[0],
							objid,11);
					Map<String, String> map = new HashMap<String, String>();
					System.out.println(monneyView.getText().toString().split(" ")[1].split("元")[0]+"我的充值金额是：");
					// The same parsed amount goes both to the constructor and into the "json" map
					// entry that execute sends.
					map.put("json", monneyView.getText().toString().split(" ")[1].split("元")[0]);
					sync.execute(map);
				}
			}
			break;
		case R.id.head_left01: //返回
			// Type 2 sends the "cmt.broadcast" broadcast, then reopens MainActivity with flag 11.
			// The back key in dispatchKeyEvent repeats the same steps, so both must change together.
			if (type == 2) {
				// flag 11 is passed to MainActivity in the extras bundle.
				Bundle b = new Bundle();
				b.putInt("flag", 11);
				Intent intent = new Intent("cmt.broadcast");
				sendBroadcast(intent);
				intent = new Intent(this, MainActivity.class);
				intent.putExtras(b);
				startActivity(intent);
				this.finish();
			} else
				this.finish();
			break;
		}
	}
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of the back key is handled here; its ACTION_UP and every other key
		// go to the default dispatch.
		boolean val = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:  //手机自带返回键返回
            	if (type == 2) {
            		Bundle b = new Bundle();
    				b.putInt("flag", 11);
    				Intent intent = new Intent("cmt.broadcast");
    				sendBroadcast(intent);
    				intent = new Intent(this, MainActivity.class);
    				intent.putExtras(b);
    				startActivity(intent);
    				this.finish();
				}else
    				this.finish();
                // Returning false without calling super skips the default back handling for the
                // down event, because this branch has already finished the activity itself.
                return false;
            default:
            	val = super.dispatchKeyEvent(event);
            }
        } else {
        	val = super.dispatchKeyEvent(event);
        }
        return val;
    }
	/**
	 * Returns true only when both partner and seller are non-null and non-empty; the literals set
	 * here pass that test.
	 */
	private boolean checkInfo() {
		String partner = "PARTNER_ID_PLACEHOLDER";
		String seller = "SELLER_ID_PLACEHOLDER";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0))
			return false;
		return true;
	}
	/**
	 * Holds the "正在支付" progress dialog shown after the payment starts; closeProgress dismisses it
	 * and sets it to null, so a second call does nothing.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Receives the payer's result string in msg.obj; any exception, including a failed cast, is
	 * caught by the outer catch and only printed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
			String strRet = (String) msg.obj;
			Log.d("tag", strRet);
			switch (msg.what) {
			case 1: {
				closeProgress();
				BaseHelper.log("tag", strRet); //strRet:   resultStatus={97102};memo={校验失败};result={}
				try {
					String tradeStatus = "resultStatus=";
					// 获取交易状态码，具体状态代码请查看文档
					int imemoStart = strRet.indexOf("resultStatus=");
		            imemoStart+=tradeStatus.length();
		            int imemoEnd = strRet.indexOf(";memo=");
		            tradeStatus = strRet.substring(imemoStart, imemoEnd);//获取到"{97102}"

		            // 先验签通知
		            ResultChecker resultChecker = new ResultChecker(strRet);
					// A checkSign result of 1 means the signature check failed; any other value
					// goes on to the status code.
					int retVal = resultChecker.checkSign();
					// 验签失败
					if (retVal == 1) {
						BaseHelper.showDialog(ChongzhiActivity.this,
								"\u93bb\u612e\u305a",
								getResources().getString(R.string.check_sign_failed),
								android.R.drawable.ic_dialog_alert);
					} else { // 验签成功。验签成功后再判断交易状态码
						/*提取出状态码的数字*/
						Pattern numbers = Pattern.compile("(\\d+)");//写入的是字符串，这个串是要匹配的“正则串”
						Matcher matcher = numbers.matcher(tradeStatus);//在状态串中查找数字
						String vString = "";
						// Every digit run is joined, so "{9000}" gives "9000". A status with no
						// digits leaves vString empty, parseInt throws, and the inner catch
						// handles it.
						while(matcher.find()){ //提取状态码，此代码提取的是状态码的具体数值
							vString+=matcher.group();
						}
						int vid = Integer.parseInt(vString);
						switch (vid) {
				    	case 9000:		//支付成功
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"操作成功" + tradeStatus, R.drawable.infoicon);
				    		// Only the success code 9000 finishes the activity after showing its
				    		// dialog; every other code keeps the screen open.
				    		finish();
				    		break;
				    	case 4001: 		//数据格式不正确
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"数据格式不正确" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 4003: 		//该用户绑定的支付宝账户被冻结或不允许支付
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"您绑定的支付宝账户被冻结或不允许支付" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 4005: 		//绑定失败或没有绑定
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"绑定失败或没有绑定" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 4006: 		//订单支付失败
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"订单支付失败" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 4010: 		//重新绑定账户
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"重新绑定账户" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 6000: 		//支付服务正在进行升级操作
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"支付服务正在进行升级" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 6001: 		//用户中途取消支付操作
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"您中途取消支付操作" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 6002: 		//网络连接出错
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"网络连接异常" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 4000: 		//系统异常
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"系统异常" + tradeStatus, R.drawable.infoicon);
				    		break;
				    	case 4004: 		//已解除绑定
				    		BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"您已解除绑定" + tradeStatus, R.drawable.infoicon);
				    		break;
						// Codes not listed get a generic message that does not include the status
						// text.
						default:
							BaseHelper.showDialog(ChongzhiActivity.this, "提示",
									"系统网络连接异常", R.drawable.infoicon);
							break;
						}
					}
				} catch (Exception e) { //如果没有获取到状态码，则提示未知错误。
					e.printStackTrace();
					BaseHelper.showDialog(ChongzhiActivity.this, "提示",
							"未知错误，如果支付有问题，请联系客服", R.drawable.infoicon); 
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	String getSignType() {
		// Builds sign_type="RSA" with the quotes kept; it is appended last to the payment request.
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}
	String useridString;
	/**
	 * Handles the server reply to the charge request, which carries the order string and its
	 * signature.
	 */
	class ServerExecAlipay implements HanderAction{
		MyProgressDialog dg = new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand ssc = (ServerSendCommand) message;
			if(ssc==null){
				// A null reply means the request produced no command, and MessageErr reports the
				// failure.
				MessageErr("网络通信失败");
			}else{
				// When isIsrequest is false, nothing is shown to the user.
				if(ssc.isIsrequest()){
					try {
						String orderInfo = ssc.getValue();
						String strsign = ssc.getOther();
						// The signature is URL-encoded and then quoted, so info reads
						// orderInfo&sign="encodedSign"&sign_type="RSA".
						strsign = URLEncoder.encode(strsign);
						String info = orderInfo + "&sign=" + "\"" + strsign
								+ "\"" + "&" + getSignType();
						MobileSecurePayer msp = new MobileSecurePayer();
						// The plugin reports its result to mHandler with what = 1, which the case
						// in mHandler handles.
						boolean bRet = msp.pay(info, mHandler,
								1, ChongzhiActivity.this);
						// Only when pay returns true is any earlier progress closed and a new one
						// shown; case 1 of mHandler closes it again when the result arrives.
						if (bRet) {
							closeProgress();
							mProgress = BaseHelper.showProgress(ChongzhiActivity.this, null,
									"正在支付", false, true);
						}
					} catch (Exception ex) {
						// Any exception while building or starting the payment shows only the
						// remote-call-failed toast.
						Toast.makeText(ChongzhiActivity.this,R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onError(int errorCode) {
			
		}

		@Override
		public void onStart() {
			// The wait dialog covers the server request and is removed in onEnd.
			dg.show(ChongzhiActivity.this, "请等待...正在为您请求数据...");
		}

		@Override
		public void onEnd() {
			dg.remove();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Handles the reply to the user request sent from onCreate and writes both balance labels.
	 */
	class GetUserInfor implements HanderAction {
		MyProgressDialog dg = new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand command = (ServerSendCommand) message;
			if (command != null) {
				// A failed request or a blank value leaves the labels as they are.
				if (command.isIsrequest()
						&& !StringUtils.isBlank(command.getValue())) {
					System.out.println(command.getValue());
					new TypeToken<MUser>() {
					}.getType();
					// The JSON value is parsed straight into MUser with the app's shared Gson
					// instance.
					MUser mUser = MyApp.gsontools.getGson().fromJson(
							command.getValue(), MUser.class);
					// One decimal place is kept, so a balance of 12.34 is shown as "12.3元".
					DecimalFormat df = new DecimalFormat("0.0");
					// When getXianJin() is 0, the account balance shows 0.0元 whatever getYuEAll
					// returns; otherwise the full total is formatted.
					if (mUser.getXianJin() == 0) {
						accountBalance.setText("0.0元");
						
					} else {
						double yuE = mUser.getYuEAll();
						accountBalance.setText(df.format(yuE) + "元");
					}
					// A negative available balance is shown as 0.0元 instead of the negative value.
					if (mUser.getYuEKeYong() < 0) {
						usebalance.setText("0.0元");
					} else {
						usebalance.setText(df.format(mUser.getYuEKeYong()) + "元");
					}
				}
			}
		}
		@Override
		public void onError(int errorCode) {

		}
		@Override
		public void onStart() {
			dg.show(ChongzhiActivity.this, "正在为您请求数据，请稍等...");
		}
		@Override
		public void onEnd() {
			dg.remove();
		}
	}
}
