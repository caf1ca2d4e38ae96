/*
 * Callback for a permission request: granted, or the list of refused permissions.
 */
package com.pribenor.star.utils.base;

import java.util.List;

public interface PermissonListener {

    int PERMISSION = 10000;

    void onGranted();
    void onFature(List<String> permissions);

}
