/*
 * Opens a multi-image gallery picker from an activity, but only after storage and camera
 * permissions are granted. multiPicture asks for both permissions and shows explain or
 * go-to-settings dialogs for any that are denied. It then calls showAlbum on full grant, or shows
 * a toast otherwise. The pick comes back to the activity under PictureConfig.CHOOSE_REQUEST, so
 * the caller must handle that request code.
 */
package com.calnofen.doctor.util.picture

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.landetia.utils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.permissionx.guolindev.PermissionX

/**
 * maxSelectNum caps how many images can be picked, and selectList passes in images already chosen.
 */
fun AppCompatActivity.multiPicture(maxSelectNum:Int,selectList:MutableList<LocalMedia>) {
    PermissionX.init(this)
        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        .onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(
                deniedList,
                "图片选择需要的权限",
                "我已明白",
                "取消"
            )
        }
        .onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(
                deniedList,
                "您需要去应用程序设置当中手动开启权限",
                "我已明白",
                "取消"
            )
        }
        .request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                showAlbum(maxSelectNum,selectList)
            } else {
                // A partial grant also lands here, for example when storage is allowed but the
                // camera is refused.
                ToastUtil.showShort("您拒绝了如下权限：$deniedList")
            }
        }

}
private fun AppCompatActivity.showAlbum(maxSelectNum:Int,selectList:MutableList<LocalMedia>) {
    // With minSelectNum(1) and maxSelectNum 9, a pick of 1 to 9 images is allowed.
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .loadImageEngine(GlideEngine.createGlideEngine())
        .maxSelectNum(maxSelectNum)
        .minSelectNum(1)
        .imageSpanCount(4) // 每行显示个数 int
        .selectionMode(PictureConfig.MULTIPLE)
        .previewImage(true) // 是否可预览图片 true or false
        .isCamera(true) // 是否显示拍照按钮 true or false
        .isZoomAnim(true) // 图片列表点击 缩放效果
        .enableCrop(false) // 是否裁剪 true or false
        .compress(true) // 是否压缩 true or false
        .glideOverride(160, 160) // int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
        .withAspectRatio(1, 1) // int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
        .selectionMedia(selectList) // 传入已选图片 List<LocalMedia> list
        .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
        .forResult(PictureConfig.CHOOSE_REQUEST)
}
