/*
 * Wraps a single UserCard read by Gson from the JSON key orderForm; null when that key is absent.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class RPCardOrder {

    @SerializedName("orderForm")
    private UserCard orderForm;

    public UserCard getOrderForm() {
        return orderForm;
    }

    public void setOrderForm(UserCard orderForm) {
        this.orderForm = orderForm;
    }
}
