/*
 * Lets the user type a question, attach at most one picture and submit both as feedback. The
 * selectList field is shared state: initWidget hands the same list to the grid adapter,
 * onActivityResult clears and refills it, the preview reads it and questionCommit uploads each
 * entry's compressed file. Submitting checks the text first, then posts type, content and files to
 * common/feedback/add behind a LoadingDialog. Only a success result closes the screen. The title
 * bar text comes from the "key title" extra when extras exist.
 */
package com.calnofen.doctor.ui.patient

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.picture.FullyGridLayoutManager
import com.calnofen.doctor.util.picture.GridImageAdapter
import com.calnofen.doctor.util.picture.intentCamera
import com.calnofen.doctor.util.picture.multiPicture
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.TitleBarView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams

import java.io.File

/**
 * 功能 : 问题提交
 */
class QuestionDetailActivity : BaseModelActivity() {

    /**
     * Nullable and assigned in initWidget, which initView calls; the later !! uses depend on that
     * having run.
     */
    private var adapter: GridImageAdapter? = null
    /**
     * One list instance given to the adapter; it is changed in place rather than replaced, so the
     * adapter keeps seeing it.
     */
    private val selectList = mutableListOf<LocalMedia>()

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.question_detail_fake_status_bar))
        findViewById<RecyclerView>(R.id.img_recycler).setOnClickListener(this)
        findViewById<Button>(R.id.question_commit_btn).setOnClickListener(this)
        initWidget()
        val bundle = intent.extras
        if (bundle != null) {
            val title = bundle.getString("key title")
            // A missing "key title" entry yields a null title, which is passed to the title bar as
            // is.
            findViewById<TitleBarView>(R.id.title_bar).setTitleText(title)
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            //相机弹出控件
            R.id.img_recycler -> intentCamera()
            //提交按钮
            R.id.question_commit_btn -> {
                // Only zero-length text is rejected, and in that case no request starts.
                if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.question_edt).text.toString())) {
                    ToastUtil.showShort("请先输入您的问题")
                    return
                }
                questionCommit()
            }
        }
    }

    /**
     * 问题提交
     */
    private fun questionCommit() {
        // The file overload of put needs a progress callback; its body is empty, so upload
        // progress is not shown.
        val back = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
            }
        }
        val params = HttpParams()
        params.put("type", "1")
        params.put("content", findViewById<AppCompatEditText>(R.id.question_edt).text.toString())
        // Every selected picture goes under the same key "file". With selectMax at 1 this is
        // normally one part, and there is none when nothing is picked.
        selectList.forEach {
            val file = File(it.compressPath)
            params.put("file", file, file.name, back)
        }
        AsyncEasyHttp.create(this)
                .post("common/feedback/add")
                .params(params)
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    // Success shows the server message and closes the screen; noDataSuccess shows
                    // the message but keeps the screen, so the text can be edited and sent again.
                    override fun success(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                        finish()
                    }

                    override fun noDataSuccess(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("提交失败,请稍后重试")
                    }

                    override fun loginCallBack() {
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 188 with RESULT_OK changes the selection; any other result leaves
            // the previous pictures in place.
            188 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // This local shadows the field, hence the explicit this. on the following
                    // lines.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    this.selectList.clear()
                    this.selectList.addAll(selectList)
                    // The list was refilled in place, so notifyDataSetChanged is what makes the
                    // grid redraw with the new pictures.
                    adapter!!.setList(this.selectList)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }


    private fun initWidget() {
        // Four columns, laid out vertically and not reversed.
        val manager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.img_recycler).layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter!!.setList(selectList)
        // Together with the limit of 1 passed to multiPicture, this caps the attachment at one
        // picture.
        adapter!!.setSelectMax(1)
        findViewById<RecyclerView>(R.id.img_recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // The preview opens only when something is selected, starting at the tapped
                // position.
                if (this@QuestionDetailActivity.selectList.isNotEmpty()) {
                    PictureSelector.create(this@QuestionDetailActivity).externalPicturePreview(position, this@QuestionDetailActivity.selectList, 0)
                }
            }
        })
    }

    /**
     * Given to the adapter in initWidget; it passes the limit 1 and the current selectList to
     * multiPicture.
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            multiPicture(1, selectList)
        }
    }

    override fun setContentView(): Int = R.layout.activity_question_detail_acvity
}
