/*
 * Runs a landscape server-selection screen. Its panels are sized against a 1280×720 design. A
 * ViewPager of paged grids lists server groups, the servers of one group, or recently used
 * servers, and a content panel shows group notices, edition texts and contact details. curPage and
 * lastPage record which of four pages is showing. showPage swaps the visible panels and tab
 * buttons, while initViewPager, initIndicators and updateIndicators rebuild the pager whenever the
 * list changes. Grid taps turn a page and cell position back into a list index, write the chosen
 * server into GlobalStatus, and then re-run DataManager and DownloadManager. onStart must run
 * initView before updateUI, because updateUI builds the pager through the viewPager field that
 * initView looks up.
 */
package com.zalvidor.shentu.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.hzyotoy.base.util.ScreenUtil;
import com.zalvidor.shentu.util.UIUtil;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.CommonGridViewAdapter;
import com.zalvidor.shentu.ui.widget.STPager;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity field, checkAgreedUserProtocol, setCopyRight and startGame are not declared here
 * and come from STBaseFragment.
 */
public class STServerListStyle5Fragment extends STBaseFragment {
    /**
     * Page codes held in curPage and lastPage. showPage, updateTips,
     * changeServerGroupAndLoginBtnStatus, the touch listener and the grid click handler all branch
     * on them, so a new page needs a case in each.
     */
    private final int SERVER_GROUP_LIST_PAGE = 0;
    private final int SERVER_LIST_PAGE = 1;
    private final int LOGIN_SERVER_LIST_PAGE = 2;
    private final int SERVER_GROUP_CONTENT_PAGE = 3;
    /**
     * Images for edition buttons Btn1 to Btn5, read at button number minus one, so each array
     * needs exactly five entries in button order.
     */
    private final String[] EDITION_IMAGES = {"st_image_144", "st_image_145", "st_image_146", "st_image_147", "st_image_148"};
    private final String[] EDITION_BTN_SELECT_IMAGES = {"st_image_132", "st_image_134", "st_image_136", "st_image_138", "st_image_140"};
    private final String[] EDITION_BTN_IMAGES = {"st_image_131", "st_image_133", "st_image_135", "st_image_137", "st_image_139"};
    /**
     * Right-hand tip texts: the first is shown on the group list page, the second on the server
     * and login list pages.
     */
    private final String TOP_TIP_RIGHT_SELECT_EDITION = "请先选择要玩的版本";
    private final String TOP_TIP_RIGHT_SELECT_SERVER = "请先选择要进入的区服";
    /**
     * Position in OEMServerList's server groups of the group last tapped. selectServer and
     * refreshServerList look up servers with it, so selectServerGroup must set it before a server
     * list is shown; the default 0 means the first group.
     */
    private int selectServerGroupIndex = 0;
    private ViewPager viewPager;
    private CommonGridViewAdapter loginListAdapter;
    private CommonGridViewAdapter serverGroupListAdapter;
    private CommonGridViewAdapter serverListAdapter;
    /**
     * The group at selectServerGroupIndex, or null when that index was out of range or the entry
     * was null. The edition buttons read the notice and edition texts from it and fall back to
     * empty content when it is null.
     */
    private ServerGroup selectedServerGroup;
    /**
     * Drawables of the looping animations most recently started by setStartGameVisible(true).
     */
    private AnimationDrawable startGameAnim;
    private AnimationDrawable dragonEyeAnim;

    /**
     * HTML shown in the content panel. The edition button handlers set it before
     * changeEditionBtnStatus renders it, and a null value from the group renders as empty text.
     */
    private String serverGroupContent = "";
    /**
     * The page now shown and the one shown before it. The start values -1 and -2 match no page
     * code, so the first showPage in updateUI leaves lastPage at -1.
     */
    private int curPage = -1;
    private int lastPage = -2;
    /**
     * Grid column count, 3 by default. updateGridViewColumn replaces it with the configured value,
     * and a value of 2 switches the grid widths, margins, cell images and pageSize.
     */
    private int gvColumns = 3;
    private int totalPage = 0;
    /**
     * Items per pager page: 12 with three columns and 8 with two, so a page holds four rows either
     * way.
     */
    private int pageSize = 12;
    /**
     * Index of the pager page on screen. The page-change listener keeps it current, and callers
     * reset it to 0 before each rebuild. The click handler uses it to turn a cell position into a
     * list index.
     */
    private int curViewPage = 0;
    /// 最近登录页上各项在最近登录列表中的位置(已不存在的区服不显示)
    private final List<Integer> loginServerIndexes = new ArrayList<>();
    private List<String> pageData = new ArrayList<>();
    /**
     * pagerAdapter is built over this same list object, which initViewPager clears and refills on
     * every rebuild instead of creating a new adapter.
     */
    private List<View> pageViewList = new ArrayList<>();
    private STPager pagerAdapter = new STPager(pageViewList);
    /**
     * One grid adapter per pager page, in page order, so updateGvAdapterStatus can clear the
     * selections on pages not shown.
     */
    private List<CommonGridViewAdapter> gvAdapterList = new ArrayList<>();
    /**
     * One indicator dot per pager page, refilled by initIndicators after every rebuild.
     */
    private List<ImageView> ivIndicators = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through UIUtil instead of a generated resource id.
        View rootView = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_fragment_single_server_list5"), container, false);

        // The listener is registered only while the fragment is attached, and the host activity
        // must be a MainActivity for the cast to succeed.
        if (getActivity() != null) {
            // Five quick taps on the server list page toggle the test servers
            ((MainActivity) getActivity()).registerSTTouchListener(new STTouchListener() {
                @Override
                public void onTouchEvent(MotionEvent event) {
                    // Every event passed to this listener counts. If an earlier touch was recorded
                    // and this one comes at least 1500 ms later, the count restarts at 1 and the
                    // time is cleared, so the next touch counts as the second whatever its delay.
                    // From a fresh state, touches at 0, 300, 600, 900 and 1200 ms raise the count
                    // from 1 to 5 and fire the toggle.
                    long curTime = System.currentTimeMillis();
                    if ((curTime - touchTime >= 1500) &&
                            (touchTime != 0)) {
                        touchCount = 1;
                        touchTime = 0;
                    } else {
                        touchCount++;
                        touchTime = curTime;
                    }

                    // Reaching five resets the count and the time, so another five touches are
                    // needed to toggle again. On the group list, login list and content pages
                    // those touches are used up with no effect.
                    if (touchCount >= 5) {
                        touchCount = 0;
                        touchTime = 0;

                        if ((curPage == SERVER_GROUP_LIST_PAGE) ||
                                (curPage == LOGIN_SERVER_LIST_PAGE)) {
                            return;
                        } else if (curPage == SERVER_LIST_PAGE) {
                            // Flips the test-server flag and rebuilds the grid at once, so the
                            // current group's list shows or hides its test servers without leaving
                            // the page.
                            boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                            OEMServerList.getInstance().setShowTestServer(!showTestServer);
                            refreshServerList();
                        } else if (curPage == SERVER_GROUP_CONTENT_PAGE) {
                            return;
                        }
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        // Layout sizing and listeners are reapplied on every start, once the fragment's views
        // exist in the activity, and then the data are reloaded.
        super.onStart();

        initView();
        updateUI();
    }

    private int scaleSize(int defaultSize) {
        // Scales a design length by the real screen height against 720 and truncates toward zero.
        // For example, at a height of 1080, scaleSize(180) = 1080*180/720 = 270 pixels. Most
        // margins here, horizontal ones included, go through this method, so they keep their
        // proportion to the screen height.
        return (int) ((float) ScreenUtil.sRealPixelHeight * defaultSize / 720.0f);
    }

    private int scaleWidthSize(int defaultSize) {
        // Same scaling against a design width of 1280; for example, a real width of 1920 gives
        // scaleWidthSize(152) = 228. It is used only for the RLDragonEye right margin.
        return (int) ((float) ScreenUtil.sRealPixelWidth * defaultSize / 1280.0f);
    }

    private void initTopView() {
        // Views are found in the activity, not in this fragment's root, so each id must exist in
        // the activity's current view tree; a null result makes getLayoutParams throw.
        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTop"));
        UIUtil.setVisibleSize(rl, 1280, 105);
        LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
        layoutParams.rightMargin = scaleSize(180);
        rl.setLayoutParams(layoutParams);

        RelativeLayout rl1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTopRl"));
        LayoutParams layoutParams1 = (LayoutParams) rl1.getLayoutParams();
        layoutParams1.leftMargin = scaleSize(29);
        layoutParams1.topMargin = scaleSize(16);
        rl1.setLayoutParams(layoutParams1);

        Button button;
        // The five edition buttons share one size and are found by the names Btn1 to Btn5. The
        // visibility and status methods below use the same naming loop.
        for (int i = 1; i <= 5; i++) {
            button = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            UIUtil.setVisibleSize(button, 103, 95);
        }

        button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
        UIUtil.setVisibleSize(button, 103, 95);

        button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        UIUtil.setVisibleSize(button, 124, 86);
    }

    private void initGvView() {
        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterTop"));
        LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
        // Three-column grids are wider and start further left. The title strip gets 88 and the
        // grid area 66 design units, against 151 and 131 for two columns.
        if (gvColumns == 3) {
            layoutParams.leftMargin = scaleSize(88);
        } else {
            layoutParams.leftMargin =  scaleSize(151);
        }
        layoutParams.topMargin = scaleSize(24);
        rl.setLayoutParams(layoutParams);

        RelativeLayout rl1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterBottom"));
        // Design width of the grid area: 908 for three columns, 784 for two. The indicator strip
        // reuses this width and the same left margin, so the dots span the grid.
        float width = 908;
        if (gvColumns == 2) {
            width = 784;
        }
        UIUtil.setVisibleSize(rl1, width, 410);
        layoutParams = (LayoutParams) rl1.getLayoutParams();
        if (gvColumns == 3) {
            layoutParams.leftMargin = scaleSize(66);
        } else {
            layoutParams.leftMargin =  scaleSize(131);
        }
        layoutParams.topMargin = scaleSize(17);
        rl1.setLayoutParams(layoutParams);

        RelativeLayout rl2 = activity.findViewById(UIUtil.getViewId(getContext(), "RLIndicators"));
        UIUtil.setVisibleWidth(rl2, width);
        layoutParams = (LayoutParams) rl2.getLayoutParams();
        if (gvColumns == 3) {
            layoutParams.leftMargin = scaleSize(66);
        } else {
            layoutParams.leftMargin =  scaleSize(131);
        }
        rl2.setLayoutParams(layoutParams);
    }

    private void initCenterView() {
        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter"));
        // Outer and inner centre panels get fixed design sizes. The tip texts and title image are
        // sized before the grid area.
        UIUtil.setVisibleSize(rl, 1188, 530);

        RelativeLayout rl1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter1"));
        UIUtil.setVisibleSize(rl1, 1188, 509);

        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvServerGroup"));
        UIUtil.setTextSize(tv, 22);
        tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvServer"));
        UIUtil.setTextSize(tv, 22);

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
        UIUtil.setVisibleSize(iv, 135, 31);

        // Lays out the grid area with the current gvColumns, which is still 3 during initView.
        // updateGridViewColumn calls initGvView again once two columns are configured.
        initGvView();
    }

    private void initRightView() {
        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainRight"));
        UIUtil.setVisibleSize(rl, 360, 720);

        RelativeLayout rl1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightTop"));
        LayoutParams layoutParams = (LayoutParams) rl1.getLayoutParams();
        layoutParams.rightMargin = scaleSize(30);
        layoutParams.topMargin = scaleSize(118);
        rl1.setLayoutParams(layoutParams);

        RelativeLayout rl2 = activity.findViewById(UIUtil.getViewId(getContext(), "RLDragonEye"));
        layoutParams = (LayoutParams) rl2.getLayoutParams();
        layoutParams.bottomMargin = scaleSize(252);
        // This right margin follows the screen width through scaleWidthSize, while the other
        // margins in this panel follow the height.
        layoutParams.rightMargin = scaleWidthSize(152);
        rl2.setLayoutParams(layoutParams);

        RelativeLayout rl3 = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightCenter"));
        layoutParams = (LayoutParams) rl3.getLayoutParams();
        layoutParams.rightMargin = scaleSize(30);
        layoutParams.topMargin = scaleSize(10);
        rl3.setLayoutParams(layoutParams);

        RelativeLayout rl4 = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightBottom"));
        layoutParams = (LayoutParams) rl4.getLayoutParams();
        layoutParams.bottomMargin = scaleSize(60);
        layoutParams.rightMargin = scaleSize(40);
        rl4.setLayoutParams(layoutParams);

        Button button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        UIUtil.setVisibleSize(button, 271, 86);
        button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        UIUtil.setVisibleSize(button, 271, 86);
        button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        UIUtil.setVisibleSize(button, 271, 86);
        button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        // The start button and its animation image share a size of 206 by 190, since the animation
        // is drawn over the button area.
        UIUtil.setVisibleSize(button, 206, 190);

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvDragonEyeAnim"));
        UIUtil.setVisibleSize(iv, 110, 149);

        iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvAnimStartGame"));
        UIUtil.setVisibleSize(iv, 206, 190);
    }

    private void initEditionContentView() {
        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionTop"));
        LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
        layoutParams.leftMargin = scaleSize(332);
        layoutParams.topMargin = scaleSize(128);
        rl.setLayoutParams(layoutParams);

        RelativeLayout rl1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionBottom"));
        layoutParams = (LayoutParams) rl1.getLayoutParams();
        layoutParams.topMargin = scaleSize(615);
        rl1.setLayoutParams(layoutParams);

        RelativeLayout rl2 = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
        // Only the height is fixed here; the left and right margins of 110 design units then set
        // the width of the edition text area.
        UIUtil.setVisibleHeight(rl2, 380);
        layoutParams = (LayoutParams) rl2.getLayoutParams();
        layoutParams.topMargin = scaleSize(208);
        layoutParams.leftMargin = scaleSize(110);
        layoutParams.rightMargin = scaleSize(110);
        rl2.setLayoutParams(layoutParams);

        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        UIUtil.setTextSize(tv, 22);

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
        UIUtil.setVisibleSize(iv, 170, 42);

        Button button = activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        UIUtil.setVisibleSize(button, 233, 86);
    }

    private void initBottomView() {
        RelativeLayout rl1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
        UIUtil.setVisibleSize(rl1, 1280, 105);

        RelativeLayout rl0 = activity.findViewById(UIUtil.getViewId(getContext(), "RLVersion"));
        LayoutParams layoutParams = (LayoutParams) rl0.getLayoutParams();
        layoutParams.leftMargin = scaleSize(6);
        layoutParams.bottomMargin = scaleSize(26);
        rl0.setLayoutParams(layoutParams);

        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        // The version labels are null-checked here and in updateVersions, so the layout may leave
        // them out.
        if (tv != null) {
            UIUtil.setTextSize(tv, 20);
        }
        tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (tv != null) {
            UIUtil.setTextSize(tv, 20);
        }
    }

    private void initServiceInfoView() {
        RelativeLayout rl0 = activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));
        LayoutParams layoutParams = (LayoutParams) rl0.getLayoutParams();
        // The contact panel is placed by its top and bottom margins. Each of its three rows puts
        // its content text at an offset of 230 design units and its description at a row-specific
        // offset.
        layoutParams.topMargin = scaleSize(276);
        layoutParams.bottomMargin = scaleSize(148);
        rl0.setLayoutParams(layoutParams);

        TextView tvQqContent = activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
        layoutParams = (LayoutParams) tvQqContent.getLayoutParams();
        layoutParams.leftMargin = scaleSize(230);
        layoutParams.topMargin = scaleSize(10);
        tvQqContent.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvQqContent, 22);

        TextView tvQqDesc = activity.findViewById(UIUtil.getViewId(getContext(), "QQDesc"));
        layoutParams = (LayoutParams) tvQqDesc.getLayoutParams();
        layoutParams.leftMargin = scaleSize(70);
        layoutParams.topMargin = scaleSize(10);
        tvQqDesc.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvQqDesc, 22);

        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs2"));
        layoutParams = (LayoutParams) rl.getLayoutParams();
        layoutParams.topMargin = scaleSize(6);
        rl.setLayoutParams(layoutParams);

        TextView tvWxContent = activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
        layoutParams = (LayoutParams) tvWxContent.getLayoutParams();
        layoutParams.leftMargin = scaleSize(230);
        layoutParams.topMargin = scaleSize(10);
        tvWxContent.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvWxContent, 22);

        TextView tvWxDesc = activity.findViewById(UIUtil.getViewId(getContext(), "WXDesc"));
        layoutParams = (LayoutParams) tvWxDesc.getLayoutParams();
        layoutParams.leftMargin = scaleSize(30);
        layoutParams.topMargin = scaleSize(10);
        tvWxDesc.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvWxDesc, 22);

        TextView tvWebContent = activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
        layoutParams = (LayoutParams) tvWebContent.getLayoutParams();
        layoutParams.leftMargin = scaleSize(230);
        layoutParams.topMargin = scaleSize(10);
        tvWebContent.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvWebContent, 22);

        TextView tvWebDesc = activity.findViewById(UIUtil.getViewId(getContext(), "WebDesc"));
        layoutParams = (LayoutParams) tvWebDesc.getLayoutParams();
        layoutParams.leftMargin = scaleSize(70);
        layoutParams.topMargin = scaleSize(10);
        tvWebDesc.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvWebDesc, 22);

        rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs3"));
        layoutParams = (LayoutParams) rl.getLayoutParams();
        layoutParams.topMargin = scaleSize(6);
        rl.setLayoutParams(layoutParams);

        TextView tvContactPhone = activity.findViewById(UIUtil.getViewId(getContext(), "TvContactPhone"));
        // The contact phone text uses size 24, one step larger than the other contact texts.
        UIUtil.setTextSize(tvContactPhone, 24);

        TextView tvContactDesc = activity.findViewById(UIUtil.getViewId(getContext(), "TvContactDesc"));
        layoutParams = (LayoutParams) tvContactDesc.getLayoutParams();
        layoutParams.topMargin = scaleSize(20);
        tvContactDesc.setLayoutParams(layoutParams);
        UIUtil.setTextSize(tvContactDesc, 22);
    }

    @Override
    public void initView() {
        initTopView();
        initCenterView();
        initRightView();

        initEditionContentView();
        initBottomView();
        initServiceInfoView();

        initButtonEvents();
        initProtocols();

        viewPager = activity.findViewById(UIUtil.getViewId(getContext(), "VpServerGroupList"));
        // Keeps curViewPage in step with swipes and moves the highlighted dot. Selections on other
        // pages are cleared on the next cell tap, not here.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                curViewPage = position;
                updateIndicators();
                Tools.log("current page = " + position);
            }
        });
    }

    private void initViewPager(List<String> pageData) {
        // Tears down the previous pages and detaches the adapter before pageViewList is refilled,
        // so the pager is not attached while the adapter's list changes.
        viewPager.removeAllViews();
        pageViewList.clear();
        viewPager.setAdapter(null);
        gvAdapterList.clear();
        if (pageData.size() > 0) {
            // The page count rounds up. For example, 25 items with pageSize 12 gives ceil(25/12.0)
            // = 3 pages holding 12, 12 and 1 items. An empty list gives 0 pages, an empty pager
            // and no dots.
            totalPage = (int) Math.ceil(pageData.size() * 1.0 / pageSize);
        } else {
            totalPage = 0;
        }

        for (int i = 0; i < totalPage; i++) {
            // 获取pageView
            View subView = LayoutInflater.from(getContext()).inflate(UIUtil.getLayoutId(getContext(), "st_pager"), null);
            // 获取gridView
            GridView gv = subView.findViewById(UIUtil.getViewId(getContext(), "GvServerGroup"));

            int lvBgImage = UIUtil.getDrawableId(getContext(), "st_image_117");
            int lvSelectedBgImage = UIUtil.getDrawableId(getContext(), "st_image_118");
            // Two-column grids use a different pair of cell background images.
            if (gvColumns == 2) {
                lvBgImage = UIUtil.getDrawableId(getContext(), "st_image_119");
                lvSelectedBgImage = UIUtil.getDrawableId(getContext(), "st_image_120");
            }
            CommonGridViewAdapter gvAdapter = new CommonGridViewAdapter(getContext(), lvBgImage, lvSelectedBgImage, "#FFB432", "#FEE984", 24, 103);
            gv.setAdapter(gvAdapter);
            gvAdapter.clear();
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Taps are ignored while the content panel is shown.
                    if (curPage == SERVER_GROUP_CONTENT_PAGE) {
                        return;
                    }

                    gvAdapter.notifyDataSetChanged();
                    gvAdapter.setSelectItem(position);

                    // Converts the position within the page into a position in the whole list. For
                    // example, page 2, position 5 with pageSize 12 gives 2*12+5 = 29. This relies
                    // on curViewPage naming the page that was tapped, which the page-change
                    // listener keeps true.
                    int index = curViewPage * pageSize + position;
                    if (curPage == SERVER_GROUP_LIST_PAGE) {
                        selectServerGroup(index);
                    } else if (curPage == SERVER_LIST_PAGE) {
                        selectServer(index);
                    } else if (curPage == LOGIN_SERVER_LIST_PAGE) {
                        // The login grid leaves out entries whose server no longer exists, so grid
                        // positions are mapped back to recent-login list positions through
                        // loginServerIndexes.
                        selectRecentLoginServer(loginServerIndexes.get(index));
                    }

                    // Clears the selection on every other page, so only one cell across the whole
                    // pager stays marked.
                    updateGvAdapterStatus();
                }
            });
            // A transparent selector stops the grid drawing its default highlight on tap.
            gv.setSelector(new ColorDrawable(0));
            gv.setNumColumns(gvColumns);
            // Fills page i with items from i*pageSize up to the end of the list. For example, with
            // 25 items page 2 gets only item 24.
            for (int j = i * pageSize; j < (i + 1) * pageSize; j++) {
                if (j < pageData.size()) {
                    gvAdapter.addTitle(pageData.get(j));
                }
            }
            gvAdapterList.add(gvAdapter);
            gvAdapter.notifyDataSetChanged();
            // 添加到集合中
            pageViewList.add(subView);
        }
        // The adapter is reattached only after all page views exist. Then the dots are rebuilt and
        // the dot for curViewPage is highlighted; callers reset curViewPage to 0 beforehand.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        initIndicators();
        updateIndicators();
    }

    private void initIndicators() {
        // Old dots are removed from both the list and the layout, so the dot count equals
        // totalPage after each rebuild.
        ivIndicators.clear();
        LinearLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLInnerIndicators"));
        rl.removeAllViews();
        for (int page = 0; page < totalPage; page++) {
            ImageView iv = new ImageView(getContext());
            iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_162"));
            rl.addView(iv);
            ivIndicators.add(iv);
        }
    }

    private void updateIndicators() {
        for (int page = 0; page < ivIndicators.size(); page++) {
            ImageView iv = ivIndicators.get(page);
            // Highlights the dot of the page on screen and dims all the others.
            if (page == curViewPage) {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_161"));
            } else {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_162"));
            }
        }
    }

    private void updateGvAdapterStatus() {
        for (int index = 0; index < gvAdapterList.size(); index++) {
            // The page on screen keeps the selection the click handler has just set.
            if (curViewPage != index) {
                gvAdapterList.get(index).setSelectItem(-1);
                gvAdapterList.get(index).notifyDataSetChanged();
            }
        }
    }

    private void initButtonEvents() {
        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartGameBtn();
                }
            });
        }

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning to the group list hides the start button, restores the edition
                    // prompt and rebuilds the grid with every group.
                    showPage(SERVER_GROUP_LIST_PAGE);
                    setStartGameVisible(false);
                    updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
                    refreshServerGroupList();
                }
            });
        }

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen server is cleared only when arriving from another page, so a
                    // server picked elsewhere is not carried into the login list; a repeat tap
                    // keeps the current choice.
                    if (curPage != LOGIN_SERVER_LIST_PAGE) {
                        GlobalStatus.sServerID = 0;
                        GlobalStatus.sServerName = "";
                        GlobalStatus.sResourceType = "";
                    }

                    showPage(LOGIN_SERVER_LIST_PAGE);
                    updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
                    setStartGameVisible(true);
                    refreshRecentLoginServerList();
                }
            });
        }

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Local copy of curPage, which shadows the field, taken before showPage
                    // changes it. The grid is rebuilt only when arriving from another page, so a
                    // repeat tap keeps the pager page and selection.
                    int lastPage = curPage;
                    showPage(SERVER_LIST_PAGE);
                    updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
                    setStartGameVisible(true);
                    if (lastPage != SERVER_LIST_PAGE) {
                        refreshServerList();
                    }
                }
            });
        }

        for (int i = 1; i <= 5; i++) {
            btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                // Copy of the loop variable so each listener keeps its own button number.
                int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedServerGroup != null) {
                            // Btn1 shows the group notice, and Btn2 to Btn5 show edition texts 0
                            // to 3. With no group selected the panel is empty.
                            if (index == 1) {
                                serverGroupContent = selectedServerGroup.getNotice();
                            } else {
                                serverGroupContent = selectedServerGroup.getEditionContent(index - 2);
                            }
                        } else {
                            serverGroupContent = "";
                        }

                        // Must run after serverGroupContent is set, since it renders that text
                        // into the panel.
                        changeEditionBtnStatus(index);
                        // Switching between edition buttons while the panel is open skips
                        // showPage, so lastPage still names the list page to return to.
                        if (curPage != SERVER_GROUP_CONTENT_PAGE) {
                            showPage(SERVER_GROUP_CONTENT_PAGE);
                        }
                        // The content view hides the bottom bar and the start button, and switches
                        // the contact panel back to edition text.
                        setBottomVisible(false);
                        updateServicesCenter(false);
                        setStartGameVisible(false);
                    }
                });
            }
        }

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back leads to the group list, which also brings back the bottom bar hidden
                    // by the content panel.
                    showPage(SERVER_GROUP_LIST_PAGE);
                    refreshServerGroupList();
                    updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
                    setBottomVisible(true);
                    setStartGameVisible(false);
                }
            });
        }

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the page recorded by showPage before the content panel opened,
                    // and restores the bottom bar and edition button images.
                    showPage(lastPage);
                    setBottomVisible(true);
                    resetEditionBtns();
                    updateServicesCenter(false);
                }
            });
        }

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the contact rows, which also resets the edition button images.
                    updateServicesCenter(true);
                    if (curPage != SERVER_GROUP_CONTENT_PAGE) {
                        showPage(SERVER_GROUP_CONTENT_PAGE);
                    }
                    // Edition buttons stay visible only if the page before was the server list,
                    // where a group is chosen, or the content panel.
                    if (lastPage == SERVER_LIST_PAGE || lastPage == SERVER_GROUP_CONTENT_PAGE) {
                        updateEditionBtnsVisible(true);
                    } else {
                        updateEditionBtnsVisible(false);
                    }
                    setBottomVisible(false);
                }
            });
        }
    }

    private void initProtocols() {
        setCopyRight();
    }

    private void updateVersions() {
        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        if (tv != null) {
            // Shows the app version name and the SoInfo name, each behind a fixed prefix.
            tv.setText("App v" + AppInfo.getInstance().getVersionName());
        }

        tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (tv != null) {
            tv.setText("Nav v" + SoInfo.getInstance().getName());
        }
    }

    private void updateServiceInfo() {
        TextView tvQqContent = activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
        if (tvQqContent != null) {
            // Contact values come from OEMServerList's map info under fixed keys and are shown as
            // plain text.
            tvQqContent.setText(OEMServerList.getInstance().getMapInfo("qq"));
        }
        TextView tvWxContent = activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
        if (tvWxContent != null) {
            tvWxContent.setText(OEMServerList.getInstance().getMapInfo("wx"));
        }
        TextView tvWebContent = activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
        if (tvWebContent != null) {
            tvWebContent.setText(OEMServerList.getInstance().getMapInfo("mainurl"));
        }
    }

    private void updateGridViewColumn() {
        try {
            // The column count is read from the group style setting "5". A null value keeps the
            // current count, and a non-numeric one is logged and ignored.
            String colCount = OEMServerList.getInstance().getGroupStyleData("5", "server_list_column");
            if (colCount != null) {
                gvColumns = Integer.parseInt(colCount);
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }

        // Two columns shrink pageSize to 8 and re-run the grid layout. Any other value leaves
        // pageSize as it is.
        if (gvColumns == 2) {
            pageSize = 8;
            initGvView();
        }
    }

    @Override
    public void updateUI() {
        // showPage runs first, so curPage is the group list before updateTips picks the title
        // image.
        showPage(SERVER_GROUP_LIST_PAGE);
        updateVersions();
        updateServiceInfo();
        // Must run before refreshServerGroupList, so the pages are built with the configured
        // column count and pageSize.
        updateGridViewColumn();

        refreshServerGroupList();

        // Runs the base class's user-agreement check after the list is shown.
        super.checkAgreedUserProtocol();

        setStartGameVisible(false);
        updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
    }

    private void updateTips(String tipLeft, String tipRight) {
        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvServerGroup"));
        if (tv != null) {
            tv.setText(tipLeft);
        }
        tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvServer"));
        if (tv != null) {
            tv.setText(tipRight);
        }
        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
        if (iv != null) {
            // The title image follows curPage, so callers switch page before updating tips. The
            // content page leaves the title as it was.
            switch (curPage) {
                case SERVER_GROUP_LIST_PAGE:
                    iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_141"));
                    break;
                case SERVER_LIST_PAGE:
                    iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_142"));
                    break;
                case LOGIN_SERVER_LIST_PAGE:
                    iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_143"));
                    break;
                default:
                    break;
            }
        }
    }

    private void showPage(int page) {
        // This amounts to always copying curPage into lastPage, since equal values would not
        // change. lastPage thus holds the page shown before this call; for example, group list (0)
        // then content (3) gives lastPage 0 and curPage 3.
        if (curPage != lastPage) {
            lastPage = curPage;
        }

        curPage = page;

        RelativeLayout gvView = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterBottom"));
        RelativeLayout editionView = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionInfo"));

        // Each page sets the grid against the content panel, the edition buttons and the start
        // button. Only the server list and content pages show edition buttons, and only the server
        // list and login pages show the start button.
        if (page == SERVER_GROUP_LIST_PAGE) {
            gvView.setVisibility(View.VISIBLE);
            editionView.setVisibility(View.INVISIBLE);
            updateEditionBtnsVisible(false);

            setStartGameVisible(false);
        } else if (page == SERVER_LIST_PAGE) {
            gvView.setVisibility(View.VISIBLE);
            editionView.setVisibility(View.INVISIBLE);
            updateEditionBtnsVisible(true);

            setStartGameVisible(true);
        } else if (page == LOGIN_SERVER_LIST_PAGE) {
            gvView.setVisibility(View.VISIBLE);
            editionView.setVisibility(View.INVISIBLE);
            updateEditionBtnsVisible(false);

            setStartGameVisible(true);
        } else if (page == SERVER_GROUP_CONTENT_PAGE) {
            gvView.setVisibility(View.INVISIBLE);
            editionView.setVisibility(View.VISIBLE);
            updateEditionBtnsVisible(true);

            setStartGameVisible(false);
        }

        // The tab buttons are restyled after curPage is updated, because that method branches on
        // it.
        changeServerGroupAndLoginBtnStatus();
    }

    private void updateEditionBtnsVisible(boolean show) {
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                if (show) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the buttons' space in the layout, so the top bar does not
                    // shift.
                    btn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void updateServicesCenter(boolean show) {
        // The contact panel and the edition text share the content area, so showing one hides the
        // other.
        RelativeLayout gvView = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
        RelativeLayout serviceView = activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));

        if (show) {
            serviceView.setVisibility(View.VISIBLE);
            gvView.setVisibility(View.INVISIBLE);

            ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
            if (iv != null) {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_149"));
            }
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
            if (btn != null) {
                btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_153"));
            }

            // Clears the edition button selection while contact details are shown.
            resetEditionBtns();
        } else {
            serviceView.setVisibility(View.INVISIBLE);
            gvView.setVisibility(View.VISIBLE);

            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
            if (btn != null) {
                btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_152"));
            }
        }
    }

    private void resetEditionBtns() {
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                // Each edition button is unpressed and given its unselected image.
                btn.setPressed(false);
                btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
            }
        }
    }

    private void changeEditionBtnStatus(int selectedIndex) {
        // selectedIndex must be 1 to 5, because EDITION_IMAGES is read at selectedIndex minus one.
        // Only that button gets its selected image; the others get their normal image.
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                if (selectedIndex == i) {
                    btn.setPressed(true);
                    btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_SELECT_IMAGES[selectedIndex - 1]));
                } else {
                    btn.setPressed(false);
                    btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
                }
            }
        }

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
        if (iv != null) {
            iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_IMAGES[selectedIndex - 1]));
        }
        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        if (tv != null) {
            // The text is parsed as HTML; null shows empty text.
            if (serverGroupContent == null) {
                tv.setText("");
            } else {
                tv.setText(Html.fromHtml(serverGroupContent));
            }
        }
    }

    private void changeServerGroupAndLoginBtnStatus() {
        Button serverGroupBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        Button serverBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        Button loginBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        Button backBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));

        // On the group list page the group tab is shown pressed and the server tab is hidden; the
        // server list page does the reverse and also shows the back button.
        switch (curPage) {
            case SERVER_GROUP_LIST_PAGE:
                if (serverGroupBtn != null) {
                    serverGroupBtn.setEnabled(true);
                    serverGroupBtn.setVisibility(View.VISIBLE);
                    serverGroupBtn.setPressed(true);
                    serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_122"));
                }
                if (serverBtn != null) {
                    serverBtn.setEnabled(true);
                    serverBtn.setVisibility(View.INVISIBLE);
                    serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_125"));
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(true);
                    loginBtn.setVisibility(View.VISIBLE);
                    loginBtn.setPressed(false);
                    loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_123"));
                }

                backBtn.setVisibility(View.INVISIBLE);
                break;
            case SERVER_LIST_PAGE:
                if (serverGroupBtn != null) {
                    serverGroupBtn.setEnabled(true);
                    serverGroupBtn.setVisibility(View.INVISIBLE);
                    serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_121"));
                }
                if (serverBtn != null) {
                    serverBtn.setEnabled(true);
                    serverBtn.setVisibility(View.VISIBLE);
                    serverBtn.setPressed(true);
                    serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_126"));
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(true);
                    loginBtn.setVisibility(View.VISIBLE);
                    loginBtn.setPressed(false);
                    loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_123"));
                }

                backBtn.setVisibility(View.VISIBLE);
                break;
            case LOGIN_SERVER_LIST_PAGE:
                // The login page restyles only tabs that are already visible, so whichever of the
                // group and server tabs the previous page showed stays shown.
                if (serverGroupBtn != null && serverGroupBtn.getVisibility() == View.VISIBLE) {
                    serverGroupBtn.setEnabled(true);
                    serverGroupBtn.setVisibility(View.VISIBLE);
                    serverGroupBtn.setPressed(false);
                    serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_121"));
                }
                if (serverBtn != null && serverBtn.getVisibility() == View.VISIBLE) {
                    serverBtn.setEnabled(true);
                    serverBtn.setVisibility(View.VISIBLE);
                    serverBtn.setPressed(true);
                    serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_125"));
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(true);
                    loginBtn.setVisibility(View.VISIBLE);
                    loginBtn.setPressed(true);
                    loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_124"));
                }
                break;
            case SERVER_GROUP_CONTENT_PAGE:
                // On the content page the three tabs keep their look but cannot be tapped until
                // another page is shown.
                if (serverGroupBtn != null) {
                    serverGroupBtn.setEnabled(false);
                }
                if (serverBtn != null) {
                    serverBtn.setEnabled(false);
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(false);
                }

                backBtn.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void setStartGameVisible(boolean show) {
        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (btn != null) {
            if (show) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
        }

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvAnimStartGame"));
        if (iv != null) {
            if (show) {
                iv.setVisibility(View.VISIBLE);
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_animation_start_game"));
                // The resource must be an animation-list drawable for this cast. The isRunning
                // check keeps a running animation from restarting, and setOneShot(false) makes it
                // loop.
                startGameAnim = (AnimationDrawable) iv.getBackground();
                if (startGameAnim != null) {
                    if (!startGameAnim.isRunning()) {
                        startGameAnim.setOneShot(false);
                        startGameAnim.start();
                    }
                }
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }

        iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvDragonEyeAnim"));
        if (iv != null) {
            if (show) {
                iv.setVisibility(View.VISIBLE);
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_animation_dragon_eye"));
                // Same looping setup as the start-game animation, for the second animated image.
                dragonEyeAnim = (AnimationDrawable) iv.getBackground();
                if (dragonEyeAnim != null) {
                    if (!dragonEyeAnim.isRunning()) {
                        dragonEyeAnim.setOneShot(false);
                        dragonEyeAnim.start();
                    }
                }
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setBottomVisible(boolean show) {
        RelativeLayout rl = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
        if (rl != null) {
            if (show) {
                rl.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the bottom bar's space, so the layout does not move when the
                // content panel hides it.
                rl.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void selectServerGroup(int selectIndex) {
        // Negative indexes are ignored with no state changed.
        if (selectIndex < 0) {
            return;
        }

        // Clears the previous server and game, so a choice from another group is not kept.
        // sGroupAppID is updated only when the group is found.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";

        selectServerGroupIndex = selectIndex;

        selectedServerGroup = null;
        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        // An index past the end leaves selectedServerGroup null. The server list page is still
        // shown, with the tip unchanged and a list built from selectServerGroupIndex.
        if (serverGroups != null && serverGroups.size() > selectServerGroupIndex) {
            ServerGroup sGroup = serverGroups.get(selectServerGroupIndex);
            if (sGroup != null) {
                selectedServerGroup = sGroup;

                GlobalStatus.sGroupAppID = sGroup.getAppID();
            }
        }

        showPage(SERVER_LIST_PAGE);
        setStartGameVisible(true);
        if (selectedServerGroup != null) {
            String tip = selectedServerGroup.getName();
            updateTips(tip, "请选择要进入的区");
        }

        refreshServerList();
    }

    public void refreshServerGroupList() {
        // Null group entries are left out of the grid.
        List<String> serverGroupsData = new ArrayList<>();
        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        if (serverGroups != null) {
            for (int i = 0; i < serverGroups.size(); i++) {
                ServerGroup group = serverGroups.get(i);
                if (group != null) {
                    serverGroupsData.add(group.getName());
                }
            }
        }
        // Each rebuild starts on the first pager page.
        curViewPage = 0;
        initViewPager(serverGroupsData);
    }

    public void selectServer(int serverIndex) {
        // Clears the server first. If the index is past the end of the list the fields stay
        // cleared, yet the resource path and download state are still re-run; a null entry returns
        // before that.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";

        List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if (servers != null && servers.size() > serverIndex) {
            Server server = servers.get(serverIndex);
            if (server == null) {
                return;
            }
            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();
            GlobalStatus.sResourceType = server.getResType();
        }

        // Called after the GlobalStatus server fields are set, so both managers run with the newly
        // chosen server.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        if (serverListAdapter != null) {
            serverListAdapter.setSelectItem(serverIndex);
            serverListAdapter.notifyDataSetChanged();
        }

        // The tip shows the group and server names only when both are known.
        if (selectedServerGroup != null && !GlobalStatus.sServerName.isEmpty()) {
            String tip = selectedServerGroup.getName();
            String tip2 = GlobalStatus.sServerName;
            updateTips(tip, tip2);
        }
    }

    public void refreshServerList() {
        Tools.log("refreshServerList = " + selectServerGroupIndex);
        List<String> serverData = new ArrayList<>();
        List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        // A null list gives an empty grid with no pages and no dots.
        if (servers != null) {
            for (int j = 0; j < servers.size(); j++) {
                Server server = servers.get(j);
                if (server != null) {
                    serverData.add(server.getName());
                }
            }
        }

        curViewPage = 0;
        initViewPager(serverData);
    }

    public void refreshRecentLoginServerList() {
        List<String> serverData = new ArrayList<>();
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
        loginServerIndexes.clear();
        if (loginList != null) {
            for (int i = 0; i < loginList.size(); i++) {
                // Each entry's ServerID string is parsed and looked up in the current server list.
                int serverId = Integer.parseInt(loginList.get(i).get("ServerID"));
                Server server = OEMServerList.getInstance().getServerById(serverId);
                if (server != null) {
                    serverData.add(loginList.get(i).get("ServerName"));
                    loginServerIndexes.add(i);
                } else {
                    // A server not found is looked up again with the test-server flag flipped, and
                    // then the flag is restored, so entries for test servers stay listed while
                    // they are hidden, and the reverse. For example, entries 0, 1 and 2 where only
                    // 1 is absent from both sets give grid names 0 and 2, with loginServerIndexes
                    // [0, 2].
                    boolean showTest = OEMServerList.getInstance().getShowTestServer();
                    OEMServerList.getInstance().setShowTestServer(!showTest);
                    if (OEMServerList.getInstance().getServerById(serverId) != null) {
                        serverData.add(loginList.get(i).get("ServerName"));
                        loginServerIndexes.add(i);
                    }
                    OEMServerList.getInstance().setShowTestServer(showTest);
                }
            }
        }

        // The grid is rebuilt from names kept in the recent-login entries, not from the server
        // list.
        curViewPage = 0;
        initViewPager(serverData);
    }

    public void selectRecentLoginServer(int index) {
        // index is a position in the full recent-login list, as mapped through loginServerIndexes.
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
        if (loginList != null) {
            GlobalStatus.sServerID = 0;
            GlobalStatus.sResourceType = "";

            // An index past the end keeps the ID 0 and empty resource type set above, and leaves
            // the name unchanged.
            if (index < loginList.size()) {
                try {
                    GlobalStatus.sServerID = Integer.parseInt(loginList.get(index).get("ServerID"));
                    GlobalStatus.sServerName = loginList.get(index).get("ServerName");
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    // An unparsable ID falls back to server ID 1 with an empty name.
                    GlobalStatus.sServerID = 1;
                    GlobalStatus.sServerName = "";
                }

                // The resource type comes from the entry's Res value, not from the server list.
                GlobalStatus.sResourceType = loginList.get(index).get("Res");

                DataManager.getInstance().initResourcePath();
                DownloadManager.getInstance().changeServerID();

                if (loginListAdapter != null) {
                    loginListAdapter.setSelectItem(index);
                    loginListAdapter.notifyDataSetChanged();
                }

                // With an empty name the tip goes back to the generic server prompt; otherwise it
                // shows the chosen server's name.
                if (GlobalStatus.sServerName.isEmpty()) {
                    updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
                } else {
                    String tip2 = GlobalStatus.sServerName;
                    updateTips("", tip2);
                }
            }
        }
    }

    public void clickStartGameBtn() {
        // Starting the game is left entirely to the base class.
        super.startGame();
    }
}
