/*
 * Common base for the value objects: it makes them Serializable and gives each a reflective
 * toString that prints every field as SimpleName[field=value,...].
 */
package com.galravo.enjoystudy.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class BaseVO implements Serializable{

    public int viewType;


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public String toJSONString(){
        return "";
    }
}
