/*
 * Builds a questionnaire from dynamically added question widgets and posts it to the server. The
 * add helpers receive a CallBack that records each question's title field and answer layout in
 * dataList and in one per-type list, and delete events remove them again. Tapping the bar's right
 * button first runs isFull over dataList. Only if that passes does initParams rebuild libraryList
 * from the per-type lists and send the request. On success the activity returns result code 200
 * and finishes.
 */
package com.calnofen.doctor.ui.patient

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.interfac.DiagnoseCallBack
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.QuestionParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.LibraryModelHelper
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.addBlankView
import com.calnofen.doctor.widget.addMultiView
import com.calnofen.doctor.widget.addPictureView
import com.calnofen.doctor.widget.addSelectorView
import kotlinx.android.synthetic.main.activity_new_add_library.*
import java.util.IdentityHashMap

class NewAddLibraryActivity : BaseModelActivity() {

    /**
     * Fill-in-the-blank questions; singleList, multiList and imgList hold the single choice,
     * multiple choice and picture questions, and each registered question is also stored in
     * dataList.
     */
    private val contentList: MutableList<LibraryModelHelper> = arrayListOf()
    private val singleList: MutableList<LibraryModelHelper> = arrayListOf()
    private val multiList: MutableList<LibraryModelHelper> = arrayListOf()
    private val imgList: MutableList<LibraryModelHelper> = arrayListOf()
    private val dataList: MutableList<LibraryModelHelper> = arrayListOf()
    /**
     * Payload rebuilt on every submit, grouped by type in the order blank, single, multi, picture,
     * so the server sees that order rather than the on-screen order.
     */
    private val libraryList: MutableList<QuestionParams.LibraryParams> = arrayListOf()

    private lateinit var requestParams: QuestionParams

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, red_library_fake_status_bar)
        completion_btn.setOnClickListener(this)
        single_select_btn.setOnClickListener(this)
        multi_select_btn.setOnClickListener(this)
        img_btn.setOnClickListener(this)
        // Starts the form with one question of each of the four types.
        initLayout()
    }

    override fun initData() {
        super.initData()
        add_library_bar.setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Validation must pass before any request parameters are built or sent.
                if (isFull()) initParams()
            }
        })
    }

    private fun initLayout() {
        addBlankView(add_library_layout, CallBack())
        addSelectorView(add_library_layout, CallBack())
        addMultiView(add_library_layout, CallBack())
        addPictureView(add_library_layout, CallBack())
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.completion_btn -> addBlankView(add_library_layout, CallBack())
            R.id.single_select_btn -> addSelectorView(add_library_layout, CallBack())
            R.id.multi_select_btn -> addMultiView(add_library_layout, CallBack())
            R.id.img_btn -> addPictureView(add_library_layout, CallBack())
        }

    }

    private fun scroll() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                library_scroll_view.fullScroll(NestedScrollView.FOCUS_DOWN)
            }
        }, 200)
    }

    private fun initParams() {
        // Cleared first so repeated submits do not append duplicate questions.
        libraryList.clear()
        initQuestion(contentList)
        initQuestion(singleList)
        initQuestion(multiList)
        initQuestion(imgList)
        // Reached when every question widget has been deleted.
        if (libraryList.size == 0) {
            ToastUtil.showShort("至少保留一个题目")
            return
        }
        // single (10) and multiple (15) choice questions need at least one option
        for (item in libraryList) {
            // This can still trigger after isFull passed, for example a choice question whose
            // answerLayout has childCount 1: the option loops over 1 until 1 run zero times, so
            // the question has no answers.
            if (10 == item.type && item.quesAnswersList.size == 0 ||
                15 == item.type && item.quesAnswersList.size == 0
            ) {
                ToastUtil.showShort("请输入正确的题目信息")
                return
            }
        }
        requestParams = QuestionParams()
        requestParams.name = question_library_name.text.toString()
        requestParams.introduction = question_introduce_edt.text.toString()
        requestParams.quesAnswersList = libraryList
        // The request goes out only after all of requestParams is filled.
        AsyncEasyHttp.create(this@NewAddLibraryActivity).post("questionnaires/doctor/save")
            .requestBody(requestParams)
            .loading(LoadingDialog(this@NewAddLibraryActivity))
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                // The server's message is shown, and result code 200 tells the caller that a
                // questionnaire was saved.
                override fun success(result: String) {
                    val baseModel: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(baseModel.message)
                    setResult(200)
                    finish()
                }

                // The message is shown, but the activity stays open.
                override fun noDataSuccess(result: String) {
                    val baseModel: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(baseModel.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Appends one LibraryParams per helper to libraryList, keeping the order of the given list.
     */
    private fun initQuestion(list: List<LibraryModelHelper>) {
        for (item in list) {
            val nameList: MutableList<IdentityHashMap<String, String>> = arrayListOf()
            // Child 0 of answerLayout is skipped, and every later child must be an
            // AppCompatEditText or the cast throws. For example, children 1 and 2 holding "A" and
            // "" give nameList = [{name=A}].
            for (i in 1 until item.answerLayout.childCount) {
                val map = IdentityHashMap<String, String>()
                val childEdt: AppCompatEditText = item.answerLayout.getChildAt(i) as AppCompatEditText
                if (!TextUtils.isEmpty(childEdt.text)) {
                    // The key is a freshly built "name" string, and IdentityHashMap compares keys
                    // by reference; each map holds this single entry.
                    map[String(StringBuilder("name"))] = childEdt.text.toString()
                    nameList.add(map)
                }
            }
            val libraryParams = QuestionParams.LibraryParams()
            libraryParams.name = item.questionEdt.text.toString()
            libraryParams.type = item.type
            libraryParams.quesAnswersList = nameList
            libraryList.add(libraryParams)
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_new_add_library
    }

    // question types: 5 fill-in-the-blank, 10 single choice, 15 multiple choice, 20 picture
    inner class CallBack : DiagnoseCallBack {
        /**
         * A separate helper is created for dataList and for the type list, but both point at the
         * same views, so removal matches by the title field. Types other than 5, 10, 15 and 20 are
         * ignored.
         */
        override fun addCallBack(
            type: Int,
            titleEdt: AppCompatEditText,
            contentGroup: LinearLayout
        ) {
            when (type) {
                5 -> {
                    dataList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                    contentList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                }
                10 -> {
                    dataList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                    singleList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                }
                15 -> {
                    dataList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                    multiList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                }
                20 -> {
                    dataList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                    imgList.add(LibraryModelHelper(type, titleEdt, contentGroup))
                }
            }
        }

        override fun deleteCallBack(
            type: Int,
            titleEdt: AppCompatEditText,
            contentGroup: LinearLayout
        ) {
            // Unknown types remove nothing.
            when (type) {
                5 -> removeView(contentList, titleEdt)
                10 -> removeView(singleList, titleEdt)
                15 -> removeView(multiList, titleEdt)
                20 -> removeView(imgList, titleEdt)
            }
        }
    }

    /**
     * View does not override equals, so == here is reference identity on the title field.
     */
    private fun removeView(list: MutableList<LibraryModelHelper>, titleEdt: AppCompatEditText) {
        for (item in list) {
            if (item.questionEdt == titleEdt) {
                // Every dataList entry sharing this title field goes, not just the first.
                dataList.removeAll { it.questionEdt == titleEdt }
                // Removing from the list being iterated is followed at once by return, so the
                // iterator is never advanced afterwards.
                list.remove(item)
                return
            }
        }
    }

    /**
     * Checks the questionnaire name, then the introduction, then each question in dataList order.
     * It stops at the first failure, shows a toast and returns false.
     */
    private fun isFull(): Boolean {
        if (TextUtils.isEmpty(question_library_name.text.toString())) {
            ToastUtil.showShort("请输入问诊表名称")
            return false
        }
        if (TextUtils.isEmpty(question_introduce_edt.text.toString())) {
            ToastUtil.showShort("请输入问诊表介绍")
            return false
        }
        // For fill-in and picture questions only the title is required; single and multiple choice
        // questions also need every option field from index 1 on to be non-empty.
        for (item in dataList) {
            when (item.type) {
                5 -> {
                    if (TextUtils.isEmpty(item.questionEdt.text.toString())) {
                        ToastUtil.showShort("请输入填空题题目")
                        return false
                    }
                }
                10 -> {
                    if (TextUtils.isEmpty(item.questionEdt.text.toString())) {
                        ToastUtil.showShort("输入单选题题题目")
                        return false
                    }

                    // As in initQuestion, child 0 is skipped and later children are cast to
                    // AppCompatEditText.
                    for (index in 1 until item.answerLayout.childCount) {
                        val childEdt: AppCompatEditText =
                            item.answerLayout.getChildAt(index) as AppCompatEditText
                        if (TextUtils.isEmpty(childEdt.text.toString())) {
                            ToastUtil.showShort("请输入单选题选项")
                            return false
                        }
                    }
                }
                15 -> {
                    if (TextUtils.isEmpty(item.questionEdt.text.toString())) {
                        ToastUtil.showShort("输入多选题题目")
                        return false
                    }
                    for (index in 1 until item.answerLayout.childCount) {
                        val childEdt: AppCompatEditText =
                            item.answerLayout.getChildAt(index) as AppCompatEditText
                        if (TextUtils.isEmpty(childEdt.text.toString())) {
                            ToastUtil.showShort("请输入多选题选项")
                            return false
                        }
                    }
                }
                20 -> {
                    if (TextUtils.isEmpty(item.questionEdt.text.toString())) {
                        ToastUtil.showShort("输入图片题题目")
                        return false
                    }
                }
            }
        }
        // An empty dataList also returns true here, and initParams then rejects it because
        // libraryList is empty.
        return true
    }
}
