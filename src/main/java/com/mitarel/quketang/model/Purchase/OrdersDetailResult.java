/*
 * Paged list of OrderDetailResult, typed as List rather than the ArrayList used in the other
 * result types.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;
import java.util.List;

public class OrdersDetailResult implements Serializable {

    public int start;
    public int limit;
    public int total;
    public List<OrderDetailResult> data;

}
