/*
 * One discount option: discount and minus as doubles, save and calculate as Strings, plus disabled
 * and isChecked flags.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;

public class Preferential implements Serializable{

    public int id;
    public String name;
    public String type;
    public double discount;
    public String code;
    public double minus;
    public boolean disabled;
    public boolean isChecked;
    public String save;
    public String calculate;

}
