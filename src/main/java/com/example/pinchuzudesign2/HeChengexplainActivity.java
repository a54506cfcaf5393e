/*
 * Shows a fare explanation for drivers, with five option buttons that each load a text from the
 * server and a voice checkbox that reads the tips aloud. getMessage fetches the text on a worker
 * thread and hands it to handler2, which shows it on the UI thread and may speak it through
 * MyApp.callclick. Options and the voice box clear each other by hand, and the back button and the
 * Back key both stop speech before finishing.
 */
package com.example.pinchuzudesign2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.PublicMessageActivity;
import com.example.pinchuzudesign2.tools.HttpConnection;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.example.pinchuzudesign2.widge.ViewId;

public class HeChengexplainActivity extends PublicMessageActivity implements View.OnClickListener{

	@ViewId(id = R.id.batong)
	RadioButton batong;
	@ViewId(id = R.id.qihua)
	RadioButton qihua;
	@ViewId(id = R.id.jinyinjian)
	RadioButton jinyinjian;
	@ViewId(id = R.id.zhineng)
	RadioButton zhineng;
	@ViewId(id = R.id.juli)
	RadioButton juli;
	@ViewId(id=R.id.head_left01)
	Button backButton;
	@ViewId(id=R.id.hander_right01)
	Button nextButton;
	@ViewId(id=R.id.headtext)
	TextView headView;
	@ViewId(id=R.id.voice)
	CheckBox voiceButton;
	@ViewId(id=R.id.voicecontent)
	TextView voicecontent;
	@ViewId(id=R.id.tips)
	TextView tips;
	@ViewId(id=R.id.group)
	RadioGroup group;
	@ViewId(id=R.id.titletop)
	RelativeLayout topImageLayout;
	/**
	 * One dialog is shared: getMessage shows it and handler2 removes it when the text arrives.
	 */
	MyProgressDialog dialog=new MyProgressDialog();
	/**
	 * Holds the last text received from the server, as shown in voicecontent.
	 */
	String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hechengfapiao);
		headView.setBackgroundResource(R.drawable.debitnoteview);
		topImageLayout.setBackgroundResource(R.drawable.zytopimage);
		nextButton.setVisibility(View.GONE);
		backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
		// This is the text the voice checkbox reads aloud, not the option text in voicecontent.
		tips.setText("师傅，您好！根据政府规定拼出租乘客各支付60%的费用，拼车路段您可以多得20%。" + "拼车时按照计价器发票收费，操作很简单。");
		juli.setOnClickListener(this);
		zhineng.setOnClickListener(this);
		jinyinjian.setOnClickListener(this);
		qihua.setOnClickListener(this);
		batong.setOnClickListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					MyApp.instant.stopVoice();
				} catch (Exception e) {
				}
				HeChengexplainActivity.this.finish();
			}
		});
		voiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking voice clears every option, so only the tips are being read; unchecking
				// stops speech.
				if(isChecked){
					juli.setChecked(false);
					zhineng.setChecked(false);
					jinyinjian.setChecked(false);
					qihua.setChecked(false);
					batong.setChecked(false);
					MyApp.instant
							.callclick(tips.getText().toString(), HeChengexplainActivity.this);
				}else{
					try {
						MyApp.instant.stopVoice();
					} catch (Exception e) {
					}
				}
			}
		});
		// Loads the "jl" text on open with fromInit 0, so handler2 shows it and checks juli
		// without speaking.
		getMessage("jl",0);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * A Back key press stops any speech and finishes at once, without passing the event on to
	 * super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				try {
					MyApp.instant.stopVoice();
				} catch (Exception e) {
				}
				HeChengexplainActivity.this.finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onClick(View v) {
		// Each case checks one option, clears the other four and the voice box, then requests that
		// option's code. Clearing a checked voice box fires its listener, which stops the tips
		// speech before the new text is fetched and spoken.
		switch (v.getId()) {
		case R.id.juli:
			voiceButton.setChecked(false);
			juli.setChecked(true);
			zhineng.setChecked(false);
			jinyinjian.setChecked(false);
			qihua.setChecked(false);
			batong.setChecked(false);
			getMessage("jl",1);
			break;
		case R.id.zhineng:
			juli.setChecked(false);
			voiceButton.setChecked(false);
			zhineng.setChecked(true);
			jinyinjian.setChecked(false);
			qihua.setChecked(false);
			batong.setChecked(false);
			getMessage("zn",1);
			break;
		case R.id.jinyinjian:
			juli.setChecked(false);
			zhineng.setChecked(false);
			voiceButton.setChecked(false);
			jinyinjian.setChecked(true);
			qihua.setChecked(false);
			batong.setChecked(false);
			getMessage("jyj",1);
			break;
		case R.id.qihua:
			juli.setChecked(false);
			zhineng.setChecked(false);
			voiceButton.setChecked(false);
			jinyinjian.setChecked(false);
			qihua.setChecked(true);
			batong.setChecked(false);
			getMessage("qh",1);
			break;
		case R.id.batong:
			juli.setChecked(false);
			zhineng.setChecked(false);
			voiceButton.setChecked(false);
			jinyinjian.setChecked(false);
			qihua.setChecked(false);
			batong.setChecked(true);
			getMessage("bt",1);
			break;
			
			
		default:
			break;
		}
	}

	public void getMessage(final String mes, final int fromInit) {
		// The dialog stays up until handler2 receives the result, whatever text comes back.
		dialog.show(this, "正在请求数据请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because this is a network call; the result is passed back
				// only through the Message.
				String text = HttpConnection.invoke(1, mes);
				Message msg = new Message();
				msg.obj = text;
				// the initial load only shows the text; a user choice also reads it aloud
				if(fromInit==0){
					msg.what=1;
				}else{
					msg.what=0;
				}
				handler2.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the UI thread as a field, so handleMessage may touch views. For example, clicking
	 * zhineng sends what 0, which shows the text and reads it aloud, while the initial load sends
	 * what 1.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				content = (String) msg.obj;
				voicecontent.setText(content);
				dialog.remove();
				MyApp.instant
						.callclick(voicecontent.getText().toString(), HeChengexplainActivity.this);
				break;
			case 1:
				content = (String) msg.obj;
				voicecontent.setText(content);
				dialog.remove();
				// Marks juli as selected so the buttons match the "jl" text loaded on open.
				juli.setChecked(true);
				break;
			default:
				break;
			}
		}
	};
}
