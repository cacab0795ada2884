/*
 * Order summary whose targetId and totalPrice are Strings; preferentials groups the discount
 * options, and each group holds Preferential items.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderResult implements Serializable {

    public String targetType;
    public String targetId;
    public String totalPrice;

    public boolean isJoin;
    public String status;

    public ArrayList<Preferentials> preferentials;

}
