// Small stand-in for XXPermissions (com.hjq.permissions), which is not served by the Maven registry:
// the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** The granted ones; all is true when every requested permission is granted. */
    void hasPermission(List<String> granted, boolean all);

    /** The denied ones; never is true when the user chose not to be asked again. */
    void noPermission(List<String> denied, boolean never);
}
