/*
 * An event type string with an optional int code; toString joins them and drops the code when it
 * equals NONE.
 */
package com.mitarel.quketang.model.Notification;

public class MessageType {
    public static int NONE = -1;

    public int code;
    public String type;

    public MessageType(int code, String type){
        this.code = code;
        this.type = type;
    }

    public MessageType(String type){
        this.code = NONE;
        this.type = type;
    }


    @Override
    public String toString() {
        // Example: new MessageType(3, "PAY") prints PAY_3 and new MessageType("PAY") prints PAY; a
        // code passed explicitly as -1 also prints with no suffix.
        if (code == NONE){
            return type;
        }else {
            return type + "_" + code;
        }
    }
}
