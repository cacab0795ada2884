/*
 * Holds prepayId, sign, timeStamp and nonceStr, all as Strings.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;

public class WechatOrder implements Serializable {
    public String prepayId;
    public String sign;
    public String timeStamp;
    public String nonceStr;
}
