/*
 * Relation operation payload whose __op is set by add or remove.
 */
package com.joe.zatuji.repo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Relation implements Serializable {

    public String __op;
    /**
     * Starts empty rather than null, so pointers can be added before add or remove is called; __op
     * stays null until one of them runs.
     */
    public List<Pointer> objects = new ArrayList<>();

    public void add() {
        __op = "AddRelation";
    }

    public void remove() {
        __op = "RemoveRelation";
    }
}
