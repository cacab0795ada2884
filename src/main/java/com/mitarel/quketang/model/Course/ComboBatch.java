package com.mitarel.quketang.model.Course;

import java.io.Serializable;

public class ComboBatch implements Serializable{
    public int id;// integer,
    public String title;// string,
    public String cover;// string,
    public String summary;// string,
    public int startTime;// integer,
    public int endTime;// integer,
    /**
     * Prices are double, as in Combo; round before display to hide binary fraction error.
     */
    public double comboPrice;// number,
    public double vipComboPrice;// number,
    public double minus;// number,
    public double minusV;// number,
    public double originPrice;// number

}
