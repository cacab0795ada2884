/*
 * Serializable VIP purchase record: buyer, level, amount, duration and unit, times, and a deadline
 * stored as a long.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;

public class Vip implements Serializable{
	public int id,userId,levelId,boughtDuration;
	public double boughtAmount;
	public String boughtType, boughtUnit, createdTime, boughtTime;
	public long deadline;
}
