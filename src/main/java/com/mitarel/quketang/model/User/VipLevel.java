/*
 * Serializable VIP level definition with ordering, monthly and yearly prices, an enable flag and
 * display assets.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;

public class VipLevel implements Serializable{
	public int id,seq,freeLearned,enabled;
    public double monthPrice, yearPrice;
	public String name,picture,icon,description,createdTime;
}
