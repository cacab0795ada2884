/*
 * Pairs one Challenge with a ListResult of Homework, both public fields; Java serialization
 * succeeds only if both field types are Serializable too.
 */
package com.mitarel.quketang.model.Homework;

import com.mitarel.quketang.model.BaseModel.ListResult;
import com.mitarel.quketang.model.Course.Challenge;

import java.io.Serializable;

public class ChallengeHomeworkResult implements Serializable{

	public ListResult<Homework> work;
	public Challenge challenge;

}
