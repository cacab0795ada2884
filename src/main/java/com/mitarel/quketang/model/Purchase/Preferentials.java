/*
 * A named group of Preferential items with its own type, disabled and isChecked flags.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;
import java.util.ArrayList;

public class Preferentials implements Serializable {

    public String type;
    public boolean disabled;
    public String name;
    public boolean isChecked;
    public ArrayList<Preferential> items;

}
