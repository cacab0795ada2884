/*
 * Stand-in for the WeChat SDK (not served): the answer to a payment request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int TYPE_PAY = 5;
    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}
