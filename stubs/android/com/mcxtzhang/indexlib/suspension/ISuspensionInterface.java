// Small working replacement of com.mcxtzhang:indexlib (SuspensionIndexBar; not served by any
// registry), written from its callers: an item that may show a group title.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
