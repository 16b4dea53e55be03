// Small working replacement of com.mcxtzhang:indexlib (SuspensionIndexBar; not served by any
// registry), written from its callers: an item indexed by the pinyin of its target text. The
// library converts Chinese with a pinyin library that no registry here serves, so the pinyin
// comes with the data (field baseIndexPinyin, e.g. from JSON); without it the target itself is used.
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {

    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /** The text the index letter is taken from. */
    public abstract String getTarget();
}
