/*
 * Selectable option with an optional type id. The two-argument constructor leaves typeId null, so
 * options built that way carry only a name and a selection state. sel is set at construction and
 * can change through setSel.
 */
package com.draleria.model;

/**
 * 退款原因或退货方式；sel 是选中状态。
 */
public class RefundReason {

    private String typeId;
    private String typeName;
    private boolean sel;

    public RefundReason(String typeName, boolean sel) {
        this.typeName = typeName;
        this.sel = sel;
    }

    public RefundReason(String typeId, String typeName, boolean sel) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.sel = sel;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
