package com.draleria.model;

import java.util.List;

/**
 * Reply data of routes that answer with a few plain values: file_url (upload), list (hot
 * search words), result (ID card check), return_sn (after-sales application).
 */
public class BaseModel {

    private String file_url;
    private List<String> list;
    private int result;
    private String return_sn;

    public String getFile_url() {
        return file_url;
    }

    public List<String> getList() {
        return list;
    }

    public int getResult() {
        return result;
    }

    public String getReturn_sn() {
        return return_sn;
    }
}
