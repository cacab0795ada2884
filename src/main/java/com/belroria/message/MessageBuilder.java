/*
 * Turns a Request into a ClientMessage: type 0 sends the JSONObject payload as its JSON text with
 * CLIENT_EVENT, type 1 sends the payload, which must be a String, as USER_COUNT, and any other
 * type yields a message with no data or type set.
 */
package com.belroria.message;

import android.util.Log;

import com.belroria.net.request.Request;

import org.json.JSONObject;

public class MessageBuilder {
	public static final String TAG = MessageBuilder.class.getSimpleName();

	public static MessageProtos.ClientMessage build(Request request) {
		MessageProtos.ClientMessage.Builder builder = MessageProtos.ClientMessage.newBuilder();
		switch (request.getType()) {
		case 0:
			final JSONObject jsonObj = (JSONObject) request.getData();
			final String content = jsonObj.toString();
			Log.i(TAG, ">>>发送请求的数据>>>:" + content);
			builder.setData(content);
			builder.setType(MessageProtos.ClientMessage.EventType.CLIENT_EVENT);
			break;
		case 1:
			Log.i(TAG, ">>>发送获取人数请求>>>:" + request.getData());
			builder.setData((String) request.getData());
			builder.setType(MessageProtos.ClientMessage.EventType.USER_COUNT);
			break;
		default:
			break;
		}
		return builder.build();
	}

}
