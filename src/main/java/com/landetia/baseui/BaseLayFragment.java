package com.landetia.baseui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * des :Fragment 抽象类
 */
public abstract class BaseLayFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached after the first inflation so later onCreateView calls reuse it; every visibility
     * callback below skips work while this is still null.
     */
    private View view;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the one-second click window is shared by every fragment of this class in the
     * process, not kept per instance.
     */
    private static long lastClickTime;
    protected String TAG = getClass().getSimpleName();
    private boolean tagViewpager;

    /**
     * The content view is inflated only once and cached; later calls return the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(setContentView(), container, false);
            //如果已经初始化并显示，并开启了viewpager懒加载的 标志为true 则采用viewpager的懒加载方式
            if (getUserVisibleHint() && tagViewpager) {
                onFragmentVisibleChange(true);
            }
        }
        return view;
    }

    /**
     * This is called right after your layout inflation. You can use this method to initialize your
     * views or change them as required.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
        initData();
    }

    /**
     * 使用 viewpager 的时候会有用到 懒加载的 当从viewpager 切换到下一个fragment的时候调用 用fragment的 userVisibleHint 判断
     * true:当前展示并显示   其他按照正常的逻辑走 开启 使用 viewpager懒加载的 标志为true
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set on the first hint call; from then on onCreateView also reports visibility once the
        // view exists, since hints that arrive before inflation are dropped.
        tagViewpager = true;
        if (view != null) {
            // Only forwarded after inflation, so an early hint reaches the subclass through
            // onCreateView instead.
            onFragmentVisibleChange(getUserVisibleHint());
        }
    }

    /**
     * show / hide fragment 时回调可见性变化
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (view != null) {
            onFragmentVisibleChange(!hidden);
        }
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Clicks within 1000 ms of the last accepted one are ignored; e.g. accepted at 5000, a
        // click at 5800 is dropped and one at 6000 passes.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The fragment content view
     */
    protected abstract int setContentView();

    /**
     * Initialize all views here
     */
    protected abstract void initView();

    /**
     * Initialize all data here
     */
    protected abstract void initData();

    /**
     * 当show 和hide fragment 的时候调用 true:当前展示并显示
     */
    protected abstract void onFragmentVisibleChange(boolean isVisibleToUser);

    public abstract void onMultiClick(View view);

    /**
     * You can get view to do some else here
     */
    protected View getContentView() {
        return view;
    }

    protected <T extends View> T findViewById(int id) {
        // Only valid after onCreateView has inflated the content view.
        return getContentView().findViewById(id);
    }

    /**
     * Sent through startActivityForResult with request code 200, so results come back to
     * onActivityResult with that code.
     */
    public void startActivity(Class<?> ac) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ac);
            startActivityForResult(intent, 200);
        }
    }

    public void startActivity(Class<?> ac, Bundle data) {
        Intent intent = new Intent(getActivity(), ac);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, 200);
    }

    public void startActivityResult(Class<?> ac, Bundle data, int requestCode) {
        Intent intent = new Intent(getActivity(), ac);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 5.0以上动画跳转
     */
    protected void startActivity(Class<?> cls, Bundle bundle, View view, String sharedElementName) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Scene transitions pair the given view with the shared element name in the started
        // activity.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), view, sharedElementName).toBundle());
    }

}
