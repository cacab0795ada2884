/*
 * Paged list of MicroVideo entries held in data.
 */
package com.mitarel.quketang.model.MicroVideo;

import java.util.ArrayList;

public class MicroVideoResult {

    public ArrayList<MicroVideo> data;

    public int start;
    public int limit;
    public int total;

}
