package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.pinchuzudesign2.R;

/**
 * The first-launch guide. Its start button saves markSign in the mark preferences, so the welcome
 * screen goes straight to MainActivity from then on, and opens MainActivity.
 */
public class Activity_yindao extends Activity implements View.OnClickListener {
	Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yindao);
		startButton = (Button) findViewById(R.id.yindaostart);
		startButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yindaostart:
			SharedPreferences mark = getSharedPreferences("mark", MODE_PRIVATE);
			SharedPreferences.Editor editor = mark.edit();
			editor.putString("markSign", "yindao");
			editor.commit();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
