/*
 * Serializable, read-only ID card record with an id, real name, card number and a default flag.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 身份证信息。
 */
public class Ident implements Serializable {

    private String id;
    private String realname;
    private String card_number;
    /**
     * isDefault counts only 1 as default; 0 or any other value is not default.
     */
    private int is_default;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getCard_number() {
        return card_number;
    }

    /**
     * is_default 1 is the default ID card.
     */
    public boolean isDefault() {
        return is_default == 1;
    }
}
