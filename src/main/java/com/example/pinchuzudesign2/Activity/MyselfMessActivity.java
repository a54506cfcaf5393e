package com.example.pinchuzudesign2.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pinchuzudesign2.ModifyNameActivity;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.RouteSetActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.example.pinchuzudesign2.widge.ViewId;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jikei.web.dao.ServerSendCommand;

/**
 * The profile screen: MainActivity's tab FIVE, and the screen ModifyNameActivity returns to. It
 * shows the user from getUser (nickname, phone, balance) and opens the nickname editor, the
 * commute route, the recharge screen and the two help pages.
 */
public class MyselfMessActivity extends PublicMessageActivity implements View.OnClickListener {

	@ViewId(id = R.id.titletop)
	RelativeLayout topLayout;
	@ViewId(id = R.id.headtext)
	TextView headView;
	@ViewId(id = R.id.head_left01)
	Button backButton;
	@ViewId(id = R.id.hander_right01)
	Button nextStep;
	@ViewId(id = R.id.myselfname)
	TextView nameView;
	@ViewId(id = R.id.myselfphone)
	TextView phoneView;
	@ViewId(id = R.id.myselfbalance)
	TextView balanceView;
	@ViewId(id = R.id.myselfroute)
	TextView routeView;
	@ViewId(id = R.id.myselfhelp)
	TextView helpView;
	@ViewId(id = R.id.myselfhelpcenter)
	TextView helpCenterView;

	/** The user last loaded; null until getUser has answered. */
	MUser mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_myself_mess);
		topLayout.setBackgroundResource(R.drawable.myorderstopimage);
		headView.setText(R.string.myself_title);
		backButton.setVisibility(View.GONE);
		nextStep.setVisibility(View.GONE);
		nameView.setOnClickListener(this);
		balanceView.setOnClickListener(this);
		routeView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		helpCenterView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.instant.setContext(this);
		// Asked again on every return, so a new nickname or balance shows at once.
		GetUserInfor getUserInfor = new GetUserInfor();
		SyncServerSendRecvJson json = new SyncServerSendRecvJson(HttpState.getUser, getUserInfor, 3);
		Map<String, String> map = new HashMap<String, String>();
		map.put("objid", MyApp.instant.getUserid());
		json.execute(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myselfname:
			// The nickname editor needs the current name and sex, so it waits for getUser.
			if (mUser == null) {
				MessageErr("正在获取用户信息，请稍候");
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("nicheng", StringUtils.defaultString(mUser.getName()));
			bundle.putInt("sex", mUser.getSex());
			Intent nameIntent = new Intent(this, ModifyNameActivity.class);
			nameIntent.putExtras(bundle);
			startActivity(nameIntent);
			break;
		case R.id.myselfbalance:
			Bundle b = new Bundle();
			b.putInt("type", 2);
			Intent chongzhiIntent = new Intent(this, ChongzhiActivity.class);
			chongzhiIntent.putExtras(b);
			startActivity(chongzhiIntent);
			break;
		case R.id.myselfroute:
			startActivity(new Intent(this, RouteSetActivity.class));
			break;
		case R.id.myselfhelp:
			openPage(4);
			break;
		case R.id.myselfhelpcenter:
			openPage(6);
			break;
		}
	}

	/** Opens PassengerKnowActivity on the page of the flag. */
	private void openPage(int flag) {
		Bundle bundle = new Bundle();
		bundle.putInt("flag", flag);
		Intent intent = new Intent(this, PassengerKnowActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shows the user getUser sends back; a missing or refused reply leaves the screen as it was
	 * and tells the user.
	 */
	class GetUserInfor implements HanderAction {
		MyProgressDialog dg = new MyProgressDialog();

		@Override
		public void onMessage(Object message) {
			ServerSendCommand command = (ServerSendCommand) message;
			if (command == null) {
				MessageErr("网络异常");
			} else if (command.isIsrequest() && !StringUtils.isBlank(command.getValue())) {
				mUser = MyApp.gsontools.getGson().fromJson(command.getValue(), MUser.class);
				nameView.setText(getString(R.string.myself_name)
						+ StringUtils.defaultString(mUser.getName()));
				phoneView.setText(getString(R.string.myself_phone)
						+ StringUtils.defaultString(mUser.getPhone()));
				DecimalFormat df = new DecimalFormat("0.0");
				balanceView.setText(getString(R.string.myself_balance) + df.format(mUser.getYuEAll())
						+ "元");
			} else {
				MessageErr("获取用户信息失败");
			}
		}

		@Override
		public void onError(int errorCode) {

		}

		@Override
		public void onStart() {
			dg.show(MyselfMessActivity.this, "正在为您请求数据，请稍等...");
		}

		@Override
		public void onEnd() {
			dg.remove();
		}
	}
}
