package com.calnofen.doctor.util.picture

import android.Manifest
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.landetia.utils.ToastUtil
import com.calnofen.doctor.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureConfig.CHOOSE_REQUEST
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils
import com.permissionx.guolindev.PermissionX

/**
 *  startActivityForResult：调用startActivity()后接着定义一个对象，当Activity销毁时，会自动回调该对象中的回调方法，
 *  比如回调onActivityResult,就是当前Activity1启动了Activity2，当Activity2销毁时Activity1执行onActivityResult方法。
 */
fun AppCompatActivity.intentCamera() {
    // Opens a single-image picker for the avatar, but only when storage and camera permissions are
    // both granted. The result arrives in onActivityResult with CHOOSE_REQUEST.
    PermissionX.init(this)
        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        .onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(
                deniedList,
                "头像设置需要的权限",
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
                // This is reached only when every requested permission is granted.
                singleImg()
            } else {
                // Any denial shows the denied list and skips the picker.
                ToastUtil.showShort("您拒绝了如下权限：$deniedList")
            }
        }
}

/**
 * Single mode with isSingleDirectReturn returns as soon as one image is tapped. The camera button
 * is shown. Only files of up to 1 MB are listed. Images under 100 KB are left uncompressed, and
 * larger ones are compressed at quality 80.
 */
private fun AppCompatActivity.singleImg() { //相册
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .imageEngine(GlideEngine.createGlideEngine())
        .theme(R.style.picture_default_style)
        .isWeChatStyle(false) // 是否开启微信图片选择风格
        .isUseCustomCamera(false) // 是否使用自定义相机
        .imageSpanCount(4) // 每行显示个数 int
        .isReturnEmpty(false) //未选择图片时是否可返回
        .closeAndroidQChangeWH(true) //如果图片有旋转角度则对换宽高
        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则对换宽高
        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 屏幕方向 int
        .selectionMode(PictureConfig.SINGLE) // 单选
        .isSingleDirectReturn(true) // 图片选择器选择后快速返回数据
        .isPreviewImage(true) // 是否可预览图片 true or false
        .isCamera(true) // 是否显示拍照按钮 true or false
        .isZoomAnim(true) // 图片列表点击 缩放效果
        .isEnableCrop(false) // 是否裁剪 true or false PictureConfig.SINGLE模式下有效
        .isCompress(true) // 是否压缩 true or false
        .compressQuality(80) // 图片压缩质量 0-100 int
        .synOrAsy(true) //true or false 同步或异步压缩
        .queryMaxFileSize(1f) // 只查多少M以内的图片、视频、音频 单位M
        .isGif(false) // 是否显示gif图片 true or false
        .freeStyleCropEnabled(false) // 是否自由裁剪
        .circleDimmedLayer(false) // 是否圆形裁剪 PictureConfig.SINGLE模式下有效
        .showCropFrame(false) // PictureConfig.SINGLE模式下有效  是否显示裁剪矩形边框
        .showCropGrid(false) // PictureConfig.SINGLE模式下有效  是否显示裁剪矩形网格
        .isOpenClickSound(false) // 拍照、裁剪是是否开启点击音效
        .minimumCompressSize(100) // 小于多少kb的图片不压缩
        .forResult(CHOOSE_REQUEST)
}

/**
 * Fragment variant of the single-image picker. It asks for no permissions itself, so the caller
 * must already hold storage access. It shows no camera button, so no camera permission is needed.
 * Because the selector is created from the fragment, the result goes to the fragment's
 * onActivityResult with CHOOSE_REQUEST.
 */
fun Fragment.showAlbum() { //相册
    // Only images are listed; GIFs are excluded as well.
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .imageEngine(GlideEngine.createGlideEngine())
        .theme(R.style.picture_default_style)
        .isWeChatStyle(false) // 是否开启微信图片选择风格
        .isUseCustomCamera(false) // 是否使用自定义相机
        .imageSpanCount(4) // 每行显示个数 int
        .isReturnEmpty(false) //未选择图片时是否可返回
        .closeAndroidQChangeWH(true) //如果图片有旋转角度则对换宽高
        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则对换宽高
        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 屏幕方向 int
        .selectionMode(PictureConfig.SINGLE) // 单选
        .isSingleDirectReturn(true) // 图片选择器选择后快速返回数据
        .isPreviewImage(true) // 是否可预览图片 true or false
        .isCamera(false) // 是否显示拍照按钮 true or false
        .isZoomAnim(true) // 图片列表点击 缩放效果
        .isEnableCrop(false) // 是否裁剪 true or false PictureConfig.SINGLE模式下有效
        .isCompress(true) // 是否压缩 true or false
        .compressQuality(80) // 图片压缩质量 0-100 int
        .synOrAsy(true) //true or false 同步或异步压缩
        .queryMaxFileSize(1f) // 只查多少M以内的图片、视频、音频 单位M
        .isGif(false) // 是否显示gif图片 true or false
        .freeStyleCropEnabled(false) // 是否自由裁剪
        .circleDimmedLayer(false) // 是否圆形裁剪 PictureConfig.SINGLE模式下有效
        .showCropFrame(false) // PictureConfig.SINGLE模式下有效  是否显示裁剪矩形边框
        .showCropGrid(false) // PictureConfig.SINGLE模式下有效  是否显示裁剪矩形网格
        .isOpenClickSound(false) // 拍照、裁剪是是否开启点击音效
        .minimumCompressSize(100) // 小于多少kb的图片不压缩
        .forResult(CHOOSE_REQUEST)
}
