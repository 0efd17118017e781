/*
 * Shared string keys that name a permission-result action and its request code, result code,
 * permission list and grant-result fields.
 */
package com.alibaba.triver.basic.api;

public interface RequestPermission {
     String ACTION_WV_CAMERA_FILTER = "WVCameraFilter";
     String ACTION_REQUEST_PERMISSIONS_RESULT = "actionRequestPermissionsResult";
     String REQUEST_CODE = "requestCode";
     String RESULT_CODE = "resultCode";
     String PERMISSIONS = "permissions";
     String GRANT_RESULTS = "grantResults";
}
