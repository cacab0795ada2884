package com.mitarel.quketang.model.Course;

import java.io.Serializable;
import java.util.ArrayList;

public class Combo implements Serializable{
    public int id;
    public String title;//string,
    public String subTitle;//string,
    public String about;//string,
    /**
     * The sell and learning times are int, so no value above Integer.MAX_VALUE fits.
     */
    public int startSellTime;//integer,
    public int endSellTime;//integer,
    public int startLearningTime;//integer,
    public int endLearningTime;//integer,
    /**
     * Prices are double, so a sum such as 0.1 + 0.2 gives 0.30000000000000004.
     */
    public double price;//number,
    public double vipPrice;//number,
    public int maxSellNum;//integer,
    public int soldNum;//integer,
    public String cover;//string,
    public String comboStatus;//string,
    public double minus;//number,
    public double minusV;//number,
    public double originPrice;//number

    public ArrayList<ComboBatch> batch;

}
