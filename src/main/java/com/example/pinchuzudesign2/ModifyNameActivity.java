/*
 * Lets the user edit their nickname and save it to the server. onStart reads the user id from the
 * "login" preferences and the current nickname and sex from the intent. Saving posts name, userid
 * and sex to HttpState.updateUser, with UpdateUserInfor as the callback. That callback shows a
 * progress dialog between onStart and onEnd, and on success returns to MyselfMessActivity. Cancel
 * only clears the text field.
 */
package com.example.pinchuzudesign2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.MyselfMessActivity;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

/**
 * 拼客中修改昵称的类，功能：修改昵称
 */
public class ModifyNameActivity extends Activity implements View.OnClickListener {

	EditText name;
	RelativeLayout topLayout;
	Button nextStep, backButton, canclebtn;
	TextView headView;
	/**
	 * nicheng stays null until the first onStart fills it, and onStart uses that as its first-run
	 * flag.
	 */
	String nicheng, userid;
	/**
	 * Taken from the intent and sent back unchanged, since this screen edits only the name.
	 */
	int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_modify_name);
		findView();
		MyApp.instant.setContext(this);
	}

	public void findView() {
		backButton = (Button) findViewById(R.id.head_left01);
		nextStep = (Button) findViewById(R.id.hander_right01);
		headView = (TextView) findViewById(R.id.headtext);
		topLayout = (RelativeLayout) findViewById(R.id.titletop);
		topLayout.setBackgroundResource(R.drawable.myorderstopimage);
		headView.setBackgroundResource(R.drawable.nichengimage);
		backButton.setBackgroundResource(R.drawable.canclemotifybtn_bg);
		nextStep.setBackgroundResource(R.drawable.storebtn_bg);
		name = (EditText) findViewById(R.id.name);
		canclebtn = (Button) findViewById(R.id.cancle);
		backButton.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		canclebtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences s = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		// Read again on every start; an absent key gives "", which is then sent as the userid.
		userid = s.getString("userid", "");
		Intent intent = getIntent();
		// The field is filled on the first start only, so returning to this screen keeps an edit
		// not yet saved.
		if (nicheng != null)
			return;
		nicheng = intent.getExtras().getString("nicheng");
		sex = intent.getExtras().getInt("sex");
		name.setText("");
		// Clearing and then inserting at 0 leaves exactly the old nickname in the field.
		name.getText().insert(0, nicheng);
	}

	@Override
	public void onClick(View v) {
		UpdateUserInfor update;
		switch (v.getId()) {
		case R.id.cancle:
			name.setText("");
			break;
		// Back opens MyselfMessActivity again rather than only finishing this screen.
		case R.id.head_left01:
			Intent lastIntent = new Intent(this, MyselfMessActivity.class);
			startActivity(lastIntent);
			finish();
			break;
		case R.id.hander_right01:
			update = new UpdateUserInfor();
			SyncServerSendRecvJson s = new SyncServerSendRecvJson(
					HttpState.updateUser, update,
					3);
			Map<String, String> datas = new HashMap<String, String>();
			// The name is sent as typed with no check, so after Cancel an empty name is sent.
			datas.put("name", name.getText().toString());
			datas.put("userid", userid);
			// The int is sent as text, for example 1 becomes "1".
			datas.put("sex", sex + "");
			s.execute(datas);
			break;
		}
	}

	/**
	 * Callback for the update request: onStart and onEnd show and remove the dialog around the
	 * exchange, and onMessage gets the server reply.
	 */
	class UpdateUserInfor implements HanderAction{
		MyProgressDialog dialog =new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand cmd = (ServerSendCommand) message;
			// A null reply is treated as a network failure, and the user stays on this screen.
			if (cmd == null) {
				Toast.makeText(ModifyNameActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				return;
			}
			// isIsrequest() marks success: the screen returns to MyselfMessActivity and closes,
			// while a failure only shows a toast with the server value.
			if (cmd.isIsrequest()) {
				System.out.println(cmd.getValue() + "+++++++++++++++++");
				Toast.makeText(ModifyNameActivity.this, "修改成功"+cmd.getValue(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ModifyNameActivity.this, MyselfMessActivity.class);
				startActivity(intent);
				ModifyNameActivity.this.finish();
			} else {
				Toast.makeText(ModifyNameActivity.this, "修改失败"+cmd.getValue(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(int errorCode) {
		}

		@Override
		public void onStart() {
			dialog.show(ModifyNameActivity.this, "正在请求数据，请稍等...");
		}

		@Override
		public void onEnd() {
			dialog.remove();
		}
	
	};
}
