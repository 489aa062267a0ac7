/*
 * Simple mutable pair of a name string and a value string, each with a getter and a setter.
 */
package com.syvevel.im;

public class TaskItem {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
