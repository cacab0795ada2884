/*
 * Serializable holder for one cover image at three sizes: small, middle and large.
 */
package com.mitarel.quketang.model.BaseModel;

import java.io.Serializable;

public class CoverImage implements Serializable{
    public String small;
    public String middle;
    public String large;
}
