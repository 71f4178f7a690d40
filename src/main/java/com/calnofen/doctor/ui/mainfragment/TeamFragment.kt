/*
 * Shows the doctor's team tab. Each time the tab becomes visible, it asks the server whether the
 * doctor belongs to a team, then shows either a create-team panel or the team panel. For a team
 * member it starts the team-info, disease and member requests one after another without waiting
 * for any of them. Team info then triggers the service-state and leader requests. Five error
 * flags, one per team request, feed isError and showError, which switch between the content panels
 * and the loading view. tagTeamId stays -1 until team info arrives, and the actions that need a
 * team do nothing until then. Child screens are opened for a result, and onActivityResult
 * refreshes states or data from their replies.
 */
package com.calnofen.doctor.ui.mainfragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.baseui.BaseFragment
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.roundeview.RoundTextView
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.BusinessAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DiseaseModel
import com.calnofen.doctor.model.DoctorTeamCreatorModel
import com.calnofen.doctor.model.IsDoctorTeamModel
import com.calnofen.doctor.model.ServiceSettingModel
import com.calnofen.doctor.model.TeamDiseaseModel
import com.calnofen.doctor.model.TeamInfoModel
import com.calnofen.doctor.model.TeamMemberModel
import com.calnofen.doctor.ui.mine.EditTeamDiseaseActivity
import com.calnofen.doctor.ui.patient.QuestionDetailActivity
import com.calnofen.doctor.ui.team.AddPatientActivity
import com.calnofen.doctor.ui.team.CloseNoticeActivity
import com.calnofen.doctor.ui.team.EditTeamActivity
import com.calnofen.doctor.ui.team.EditTeamTelOrVideoServiceActivity
import com.calnofen.doctor.ui.team.ImageConsultationActivity
import com.calnofen.doctor.ui.team.RecommendActivity
import com.calnofen.doctor.ui.team.SelectTeamActivity
import com.calnofen.doctor.ui.team.StudioMembersActivity
import com.calnofen.doctor.ui.team.TelOrVideoConsultationActivity
import com.calnofen.doctor.widget.BaseNetView
import com.zhouyou.http.model.HttpParams

import io.reactivex.disposables.Disposable

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_team.*
import kotlinx.android.synthetic.main.item_member.view.*

class TeamFragment : BaseFragment() {
    // Member rows shown in the horizontal strip; handed to memberAdapter as its data list.
    val list: MutableList<TeamMemberModel.DataBean> = mutableListOf()
    // Disease names for the tag layout. This is the instance given to the TagAdapter in
    // initFlowLayout, so onActivityResult refills it in place before calling notifyDataChanged
    // rather than replacing it.
    private val flowList: MutableList<String> = mutableListOf()
    // Diseases sent to EditTeamDiseaseActivity; the Serializable cast works because mutableListOf
    // creates an ArrayList on the JVM.
    private val selectDiseaseData: MutableList<DiseaseModel> = mutableListOf()
    // Set only by isTeamLeader and passed to the consultation screens; it stays false until that
    // request succeeds.
    private var isLeader: Boolean = false
    private var disposable: Disposable? = null
    private var flowDisposable: Disposable? = null
    // Result of the membership query; isError uses it to decide which panel to show once no
    // request has failed.
    private var isTeam: Boolean = false
    private lateinit var memberAdapter: BaseRecyclerAdapter<TeamMemberModel.DataBean>
    private lateinit var businessAdapter: BusinessAdapter
    // -1 means no team is loaded; initRefreshView resets it and getTeamInfo sets the real id.
    private var tagTeamId: Int = -1
    //加载状态
    private var error1 = false
    // Together with error1, these flags record which team request last failed: error1 team info,
    // error2 service states, error3 leader check, error4 diseases, error5 members.
    private var error2 = false
    private var error3 = false
    private var error4 = false
    private var error5 = false


    override fun setContentView(): Int {
        return R.layout.fragment_team
    }

    // Registers this fragment as the click handler for every action view, which routes taps into
    // onMultiClick.
    override fun initView() {
        super.initView()
        close_patient_layout.setOnClickListener(this)
        edit_team_information.setOnClickListener(this)
        select_team_layout.setOnClickListener(this)
        edit_disease.setOnClickListener(this)
        view_all.setOnClickListener(this)
        create_team.setOnClickListener(this)
        team_qr_code.setOnClickListener(this)
        invite_doctor.setOnClickListener(this)

        // Retry from the loading view clears the shown team data first, then repeats the whole
        // load from the membership query.
        team_loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                initRefreshView()
                getLayout()
            }
        })
    }

    // initAdapter must run before initRefreshView, because initRefreshView calls
    // memberAdapter.initData on a lateinit property that would otherwise throw
    // UninitializedPropertyAccessException.
    override fun initData() {
        super.initData()
        initAdapter()
        initRefreshView()
    }

    // Reloads on every return to the tab without clearing first, so the old name, tags and members
    // stay visible until the new replies arrive.
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            getLayout()
        }
    }

    private fun initAdapter() {
        memberAdapter = object : BaseRecyclerAdapter<TeamMemberModel.DataBean>(context, list, R.layout.item_member) {
            override fun convert(holder: BaseRecyclerHolder, bean: TeamMemberModel.DataBean, position: Int, isScrolling: Boolean) {
                GlideUtil.glide(R.mipmap.icon_common_user, holder.getView(R.id.item_member_avatar), bean.ossHeadimgurl)
                // The leader icon shows only when bean.isLeader equals 5; any other value sets it
                // to GONE, so a reused row never keeps an icon from an earlier member.
                if (5 == bean.isLeader) {
                    holder.itemView.leader_icon.visibility = View.VISIBLE
                } else {
                    holder.itemView.leader_icon.visibility = View.GONE
                }
                holder.setText(R.id.item_member_name, bean.name)
                holder.setText(R.id.item_member_type, bean.department)
                holder.setText(R.id.item_member_ca, bean.position)
            }
        }
        // Members scroll sideways; the business list below uses the default vertical layout.
        member_recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        member_recycler.adapter = memberAdapter
        businessAdapter = BusinessAdapter()
        business_recycler.layoutManager = LinearLayoutManager(context)
        business_recycler.adapter = businessAdapter
        businessAdapter.setOnItemClickListener(object : BusinessAdapter.OnClickListener {
            override fun onItemClick(position: Int, state: Int) {
                // Before team info has arrived there is no team id to pass, so taps on any service
                // row are ignored.
                if (-1 == tagTeamId) {
                    return
                }
                // Positions 0, 1 and 2 are image, phone and video consultation, in the same order
                // initTeamState puts the states into the list it gives businessAdapter.
                when (position) {
                    0 ->//图文问诊
                    {
                        // Image consultation opens one screen whatever the state and passes the
                        // state along; request code 2 makes onActivityResult re-query the states
                        // afterwards.
                        val bundle = Bundle()
                        bundle.putBoolean("key is doctor leader", isLeader)
                        bundle.putInt("key consultation state", state)
                        bundle.putInt("key team id", tagTeamId)
                        startActivityForResult(Intent(context, ImageConsultationActivity::class.java).putExtras(bundle), 2)
                    }
                    1 ->//电话问诊
                    {
                        //判断是否关闭还是开启
                        when (state) {
                            1 ->//开启状态
                            {
                                val bundle = Bundle()
                                bundle.putInt("key team id", tagTeamId)
                                // Service type "3" is used for phone and "4" for video; both share
                                // the same two target screens.
                                bundle.putString("key service type", "3")
                                bundle.putBoolean("isNew", false)
                                bundle.putBoolean("key is doctor leader", isLeader)
                                // Request code 200 is not among 2, 3 and 4, so coming back from
                                // the edit screen does not re-query the service states.
                                startActivityForResult(Intent(context, EditTeamTelOrVideoServiceActivity::class.java).putExtras(bundle), 200)
                            }
                            0 ->//关闭状态
                            {
                                val bundle = Bundle()
                                bundle.putBoolean("key is doctor leader", isLeader)
                                bundle.putString("key service type", "3")
                                bundle.putInt("key team id", tagTeamId)
                                // Request code 3 (4 for video) makes onActivityResult re-query the
                                // service states when this screen closes.
                                startActivityForResult(Intent(context, TelOrVideoConsultationActivity::class.java).putExtras(bundle), 3)
                            }
                        }
                    }
                    2 ->//视频问诊
                    {
                        //判断是否关闭还是开启
                        when (state) {
                            1 ->//开启状态
                            {
                                val bundle = Bundle()
                                bundle.putInt("key team id", tagTeamId)
                                bundle.putString("key service type", "4")
                                bundle.putBoolean("isNew", false)
                                bundle.putBoolean("key is doctor leader", isLeader)
                                startActivityForResult(Intent(context, EditTeamTelOrVideoServiceActivity::class.java).putExtras(bundle), 200)
                            }
                            0 ->//关闭状态
                            {
                                val bundle = Bundle()
                                bundle.putBoolean("key is doctor leader", isLeader)
                                bundle.putString("key service type", "4")
                                bundle.putInt("key team id", tagTeamId)
                                startActivityForResult(Intent(context, TelOrVideoConsultationActivity::class.java).putExtras(bundle), 4)
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.close_patient_layout -> {
                startActivity(CloseNoticeActivity::class.java)
            }
            R.id.edit_team_information ->//编辑团队信息
            {
                // Editing needs a loaded team. The current name and introduction are taken from
                // the views, and the edited values come back under result code 10002.
                if (-1 != tagTeamId) {
                    val bundle = Bundle()
                    bundle.putInt("key team id", tagTeamId)
                    bundle.putString("key team name", team_name.text.toString())
                    bundle.putString("key team introduce", expand_text_layout.text.toString())
                    startActivityForResult(Intent(context, EditTeamActivity::class.java).putExtras(bundle), 10002)
                }
            }
            R.id.select_team_layout ->//选择团队
            {
                // onActivityResult matches result code 10001, not request code 10001, so a full
                // reload happens only when the selection screen answers with that result code and
                // an Intent.
                startActivityForResult(Intent(context, SelectTeamActivity::class.java), 10001)
            }
            R.id.create_team ->//创建团队
            {

                // Creating a team reuses QuestionDetailActivity, with only a title passed in.
                val bundle = Bundle()
                bundle.putString("key title", "创建工作室")
                startActivityForResult(Intent(context, QuestionDetailActivity::class.java).putExtras(bundle), 200)
            }
            R.id.edit_disease ->//编辑疾病信息
            {
                val bundle = Bundle()
                bundle.putSerializable("key select diseases", selectDiseaseData as Serializable)
                // The edited diseases come back under result code 10003, which onActivityResult
                // uses to refill both disease lists.
                startActivityForResult(Intent(context, EditTeamDiseaseActivity::class.java).putExtras(bundle), 1)
            }
            R.id.view_all ->//全部医生
            {
                startActivity(StudioMembersActivity::class.java)
            }
            R.id.team_qr_code -> startActivity(AddPatientActivity::class.java)
            R.id.invite_doctor -> startActivity(RecommendActivity::class.java)
        }
    }

    private fun initRefreshView() {
        // Clears the name, introduction, team id, tag names and member list, so nothing from a
        // previous team stays on screen while a new load runs.
        expand_text_layout.text = ""
        team_name.text = ""
        tagTeamId = -1
        flowList.clear()
        memberAdapter.initData(null)
    }

    //显示哪个布局
    private fun getLayout() {
        // Clearing every flag first means failures from an earlier load cannot keep the error view
        // up once the new requests succeed.
        isTeam = false
        error1 = false
        error2 = false
        error3 = false
        error4 = false
        error5 = false
        AsyncEasyHttp.create(activity as Activity).post("doctor/teams/getIsTeamDoctor")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val model: IsDoctorTeamModel = JsonUtil.toObject(result, IsDoctorTeamModel::class.java)
                        // The membership answer decides the rest of the load in initLayout.
                        initLayout(model.data.isIsDoctorTeamMember)
                    }

                    // An empty reply is handled the same way as a failure; only this query also
                    // sets the loading view to the network-error status.
                    override fun noDataSuccess(result: String) {
                        showError()
                        team_loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun fail(ex: Exception) {
                        showError()
                        team_loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    //初始化布局
    fun initLayout(isTeam: Boolean) {
        // The three requests start without waiting for each other. Each success calls isError, and
        // flags of requests still pending are false, so the first success already shows the panel.
        // A later failure switches to the error view.
        this.isTeam = isTeam
        if (isTeam) {
            create_team_layout.visibility = View.GONE
            team_layout_scroll_view.visibility = View.VISIBLE
            getTeamInfo()
            getTeamDisease()
            initMember()
        } else {
            create_team_layout.visibility = View.VISIBLE
            team_layout_scroll_view.visibility = View.GONE
            // After getLayout every flag is false, so this call hides the loading view and shows
            // the create-team panel.
            isError()
        }
    }

    //获取团队信息
    private fun getTeamInfo() {
        // Cleared at the start so a retry through this path does not keep an old failure.
        error1 = false
        disposable = AsyncEasyHttp.create(activity as Activity).post("doctor/teams/getDoctorTeamsInfo")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        error1 = false
                        isError()
                        val model: TeamInfoModel = JsonUtil.toObject(result, TeamInfoModel::class.java)
                        // The id must be stored before initTeamState runs, because that request
                        // sends tagTeamId as its teamId parameter.
                        tagTeamId = model.data.id
                        expand_text_layout.text = model.data.content
                        team_name.text = model.data.name
                        initTeamState()
                        isTeamLeader()
                    }

                    override fun noDataSuccess(result: String) {
                        error1 = true
                        showError()
                    }

                    override fun fail(ex: Exception) {
                        error1 = true
                        showError()
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    //获取疾病信息
    private fun getTeamDisease() {
        // Tracked by error4; only this request's handle is kept in flowDisposable.
        error4 = false
        flowDisposable = AsyncEasyHttp.create(activity as Activity).post("doctor/teams/getDoctorTeamsDiseases")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        error4 = false
                        isError()
                        val model: TeamDiseaseModel = JsonUtil.toObject(result, TeamDiseaseModel::class.java)
                        initFlowLayout(model.data)
                    }

                    override fun noDataSuccess(result: String) {
                        error4 = true
                        showError()
                    }

                    override fun fail(ex: Exception) {
                        error4 = true
                        showError()
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    // Both lists are rebuilt from the same reply, in the same order. selectDiseaseData keeps id
    // and name for the edit screen, and flowList keeps the names for the tags. An empty reply
    // gives no tags.
    private fun initFlowLayout(data: List<TeamDiseaseModel.DataBean>) {
        selectDiseaseData.clear()
        flowList.clear()
        for (bean in data) {
            selectDiseaseData.add(DiseaseModel(bean.id,bean.diseaseName))
        }
        for (bean in data) {
            flowList.add(bean.diseaseName)
        }
        val inflater = LayoutInflater.from(context)
        // A new TagAdapter is built on every load. Each tag inflates item_flow_text and writes the
        // name into its rounded button.
        flow_layout.adapter = object : TagAdapter<String>(flowList) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View? {
                val view: View = inflater.inflate(R.layout.item_flow_text, parent, false)
                val button: RoundTextView = view.findViewById(R.id.item_flow_round_btn)
                button.text = t
                return view
            }

        }
    }

    //获取成员信息
    private fun initMember() {
        // On success the member list is replaced with the server's list; any failure sets error5
        // and shows the error view.
        error5 = false
        AsyncEasyHttp.create(activity as Activity).post("doctor/teams/getDoctorTeamsMembers")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        error5 = false
                        isError()
                        val model: TeamMemberModel = JsonUtil.toObject(result, TeamMemberModel::class.java)
                        memberAdapter.initData(model.data)
                    }

                    override fun noDataSuccess(result: String) {
                        error5 = true
                        showError()
                    }

                    override fun fail(ex: Exception) {
                        error5 = true
                        showError()
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    //获取团队开通状况
    private fun initTeamState() {
        // Runs after team info arrives and again when screens opened with request codes 2, 3 or 4
        // return.
        error2 = false
        val params = HttpParams()
        params.put("teamId", tagTeamId.toString())
        AsyncEasyHttp.create(activity as Activity).post("doctor/team/businesses/query/state").params(params)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        error2 = false
                        isError()
                        val model: ServiceSettingModel = JsonUtil.toObject(result, ServiceSettingModel::class.java)
                        // Index 0 is image, 1 is phone and 2 is video, which matches the positions
                        // the click listener in initAdapter handles.
                        val states: MutableList<Int> = mutableListOf()
                        states.add(0, model.data.graphicAdvisory)
                        states.add(1, model.data.telAdvisory)
                        states.add(2, model.data.videoAdvisory)
                        businessAdapter.setStates(states)
                    }

                    override fun noDataSuccess(result: String) {
                        error2 = true
                        showError()
                    }

                    override fun fail(ex: Exception) {
                        error2 = true
                        showError()
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    //查询是否为团队长，决定编辑入口是否显示
    private fun isTeamLeader() {
        // Sends an empty parameter set. The reply's isData alone decides whether the close-notice,
        // disease-edit and team-edit entries are shown.
        error3 = false
        val params = HttpParams()
        AsyncEasyHttp.create(activity as Activity).post("doctor/teams/getIsDoctorTeamLeader").params(params)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        error3 = false
                        isError()
                        val model: DoctorTeamCreatorModel = JsonUtil.toObject(result, DoctorTeamCreatorModel::class.java)
                        if (model.isData) {
                            isLeader = true
                            close_patient_layout.visibility = View.VISIBLE
                            edit_disease.visibility = View.VISIBLE
                            edit_team_information.visibility = View.VISIBLE
                        } else {
                            isLeader = false
                            close_patient_layout.visibility = View.GONE
                            edit_disease.visibility = View.GONE
                            edit_team_information.visibility = View.GONE
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        error3 = true
                        showError()
                    }

                    override fun fail(ex: Exception) {
                        error3 = true
                        showError()
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The state refresh depends only on the request code, so it runs even when the child
        // screen returns no Intent.
        if (2 == requestCode || 3 == requestCode || 4 == requestCode) {
            initTeamState()
        }
        // The result-code branches need an Intent; without one, codes 10001 to 10003 are ignored.
        if (data != null) {
            when (resultCode) {
                10001 -> {
                    // Result 10001, from the team selection screen, clears the screen and reloads
                    // everything, starting with the membership query.
                    initRefreshView()
                    getLayout()
                }
                10002//获取编辑团队信息
                -> {
                    val teamName = data.getStringExtra("key team name")
                    val introduce = data.getStringExtra("key team introduce")
                    team_name.text = teamName
                    expand_text_layout.text = introduce
                }
                10003 ->//获取疾病信息
                {
                    // The existing tag adapter is kept; both lists are refilled in place and then
                    // the adapter is notified, instead of building a new one.
                    val diseases: List<DiseaseModel> = data.getSerializableExtra("key select diseases") as List<DiseaseModel>
                    selectDiseaseData.clear()
                    selectDiseaseData.addAll(diseases)
                    flowList.clear()
                    for (disease in diseases) {
                        flowList.add(disease.diseaseName)
                    }
                    flow_layout.adapter.notifyDataChanged()
                }
            }
        }
    }

    // Hides both content panels in favour of the loading view. The network-error status itself is
    // set only by getLayout's membership query.
    private fun showError() {
        team_loading_view.visibility = View.VISIBLE
        create_team_layout.visibility = View.GONE
        team_layout_scroll_view.visibility = View.GONE
    }

    // Example: error1 to error5 are false, false, true, false, false, so the leader check failed
    // and the error view stays. Once a retry clears error3, all five are false and the panel
    // chosen by isTeam is shown.
    private fun isError() {
        if (!error1 && !error2 && !error3 && !error4 && !error5) {
            team_loading_view.visibility = View.GONE
            if (isTeam) {
                create_team_layout.visibility = View.GONE
                team_layout_scroll_view.visibility = View.VISIBLE
            } else {
                create_team_layout.visibility = View.VISIBLE
                team_layout_scroll_view.visibility = View.GONE
            }
        } else {
            showError()
        }
    }
}
