/*
 * Pie slice: arc angles from ArcData plus the slice's absolute value and its source datum.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.core.svg.ArcData;

public class SliceData extends ArcData {
    public Number value;
    public Object data;
    public SliceData(){
        super();
    }
}
