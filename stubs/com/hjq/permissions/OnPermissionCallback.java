// Stand-in for XXPermissions (com.hjq.permissions): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all of the requested permissions are granted; all tells which. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were refused; never means the system will not ask again. */
    void onDenied(List<String> permissions, boolean never);
}
