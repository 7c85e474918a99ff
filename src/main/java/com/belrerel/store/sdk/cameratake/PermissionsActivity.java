/*
 * Requests the permissions passed in by the caller and finishes with a result code. The result
 * starts as DENIED and switches to GRANTED only when PermissionsChecker finds nothing lacking,
 * either immediately or after the system dialog answers. A refusal also shows a toast.
 */
package com.belrerel.store.sdk.cameratake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;

/**
 * 申请启动 Intent 里给出的权限，全部授予时返回 PERMISSIONS_GRANTED，否则返回 PERMISSIONS_DENIED
 */
public class PermissionsActivity extends BaseActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * requestCode is the caller's own code for its onActivityResult; it is separate from
     * PERMISSION_REQUEST_CODE, which is used only for the system dialog.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未经授权就离开时按拒绝处理
        setResult(PERMISSIONS_DENIED);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // With no permissions to ask for, the screen finishes at once with DENIED.
        if (permissions == null || permissions.length == 0) {
            finish();
        } else if (!new PermissionsChecker(this).lacksPermissions(permissions)) {
            setResult(PERMISSIONS_GRANTED);
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the real grant state rather than reading grantResults. An empty grantResults,
        // meaning the request was interrupted, counts as denied.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && !new PermissionsChecker(this).lacksPermissions(permissions)) {
            setResult(PERMISSIONS_GRANTED);
        } else {
            ToastUtil.showShortToast(this, getResources().getString(R.string.media_permission_denied));
        }
        // Finishes in every case, so the caller always receives exactly one result.
        finish();
    }
}
