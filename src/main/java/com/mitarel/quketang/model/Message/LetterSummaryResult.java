/*
 * Wraps a list of LetterSummaryModel objects with no paging fields, unlike the other result types.
 */
package com.mitarel.quketang.model.Message;

import java.util.ArrayList;

public class LetterSummaryResult {

    public ArrayList<LetterSummaryModel> data;

}
