/*
 * Tests camera access by opening and at once releasing the camera; any exception raised along the
 * way gives false.
 */
package cn.com.melvonex.lxx.common.camera;

import android.hardware.Camera;

/**
 * 检测相机权限类
 * <p>
 * 1. Camera.open() 时需要CAMERA权限, 没有打开系统打开相机权限就会报错
 */

public class CameraPermission {

    public static boolean isHasCameraPermission() {
        boolean cameraCanUse = false;

        try {
            Camera.open().release();
            cameraCanUse = true;
        } catch (Exception e) {
        }
        return cameraCanUse;
    }

}
