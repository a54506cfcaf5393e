package com.example.pinchuzudesign2.tools;

/**
 * What a request's caller does around it: onStart before it is sent, onMessage with the parsed
 * reply (null on any failure), then onEnd.
 */
public interface HanderAction {

	void onMessage(Object msg);

	void onError(int error);

	void onStart();

	void onEnd();
}
