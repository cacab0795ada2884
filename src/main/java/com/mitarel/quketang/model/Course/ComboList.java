/*
 * Serializable wrapper holding a list of Combo entries in the field combos.
 */
package com.mitarel.quketang.model.Course;

import java.io.Serializable;
import java.util.ArrayList;

public class ComboList implements Serializable{
    public ArrayList<Combo> combos;
}
