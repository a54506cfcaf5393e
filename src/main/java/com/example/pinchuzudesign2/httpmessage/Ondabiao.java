package com.example.pinchuzudesign2.httpmessage;

import android.content.Context;
import android.widget.Toast;

import com.example.pinchuzudesign2.tools.HanderAction;

import org.jikei.web.dao.ServerSendCommand;

/**
 * Handles the reply to one position report of the running meter (sent by ServiceDemo every few
 * seconds). It shows no progress dialog, and a missing reply is ignored because the next report
 * follows soon; a refused report shows the server's text.
 */
public class Ondabiao implements HanderAction {
	Context context;

	public Ondabiao(Context context) {
		this.context = context;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao != null) {
			if (dao.isIsrequest()) {
				System.out.println(dao.getValue() + "------位置上报成功");
			} else {
				Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onEnd() {

	}
}
