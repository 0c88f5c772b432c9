/*
 * Common fields for Bmob records, plus an atomic counter-increment payload and a per-class table
 * name.
 */
package com.joe.zatuji.repo.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseBmobBean implements Serializable {
    public String createdAt;
    public String updatedAt;
    public String objectId;
    public String msg;

    public Map<String, Increment> increment;

    public void Increment(String field, int amount) {
        // Each call builds a new map, so only the field from the most recent call is sent; for
        // example, Increment("number", 1) yields {"number": {__op: "Increment", amount: 1}}.
        increment = new HashMap<>();
        increment.put(field, new Increment(amount));
    }

    public String getTable() {
        // Null here; subclasses return their own table name.
        return null;
    }

    public static class Increment {
        public String __op = "Increment";
        public int amount;

        public Increment(int amount) {
            this.amount = amount;
        }
    }
}
