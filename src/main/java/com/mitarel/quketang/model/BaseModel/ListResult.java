/*
 * Generic serializable result with start, limit and total fields alongside a list of items of type
 * T.
 */
package com.mitarel.quketang.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ListResult<T> implements Serializable {
    public int start;
    public int limit;
    public int total;
    public ArrayList<T> data;
}
