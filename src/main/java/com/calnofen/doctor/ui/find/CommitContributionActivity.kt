/*
 * Collects a contribution (title, publish type, audience and source) and posts it to
 * "doctor/columns/save". The three bottom-list pickers each store a code in a field and show the
 * chosen label on the tapped TextView. The source choice also decides whether the URL row or the
 * file row is shown. The file row's TextView holds the picked file path, which onActivityResult
 * writes and both checkNull and addContribution read back. Submission runs only after checkNull
 * finds nothing missing, and a successful response returns result 10002 to the caller and closes
 * the page.
 */
package com.calnofen.doctor.ui.find

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams
import me.rosuh.filepicker.bean.FileItemBeanImpl
import me.rosuh.filepicker.config.AbstractFileFilter
import me.rosuh.filepicker.config.FilePickerManager
import me.rosuh.filepicker.filetype.PageLayoutFileType
import me.rosuh.filepicker.filetype.TextFileType
import java.io.File

class CommitContributionActivity : BaseModelActivity() {

    //发表类型
    private var cType: String = ""

    //文章受众
    private var type: String = ""

    //专栏来源
    private var sourceType: String = ""

    /**
     * 过滤器：只保留目录、文档和文本文件
     */
    val fileFilter = object : AbstractFileFilter() {
        override fun doFilter(listData: ArrayList<FileItemBeanImpl>): ArrayList<FileItemBeanImpl> {
            val filtered = ArrayList<FileItemBeanImpl>()
            for (fileItem in listData)
                if (fileItem.isDir || fileItem.fileType is PageLayoutFileType || fileItem.fileType is TextFileType)
                    filtered.add(fileItem)
            return ArrayList(filtered)
        }

    }


    override fun setContentView(): Int {
        return R.layout.activity_commit_contribution
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.article_fake_status_bar))
        //监听发表类型
        findViewById<TextView>(R.id.type_select_txt).setOnClickListener(this@CommitContributionActivity)
        //监听文章受众
        findViewById<TextView>(R.id.type_person_txt).setOnClickListener(this@CommitContributionActivity)
        //监听专栏来源
        findViewById<TextView>(R.id.type_source_txt).setOnClickListener(this@CommitContributionActivity)
        //选择文件
        findViewById<TextView>(R.id.type_file_txt).setOnClickListener(this@CommitContributionActivity)
        //发布文章
        findViewById<AppCompatButton>(R.id.commit_btn).setOnClickListener(this@CommitContributionActivity)

        // Both source rows start hidden, so neither the URL field nor the file row appears until a
        // source is chosen in the type_source_txt popup.
        findViewById<LinearLayout>(R.id.url_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.file_layout).visibility = View.GONE

    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.type_select_txt -> {
                XPopup.Builder(this@CommitContributionActivity).isDarkTheme(false)
                    .asBottomList(
                        "请选择",
                        arrayOf("原创","转载"),
                        object : OnSelectListener {
                            override fun onSelect(position: Int, text: String?) {
                                // Position 0 ("原创") stores "5", and any other position stores
                                // "10". The TextView then shows the chosen label, so it no longer
                                // reads empty for the user.
                                cType = if (position == 0){
                                    "5"
                                }else{
                                    "10"
                                }
                                findViewById<TextView>(R.id.type_select_txt).text = text
                            }
                        }
                    ).show()
            }
            R.id.type_person_txt -> {
                XPopup.Builder(this@CommitContributionActivity).isDarkTheme(false)
                    .asBottomList(
                        "请选择",
                        arrayOf("患教","医教"),
                        object : OnSelectListener {
                            override fun onSelect(position: Int, text: String?) {
                                // This follows the same mapping as cType: position 0 ("患教") gives
                                // "5", and anything else gives "10".
                                type = if (position == 0){
                                    "5"
                                }else{
                                    "10"
                                }
                                findViewById<TextView>(R.id.type_person_txt).text = text
                            }
                        }
                    ).show()
            }
            R.id.type_source_txt -> {
                XPopup.Builder(this@CommitContributionActivity).isDarkTheme(false)
                    .asBottomList(
                        "请选择",
                        arrayOf("链接","文件"),
                        object : OnSelectListener {
                            override fun onSelect(position: Int, text: String?) {
                                // Choosing "链接" shows only the URL row and sets sourceType "5".
                                // Choosing "文件" shows only the file row and sets "10". These codes
                                // are the values addContribution and checkNull branch on, so they
                                // must stay in step with those checks.
                                if (position == 0){
                                    findViewById<LinearLayout>(R.id.file_layout).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.url_layout).visibility = View.VISIBLE
                                    sourceType = "5"
                                }else{
                                    findViewById<LinearLayout>(R.id.file_layout).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.url_layout).visibility = View.GONE
                                    sourceType = "10"
                                }
                                findViewById<TextView>(R.id.type_source_txt).text = text
                            }
                        }
                    ).show()
            }
            R.id.type_file_txt -> {
                // Single choice limits the picker to one file, which onActivityResult reads as the
                // first entry. The request code 10401 must match the value checked there.
                FilePickerManager.from(this)
                    .enableSingleChoice()
                    .filter(fileFilter)
                    .forResult(10401)
            }
            R.id.commit_btn -> {
                // checkNull returns true when something is missing and has already shown the
                // toast, so the request is sent only when it returns false.
                if (!checkNull()) {
                    addContribution()
                }
            }
        }

    }


    /**
     * 提交投稿数据
     */
    private fun addContribution() {
        //上传进度回调
        val httpCallBack = object : UIProgressResponseCallBack() {
            // Upload progress is reported here but ignored, so the file part uploads without any
            // progress display.
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
            }
        }

        //添加文件上传、上传数据
        val params = HttpParams()
        params.put("title", findViewById<AppCompatEditText>(R.id.column_title_edt).text.toString())
        params.put("cType",cType)
        params.put("type",type)
        //判断是否选择文件还是链接
        params.put("sourceType",sourceType)
        // The file path is read back from the label text set in onActivityResult. If
        // StringUtil.filterFile rejects the file, a toast is shown and the method returns before
        // any request is made.
        if (sourceType == "10") {
            //选择了文件
            if (!TextUtils.isEmpty(findViewById<TextView>(R.id.type_file_txt).text)){
                findViewById<TextView>(R.id.type_file_txt).text.toString().let {
                    var f = File(it)
                    if (!StringUtil.filterFile(f)){
                        ToastUtil.showShort("不支持的文件格式！")
                        return
                    }
                    params.put("file", f, f.name, httpCallBack)
                }
            }
        }
        // For a link source only the URL is added. For a file source only the file is added, so
        // the server receives exactly one of "url" or "file".
        if (sourceType == "5") {
            //如果是链接
            if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.url_edt).text)){
                params.put("url", findViewById<AppCompatEditText>(R.id.url_edt).text.toString())
            }
        }


        AsyncEasyHttp.create(this)
            .post("doctor/columns/save")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    //设置结果并关闭页面
                    this@CommitContributionActivity.setResult(10002)
                    finish()
                }

                // A success response with no data is reported with the same failure toast as an
                // exception, and the page stays open so the user can retry.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("文章提交失败，请稍后重试")
                }

                override fun loginCallBack() {

                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("文章提交失败，请稍后重试")
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This only reacts to the picker's request code 10401 with RESULT_OK, so a cancelled pick
        // leaves any earlier path in place.
        if (requestCode == 10401 && resultCode == Activity.RESULT_OK) {
            var list = FilePickerManager.obtainData()
            // Single choice means the first entry is the selected path. Storing it as the label
            // text is what later submits the file.
            findViewById<TextView>(R.id.type_file_txt).text = list[0]
        }
    }

    /**
     * 检查数据是否提交完整
     * @return 不完整返回True
     */
    private fun checkNull(): Boolean {
        // The title counts as missing when it is empty or equals the literal "请输入标题". The checks
        // run in form order, and only the first missing item is toasted.
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.column_title_edt).text.toString()) ||
            "请输入标题" == findViewById<AppCompatEditText>(R.id.column_title_edt).text.toString()
        ) {
            //标题为空
            ToastUtil.showShort("请输入标题")
            return true
        }

        if (TextUtils.isEmpty(cType)) {
            ToastUtil.showShort("请选择发表类型")
            return true
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtil.showShort("请选择文章受众")
            return true
        }
        if (TextUtils.isEmpty(sourceType)) {
            ToastUtil.showShort("请选择专栏来源")
            return true
        }
        // The URL is required only for source "5" and the file only for source "10", so a value
        // left in the hidden row is not checked.
        if (sourceType == "5" && TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.url_edt).text.toString())){
            ToastUtil.showShort("请输入链接")
            return true
        }
        if (sourceType == "10" && TextUtils.isEmpty(findViewById<TextView>(R.id.type_file_txt).text.toString())){
            ToastUtil.showShort("请选择文件")
            return true
        }
        // A file label that still reads "请选择" counts as no file chosen, just like an empty label.
        if (sourceType == "10" && "请选择" == findViewById<TextView>(R.id.type_file_txt).text.toString()){
            ToastUtil.showShort("请选择文件")
            return true
        }
        return false
    }
}
