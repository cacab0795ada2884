package com.belroria.net.request;

/**
 * A request to send over the message socket: type 0 is a client event with a JSONObject as its
 * data, type 1 asks for the number of users with a String as its data.
 */
public class Request {
    private final int type;
    private final Object data;

    public Request(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
