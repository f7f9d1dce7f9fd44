// Stand-in for RxPermissions' Permission (the library is not available here): one permission's result.
package com.tbruyelle.rxpermissions2;

/**
 * This stub has no shouldShowRequestPermissionRationale field, unlike the library's Permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + "}";
    }
}
