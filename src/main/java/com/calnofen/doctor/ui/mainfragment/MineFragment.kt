/*
 * Shows the doctor's profile tab. It sends two POST requests, one for the profile and one for team
 * membership, fills the header from the profile, and builds one grid of order-status shortcuts and
 * one grid of feature shortcuts that open other screens. Each time the fragment becomes visible,
 * getData sends both requests and checkNotice refreshes the red dot. The finish and error flags,
 * which both request callbacks write, let isError switch between the content scroll view and the
 * loading view only after both requests have answered. The feature grid stays hidden until the
 * team request succeeds, because its items and click positions depend on team membership.
 */
package com.calnofen.doctor.ui.mainfragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.baseui.BaseFragment
import com.landetia.utils.ACache
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.roundeview.roundimage.RoundedImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.MineSectionAdapter
import com.calnofen.doctor.adapter.OrderSectionAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DoctorInformationModel
import com.calnofen.doctor.model.IsDoctorTeamModel
import com.calnofen.doctor.model.PageBaseModel
import com.calnofen.doctor.ui.mine.ApplyCardActivity
import com.calnofen.doctor.ui.mine.DoctorExperienceActivity
import com.calnofen.doctor.ui.mine.EditUserInfoActivity
import com.calnofen.doctor.ui.mine.InComeActivity
import com.calnofen.doctor.ui.mine.LineDepartmentActivity
import com.calnofen.doctor.ui.mine.MyCollectionActivity
import com.calnofen.doctor.ui.mine.NoticeActivity
import com.calnofen.doctor.ui.mine.OrderActivity
import com.calnofen.doctor.ui.mine.ServiceSettingTypeActivity
import com.calnofen.doctor.ui.mine.SystemSettingActivity
import com.calnofen.doctor.ui.mine.UserIdentifyActivity
import com.calnofen.doctor.ui.patient.QuestionDetailActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.SpaceItemDec

class MineFragment : BaseFragment() {
    /**
     * Labels for the order grid, matched by index with the five icons in imgs. The lazy delegate
     * defers the context lookup until initData first reads it, because context is still null when
     * the fragment object is constructed.
     */
    private val strs by lazy {
        context!!.resources.getStringArray(R.array.mine_section_str)
    }
    private val imgs = arrayOf(
        R.mipmap.icon_myorder_all,
        R.mipmap.icon_myorder_ing,
        R.mipmap.icon_myorder_wait,
        R.mipmap.icon_myorder_done,
        R.mipmap.icon_myorder_close
    )
    /**
     * Feature labels, matched by index with the eight icons in funcImgs. initLayout drops the
     * entries at index 1 and 2 from both lists for team doctors, so both click mappings there
     * depend on this exact order.
     */
    private val funcStrs by lazy {
        context!!.resources.getStringArray(R.array.mine_section_func_str)
    }
    private val funcImgs = arrayOf(
        R.mipmap.mine_icon_income,
        R.mipmap.mine_icon_survice,
        R.mipmap.mine_icon_disease,
        R.mipmap.mine_icon_card,
        R.mipmap.mine_icon_time,
        R.mipmap.mine_icon_collection,
        R.mipmap.mine_icon_conact,
        R.mipmap.mine_icon_system
    )

    /**
     * 1: user info request, 2: team membership request
     */
    private var error1 = false
    /**
     * Each finish flag is reset to false when its request is sent and set to true on every
     * callback outcome. isError acts only when both finish flags are true.
     */
    private var finish1 = false
    private var error2 = false
    private var finish2 = false

    /**
     * Stays null until a team request succeeds, then holds the parsed membership value that is
     * passed to initLayout.
     */
    private var tagTeam: Boolean? = null


    override fun setContentView(): Int {
        return R.layout.fragment_mine
    }

    /**
     * The function layout is hidden here and only made visible by initLayout, so the feature grid
     * never shows before the team request has answered.
     */
    override fun initView() {
        super.initView()
        requireView().findViewById<LinearLayout>(R.id.function_layout).visibility = View.GONE
        //visit 我的订单
        requireView().findViewById<RecyclerView>(R.id.mine_section_recycler).apply {
            // Nested scrolling is turned off so that these grids scroll together with the
            // enclosing NestedScrollView rather than on their own.
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
        }
        //function
        requireView().findViewById<RecyclerView>(R.id.func_recycler).apply {
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
        }

        requireView().findViewById<RoundedImageView>(R.id.user_avatar_img).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.user_identity_txt).setOnClickListener(this)

        requireView().findViewById<AppCompatImageView>(R.id.about_us_email)
            .setOnClickListener(this)

        // The retry action on the error view reruns both requests, which resets both finish flags.
        requireView().findViewById<BaseNetView>(R.id.loading_view)
            .setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                override fun reLoadData() {
                    getData()
                }
            })
    }

    /**
     * Layout managers and the order adapter are set here, while the feature adapter is set later
     * in initLayout, because its contents depend on the team response.
     */
    override fun initData() {
        super.initData()
        // function
        //GridLayoutManager  table 4
        requireView().findViewById<RecyclerView>(R.id.func_recycler).apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
        }
        // space 60
        requireView().findViewById<RecyclerView>(R.id.func_recycler)
            .addItemDecoration(SpaceItemDec(60))

        //visit 我的订单
        requireView().findViewById<RecyclerView>(R.id.mine_section_recycler).apply {
            // Five columns fit the five order-status entries on one row.
            layoutManager = GridLayoutManager(requireContext(), 5)
            val adapter = OrderSectionAdapter(this@MineFragment.context!!, strs, imgs)
            this.adapter = adapter
            adapter.setOnItemClick(object : OrderSectionAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val bundle = Bundle()
                    // The tapped index is passed as "key position", so tapping the third icon
                    // sends 2 to OrderActivity.
                    bundle.putInt("key position", position)
                    startActivityForResult(
                        Intent(
                            requireContext(),
                            OrderActivity::class.java
                        ).putExtras(bundle),
                        200
                    )
                }
            })
        }

    }

    /**
     * The two requests run without waiting for each other, and their callbacks may return in
     * either order. Both paths end in isError.
     */
    private fun getData() {
        userInfo()
        isTeam()
    }

    /**
     * Data and the notice dot are reloaded on every change to visible. Nothing happens when the
     * fragment is hidden.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            getData()
            checkNotice()
        }
    }


    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.user_avatar_img -> {
                //user info
                startActivityForResult(
                    Intent(requireContext(), EditUserInfoActivity::class.java),
                    1
                )
            }
            R.id.about_us_email -> {
                startActivityForResult(
                    Intent(requireContext(), NoticeActivity::class.java),
                    200
                )
            }
            // A tap only opens the verification screen while the label reads "未认证", which userInfo
            // sets for status 5 or 20. Other labels ignore the tap.
            R.id.user_identity_txt -> {
                val identityTxt = requireView().findViewById<TextView>(R.id.user_identity_txt)
                when (identityTxt.text.toString()) {
                    "未认证" -> {
                        startActivityForResult(
                            Intent(requireContext(), UserIdentifyActivity::class.java),
                            200
                        )
                    }
                }
            }
        }
    }

    private fun isTeam() {
        // Reset before sending so that isError waits for this response instead of using the flag
        // from an earlier round.
        finish2 = false
        AsyncEasyHttp.create(requireActivity())
            .post("doctor/teams/getIsTeamDoctor")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {
                }

                override fun success(result: String) {
                    finish2 = true
                    error2 = false
                    // The flags are updated and the view is switched before the body is parsed.
                    isError()
                    val model =
                        JsonUtil.toObject(
                            result,
                            IsDoctorTeamModel::class.java
                        )
                    tagTeam = model.data.isIsDoctorTeamMember
                    // Rebuilds the feature grid on each successful response, using the membership
                    // value just parsed.
                    initLayout(tagTeam)
                }

                override fun fail(ex: Exception) {
                    finish2 = true
                    error2 = true
                    isError()
                }

                // A response without data counts as an error, the same as a failed request.
                override fun noDataSuccess(result: String) {
                    finish2 = true
                    error2 = true
                    isError()
                }

            })
    }

    private fun initLayout(isTeamDoctor: Boolean?) {
        requireView().findViewById<LinearLayout>(R.id.function_layout).visibility = View.VISIBLE
        // Mutable copies are made so that the fields keep all eight entries for later rebuilds.
        var funcStrs = this.funcStrs.toMutableList()
        var funImgs = this.funcImgs.toMutableList()
        // team doctors don't get the second and third function entries
        if (isTeamDoctor!!) {
            val needRemoveStrs = ArrayList<String>()
            funcStrs[1].let {
                needRemoveStrs.add(it)
            }
            funcStrs[2].let {
                needRemoveStrs.add(it)
            }
            // The entries at index 1 and 2 are collected first and then removed by value. Eight
            // labels become six, so the original indexes 0, 3, 4, 5, 6 and 7 are renumbered 0 to
            // 5.
            funcStrs.removeAll(needRemoveStrs)

            val needRemoveImg = ArrayList<Int>()
            funImgs[1].let {
                needRemoveImg.add(it)
            }
            funImgs[2].let {
                needRemoveImg.add(it)
            }
            funImgs.removeAll(needRemoveImg)
        }
        // A new adapter and listener replace the previous ones on each rebuild, so repeated visits
        // do not stack listeners.
        val adapter = MineSectionAdapter(
            context!!,
            funcStrs.toTypedArray(),
            funImgs.toTypedArray()
        )
        requireView().findViewById<RecyclerView>(R.id.func_recycler).adapter = adapter
        adapter.setOnItemClick(object : MineSectionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The isTeamDoctor value captured when the grid was built decides which position
                // mapping applies. Each mapping must stay in line with the list produced above.
                if (!isTeamDoctor) {
                    when (position) {
                        0 -> {
                            startActivityForResult(
                                Intent(requireContext(), InComeActivity::class.java),
                                200
                            )
                        }
                        1 -> {
                            startActivityForResult(
                                Intent(requireContext(), ServiceSettingTypeActivity::class.java),
                                200
                            )
                        }
                        2 -> {
                            startActivityForResult(
                                Intent(requireContext(), DoctorExperienceActivity::class.java),
                                200
                            )
                        }
                        3 -> {
                            startActivityForResult(
                                Intent(requireContext(), ApplyCardActivity::class.java),
                                200
                            )
                        }
                        4 -> {
                            startActivityForResult(
                                Intent(requireContext(), LineDepartmentActivity::class.java),
                                200
                            )
                        }
                        5 -> {
                            startActivityForResult(
                                Intent(requireContext(), MyCollectionActivity::class.java),
                                200
                            )
                        }
                        6 -> {
                            val bundle = Bundle()
                            // The customer-service entry reuses QuestionDetailActivity and passes
                            // a fixed title under "key title".
                            bundle.putString("key title", "联系客服")
                            startActivityForResult(
                                Intent(requireContext(), QuestionDetailActivity::class.java)
                                    .putExtras(bundle),
                                200
                            )
                        }
                        7 -> {
                            startActivityForResult(
                                Intent(requireContext(), SystemSettingActivity::class.java),
                                200
                            )
                        }
                    }
                } else {
                    // For team doctors, positions 0 to 5 map to what were positions 0, 3, 4, 5, 6
                    // and 7 for other doctors. For example, position 1 here opens
                    // ApplyCardActivity, which is position 3 for a non-team doctor.
                    when (position) {
                        0 -> {
                            startActivityForResult(
                                Intent(requireContext(), InComeActivity::class.java),
                                200
                            )

                        }
                        1 -> {
                            startActivityForResult(
                                Intent(requireContext(), ApplyCardActivity::class.java),
                                200
                            )
                        }
                        2 -> {
                            startActivityForResult(
                                Intent(requireContext(), LineDepartmentActivity::class.java),
                                200
                            )
                        }
                        3 -> {
                            startActivityForResult(
                                Intent(requireContext(), MyCollectionActivity::class.java),
                                200
                            )
                        }
                        4 -> {
                            val bundle = Bundle()
                            bundle.putString("key title", "联系客服")
                            startActivityForResult(
                                Intent(requireContext(), QuestionDetailActivity::class.java)
                                    .putExtras(bundle),
                                200
                            )
                        }
                        5 -> {
                            startActivityForResult(
                                Intent(requireContext(), SystemSettingActivity::class.java),
                                200
                            )
                        }
                    }

                }


            }

        })
    }

    private fun userInfo() {
        // Only finish1 is reset. When this runs alone from onActivityResult, finish2 keeps its
        // last value, so isError decides using the new profile result together with the previous
        // team outcome.
        finish1 = false
        AsyncEasyHttp.create(requireContext() as Activity)
            .post("doctor/info/queryByUserId")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {
                }

                override fun success(result: String) {
                    finish1 = true
                    error1 = false
                    isError()
                    val model =
                        JsonUtil.toObject(
                            result,
                            DoctorInformationModel::class.java
                        )
                    GlideUtil.glideAvatar(
                        requireView().findViewById<RoundedImageView>(R.id.user_avatar_img),
                        model.data.ossHeadimgurl
                    )
                    requireView().findViewById<TextView>(R.id.user_name_txt).text =
                        model.data.name
                    requireView().findViewById<TextView>(R.id.user_hospital_txt).text =
                        model.data.hospital
                    // Department and position are joined with a dash, so department A and position
                    // B show as "A-B".
                    requireView().findViewById<TextView>(R.id.user_hospital_po_txt).text =
                        model.data.department + "-" + model.data.position

                    // The phone number is stored in the application-wide cache under the key "user
                    // phone".
                    ACache.get(MyApplication.context).put("user phone", model.data.phone)

                    // Status 10 shows "认证中", 15 shows "已认证", and 5 or 20 show "未认证". Any other
                    // value leaves the label unchanged.
                    when (model.data.realNameStatus) {
                        10 -> {
                            requireView().findViewById<TextView>(R.id.user_identity_txt)
                                .text = "认证中"
                        }
                        15 -> {
                            requireView().findViewById<TextView>(R.id.user_identity_txt)
                                .text = "已认证"
                        }
                        5, 20 -> {
                            requireView().findViewById<TextView>(R.id.user_identity_txt)
                                .text = "未认证"
                        }
                    }


                }

                override fun fail(ex: Exception) {
                    finish1 = true
                    error1 = true
                    isError()
                }

                override fun noDataSuccess(result: String) {
                    finish1 = true
                    error1 = true
                    isError()
                }


            })
    }

    /**
     * The branch depends on the result code, not the request code. 201 refreshes only the notice
     * dot, 200 reloads only the profile, and any other code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (201 == resultCode) {
            checkNotice()
            return
        }
        if (200 == resultCode) {
            userInfo()
            return
        }
    }

    /**
     * This request does not touch the finish or error flags, so its failure leaves the red dot as
     * it was and never shows the error view.
     */
    private fun checkNotice() {
        AsyncEasyHttp.create(requireContext() as Activity)
            .post("notices/getDoctorIsSee")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {

                    // A TypeToken keeps the generic type PageBaseModel<Int> for Gson, which
                    // otherwise loses it to erasure, so data is parsed as an Int.
                    val type = object : TypeToken<PageBaseModel<Int>>() {}.type
                    val model = Gson().fromJson<PageBaseModel<Int>>(result, type)
                    // A positive count shows the dot. Zero or a negative count hides it.
                    if (model.data > 0) {
                        requireView().findViewById<View>(R.id.red_dot).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.red_dot).visibility = View.GONE
                    }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                }

                override fun fail(ex: Exception) {
                }
            })

    }

    /**
     * Does nothing until both requests have answered. After that, a single failure is enough to
     * hide the content. For example, a profile success with a failed team request hides the info
     * view and puts the loading view into its network-error state.
     */
    private fun isError() {
        if (finish1 && finish2)
            if (error1 || error2) {
                requireView().findViewById<NestedScrollView>(R.id.info).visibility = View.GONE
                requireView().findViewById<BaseNetView>(R.id.loading_view)
                    .setStatue(BaseNetView.ERROR_NETWORK)
            } else {
                requireView().findViewById<NestedScrollView>(R.id.info).visibility = View.VISIBLE
                requireView().findViewById<BaseNetView>(R.id.loading_view)
                    .setStatue(BaseNetView.GONE)
            }
    }
}
