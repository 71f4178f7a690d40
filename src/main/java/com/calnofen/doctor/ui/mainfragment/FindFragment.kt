/*
 * Shows the discovery tab: a three-column grid of shortcuts that open other screens, an image
 * banner, and a paged list of articles that open in an in-app web view. initView sends the first
 * article and banner requests, while initData builds both adapters and the click handlers. The
 * article response writes into newAdapter, so initData must have run before that response arrives.
 * The page field is shared by the refresh and load-more handlers and the article callback, which
 * is the only code that moves it forward. Article and banner taps open MyWebView, first passing
 * the cached login token as a cookie to API-host links.
 */
package com.calnofen.doctor.ui.mainfragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ACache
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.FindSectionAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.ArticleListModel
import com.calnofen.doctor.model.BannerModel
import com.calnofen.doctor.ui.BaseModelFragment
import com.calnofen.doctor.ui.find.ContributionActivity
import com.calnofen.doctor.ui.find.DrugHelperActivity
import com.calnofen.doctor.ui.find.PreferActivity
import com.calnofen.doctor.ui.web.MyWebView
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.fragment_find.*

/**
 *发现
 */
class FindFragment : BaseModelFragment() {
    // The last page number confirmed by a server response, starting at 1; load-more asks for page
    // + 1 but does not change this value itself.
    private var page = 1
    private lateinit var newAdapter: BaseRecyclerAdapter<ArticleListModel.DataBean.ListBean>
    // Lazy and built from context!!, so its first use must come after the fragment is attached to
    // a context.
    private val sectionAdapter by lazy { FindSectionAdapter(context!!) }

    override fun initView() {
        super.initView()
        articleList(page)
        bannerPost()
    }

    override fun initData() {
        super.initData()
        find_top_recycler.layoutManager = GridLayoutManager(context, 3)
        find_top_recycler.adapter = sectionAdapter
        // Starts with an empty list; rows arrive only through initData or updateData in the
        // articleList callback.
        newAdapter = object : BaseRecyclerAdapter<ArticleListModel.DataBean.ListBean>(context!!, ArrayList(), R.layout.item_find_new) {
            override fun convert(holder: BaseRecyclerHolder, item: ArticleListModel.DataBean.ListBean, position: Int, isScrolling: Boolean) {
                GlideUtil.glide(R.mipmap.img_common_pics, holder.getView(R.id.item_news_img) as ImageView, item.coverImage)
                holder.setText(R.id.item_new_title_txt, item.title)
                holder.setText(R.id.item_new_author_txt, item.author)
                holder.setText(R.id.item_new_time_txt, item.createdAt)
            }
        }
        find_new_recycler.layoutManager = LinearLayoutManager(context)
        find_new_recycler.adapter = newAdapter
        sectionAdapter.setOnItemClick(object : FindSectionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Grid positions 0 to 2 each open one screen; a tap at any other position does
                // nothing.
                when (position) {
                    0 -> {
                        startActivity(ContributionActivity::class.java)
                    }
                    1 -> {
                        startActivity(DrugHelperActivity::class.java)
                    }
                    2 -> {
                        startActivity(PreferActivity::class.java)
                    }
                }
            }

        })

        newAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ArticleListModel.DataBean.ListBean> {
            override fun onItemClick(recyclerView: RecyclerView, view: View, item: ArticleListModel.DataBean.ListBean, position: Int) {
                // Unlike the banner handler, this one also passes the share link.
                val bundle = Bundle()
                bundle.putString("key share url", item.shareLink)
                bundle.putString("key web url", item.detailsLink) //跳转web
                val cookieValue = "hyys_token=" + ACache.get(context).getAsString("user token")
                // the login token goes only to pages on the app's own API host
                if (MyApplication.isApiHost(item.detailsLink)) AgentWebConfig.syncCookie(item.detailsLink, cookieValue)
                val intent = Intent(context, MyWebView::class.java)
                intent.putExtras(bundle)
                // Request code 200 is used for both article and banner pages.
                startActivityForResult(intent, 200)
            }
        })

        refreshOrLoad()
    }


    // Both indicators close as soon as the request is sent, not when its response arrives.
    private fun refreshOrLoad() {
        new_refresh_layout.setOnRefreshListener { //刷新
            // Setting page to 1 before the request sends the refreshed first page through initData
            // instead of updateData.
            page = 1
            articleList(page)
            bannerPost()
            new_refresh_layout.finishRefresh() //刷新完成
        }

        new_refresh_layout.setOnLoadMoreListener { //加载更多
            articleList(page + 1)
            new_refresh_layout.finishLoadMore() //加载完成
        }
    }

    /** 获取文章列表 */
    private fun articleList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "10")
        // Casting context to Activity throws if the fragment is not attached to an Activity.
        AsyncEasyHttp.create(context as Activity).post("doctor/articles/list").params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                val model = JsonUtil.toObject(result, ArticleListModel::class.java)
                // page is updated only when one of the two flags is set. For example, with page 2,
                // load-more requests 3; a reply with pageNum 3 and hasNextPage true sets page to
                // 3. If neither flag is set, page stays at 2, and the rows still go through
                // updateData.
                if (model.data.isHasNextPage || model.data.isIsLastPage) {
                    page = model.data.pageNum
                }
                // Only a first-page result goes through initData; any later page goes through
                // updateData.
                if (page == 1) {
                    newAdapter.initData(model.data.list)
                } else {
                    newAdapter.updateData(model.data.list)
                }
            }

            // The empty-data, failure and login callbacks do nothing, so the list keeps what it
            // showed before.
            override fun noDataSuccess(result: String) {

            }

            override fun fail(ex: Exception) {


            }

            override fun loginCallBack() {

            }
        })
    }

    /** 获取banner */
    private fun bannerPost() {
        val params = HttpParams()
        params.put("type", "15")
        // Sends a fixed type value with the request; each success replaces the banner's data and
        // rebinds its adapter and delegate.
        AsyncEasyHttp.create(context as Activity).post("common/banner/list").params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                val model = JsonUtil.toObject(result, BannerModel::class.java)
                loadData(find_banner, model.data)
            }

            override fun fail(ex: Exception) {

            }

            override fun loginCallBack() {

            }

            override fun noDataSuccess(result: String) {

            }

        })
    }

    /**
     * 加载banner
     */
    private fun loadData(banner: BGABanner, banners: List<BannerModel.DataBean>) {
        // A single banner, or none, stays still instead of cycling.
        banner.setAutoPlayAble(banners.size > 1)
        // No tip texts are shown under the images.
        banner.setData(banners, null)
        banner.setAdapter(object : BGABanner.Adapter<View, Any> {
            override fun fillBannerItem(banner: BGABanner?, itemView: View?, model: Any?, position: Int) {
                // Assumes each banner item view is an ImageView; the cast throws otherwise.
                val img = itemView as ImageView
                img.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideUtil.glideImg(img, (model as BannerModel.DataBean).imageUrl)
            }
        })
        banner.setDelegate(object : BGABanner.Delegate<ImageView, BannerModel.DataBean> {
            override fun onBannerItemClick(banner: BGABanner, itemView: ImageView, model: BannerModel.DataBean?, position: Int) {
                // Only jump types 1 and 2 open a web page, and both act the same way; a tap on any
                // other type does nothing.
                when ((model as BannerModel.DataBean).jumpType) {
                    1, 2 -> {
                        val bundle = Bundle()
                        bundle.putString("key web url", model.url) //跳转web
                        val cookieValue = "hyys_token=" + ACache.get(context).getAsString("user token")
                        if (MyApplication.isApiHost(model.url)) AgentWebConfig.syncCookie(model.url, cookieValue)
                        val intent = Intent(context, MyWebView::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 200)
                    }
                }
            }
        })
    }

    // Gives the base fragment the layout resource to inflate.
    override fun setContentView() = R.layout.fragment_find
}
