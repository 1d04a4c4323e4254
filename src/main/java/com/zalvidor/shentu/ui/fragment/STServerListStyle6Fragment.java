/*
 * Drives a four-state launcher screen where the player picks an edition (server group), then a
 * server or a recently used server, can read edition notes or the contact sheet, and finally
 * starts the game. onStart first sizes every view against a 1280x720 design through initView, then
 * updateUI shows the edition page and fills the paged grid. Every list is flattened to names and
 * handed to initViewPager, which splits it into fixed-size GridView pages inside a ViewPager. Grid
 * clicks turn the pager page and cell back into an absolute index and dispatch on curPage. The
 * chosen server is written to GlobalStatus, which clickStartGameBtn later reads.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.hzyotoy.base.util.ScreenUtil;
import com.zalvidor.shentu.util.UIUtil;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.UIViewAutoSize;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.CommonGridViewAdapter;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.ui.widget.STPager;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up through the hosting activity rather than the inflated root, so every lookup
 * only works once the fragment's layout is attached, which is why all setup runs from onStart.
 */
public class STServerListStyle6Fragment extends STBaseFragment {

	/**
	 * Held so the looping start-game and dragon-eye animations can be checked with isRunning
	 * before being started again.
	 */
	private AnimationDrawable startGameAnim;
	private AnimationDrawable dragonEyeAnim;
	
	/**
	 * Values of curPage and lastPage; the first three show the paged grid and the right-hand
	 * panel, while the content page hides both and shows the edition info container instead.
	 */
	private final int SERVER_GROUP_LIST_PAGE = 0; // 版本页
	private final int SERVER_LIST_PAGE = 1; // 区服页
	private final int LOGIN_SERVER_LIST_PAGE = 2; // 登录区服页
	private final int SERVER_GROUP_CONTENT_PAGE = 3; // 游戏内容页

	/**
	 * The three image tables are indexed by edition button number minus one, so each must keep
	 * exactly five entries to match Btn1 to Btn5.
	 */
	private final String[] EDITION_IMAGES = { "st_image_200", "st_image_201", "st_image_202", "st_image_203",
			"st_image_204" };
	private final String[] EDITION_BTN_SELECT_IMAGES = { "st_image_101", "st_image_105", "st_image_109",
			"st_image_113", "st_image_117" };
	private final String[] EDITION_BTN_IMAGES = { "st_image_100", "st_image_104", "st_image_108", "st_image_112",
			"st_image_116" };

	private final String TOP_TIP_RIGHT_SELECT_EDITION = "请先选择要玩的版本";
	private final String TOP_TIP_RIGHT_SELECT_SERVER = "请先选择要进入的区服";

	/**
	 * Null until a valid group index is chosen; the edition content buttons read an empty text
	 * while it is null.
	 */
	private ServerGroup selectedServerGroup;
	/**
	 * Index into OEMServerList's server groups that refreshServerList and selectServer use to
	 * fetch the server list of the chosen edition.
	 */
	private int selectServerGroupIndex = 0; // 当前选中的版本

	// 列表adapter
	private CommonGridViewAdapter loginListAdapter;
	/**
	 * loginListAdapter and serverListAdapter are only ever null-checked before use; the grid pages
	 * use the adapters in gvAdapterList.
	 */
	private CommonGridViewAdapter serverGroupListAdapter;
	private CommonGridViewAdapter serverListAdapter;

	private String serverGroupContent = "";
	/**
	 * showPage copies curPage into lastPage before overwriting it, and the two start different so
	 * the first call records -1 as the previous page.
	 */
	private int curPage = -1;// 当前页
	private int lastPage = -2;

	private ViewPager viewPager;

	/**
	 * Column count and page size go together: 3 columns hold 12 cells per page, and
	 * updateGridViewColumn switches to 2 columns with 8 cells.
	 */
	private int gvColumns = 3; // 每一页的展示列数
	private int totalPage = 0;
	private int pageSize = 12;

	/**
	 * Pager page currently on screen, kept by the page-change listener; a cell's absolute index is
	 * curViewPage * pageSize + position, so page 1, cell 4 with 12 per page is item 16.
	 */
	private int curViewPage = 0;
	/// 最近登录页上各项在最近登录列表中的位置(已不存在的区服不显示)
	private final List<Integer> loginServerIndexes = new ArrayList<>();

	// GridView数据
	private List<String> pageData = new ArrayList<>();

	// viewpager所需数据
	private List<View> pageViewList = new ArrayList<>();
	/**
	 * The pager adapter wraps pageViewList itself, so initViewPager refills that same list and
	 * reattaches the adapter instead of building a new one.
	 */
	private STPager pagerAdapter = new STPager(pageViewList);

	// GridView adapter集合
	private List<CommonGridViewAdapter> gvAdapterList = new ArrayList<CommonGridViewAdapter>();
	// 下标集合
	private List<ImageView> ivIndicators = new ArrayList<ImageView>();

	/**
	 * Inflates the layout and, when an activity is present, registers a touch listener that counts
	 * rapid taps anywhere on the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.st_fragment_single_server_list5, container, false);
		Tools.log("create groupstyle 6");
		if (null != getActivity()) {
			((MainActivity) getActivity()).registerSTTouchListener(new STTouchListener() {
				@Override
				public void onTouchEvent(MotionEvent event) {
					// A tap that comes 1500 ms or more after the previous one restarts the count
					// at 1; a touchTime of 0 means no tap has been seen yet, so the first tap goes
					// to the else branch and counts. Taps at 0, 400, 800, 1200 and 1600 ms reach a
					// count of 5.
					long curTime = System.currentTimeMillis();
					if (curTime - touchTime >= 1500 && touchTime != 0) {
						touchCount = 1;
						touchTime = 0;
					} else {
						++touchCount;
						touchTime = curTime;
					}

					// Five quick taps reset the counter and only act on the server list page; the
					// edition, recent-login and content pages ignore them.
					if (touchCount >= 5) {
						touchCount = 0;
						touchTime = 0;
						if (curPage == SERVER_GROUP_LIST_PAGE || curPage == LOGIN_SERVER_LIST_PAGE) {
						} else if (curPage == SERVER_LIST_PAGE) {
							// 区服接口 //设置是否显示测试服
							boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
							// Flips the test-server flag, then rebuilds the server grid so test
							// servers appear or disappear at once.
							OEMServerList.getInstance().setShowTestServer(!showTestServer);
							// 刷新区服接口
							refreshServerList();
						} else if (curPage == SERVER_GROUP_CONTENT_PAGE) {
							// 游戏内容页,右上角按钮
						}
					}
				}
			});
		}
		return rootView;
	}

	/**
	 * initView must run before updateUI: it sizes the views, wires the buttons and finds
	 * viewPager, which updateUI reaches through refreshServerGroupList. Both run on every start,
	 * so listeners and sizes are set again each time.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initView();
		updateUI();
	}
	
	/**
	 * Converts a length from the 720 px-high design to the real screen height; 20 on a 1080
	 * px-high screen gives 20 * 1080 / 720 = 30. Horizontal margins also go through this unless
	 * scaleWidthSize is used.
	 */
	private int scaleSize(int defaultSize)
	{
		return (int) (defaultSize * ScreenUtil.sRealPixelHeight / 720f);
	}
	
	/**
	 * Width-based counterpart on a 1280 px-wide design; 152 on a 1920 px-wide screen gives 228.
	 */
	private int scaleWidthSize( int defaultSize )
	{
		return (int) (defaultSize * ScreenUtil.sRealPixelWidth / 1280f);
	}

	/**
	 * 初始化顶部
	 */
	private void initTopView() {
		// Sizes the top bar and places the edition content buttons, the contact button and the
		// back button using their default images as size references.
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTop"));
		UIUtil.setVisibleSize(rl, 1280, 105);
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.rightMargin = scaleSize(20);
		rl.setLayoutParams(layoutParams);
		
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTopRl"));
		layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.leftMargin = scaleSize(29);
		layoutParams.topMargin = scaleSize(16);
		rl.setLayoutParams(layoutParams);

		// 编辑内容按钮
		for (int i = 1; i <= 5; i++) {
			Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
			UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_100"), btn);
		}

		// 客服中心
		Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_100"), btn);

		// 返回
		Button backBtn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_140"), backBtn);
	}

	/**
	 * 初始化GridView及点容器布局
	 */
	private void initGvView() {
		// Places the grid header, the grid container and the dot row; all three margins and the
		// container width depend on gvColumns, so this runs again from updateGridViewColumn once
		// the real column count is known.
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterTop"));
		LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();		
		if ( gvColumns==3 )
		{
			layoutParams.leftMargin = scaleSize(88);
		}else{
			layoutParams.leftMargin = scaleSize(151);
		}		
		layoutParams.topMargin = scaleSize(24);
		rl.setLayoutParams(layoutParams);

		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterBottom"));
		float width = 908;
		if ( gvColumns==2 )
		{
			width = 784;
		}
		// The dot row gets the same design width as the grid container (908 for three columns, 784
		// for two) so the dots stay centred under the grid.
		UIUtil.setVisibleSize(rl, width, 410);
		layoutParams = (LayoutParams) rl.getLayoutParams();
		if ( gvColumns==3 )
		{
			layoutParams.leftMargin = scaleSize(66);
		}else{
			layoutParams.leftMargin = scaleSize(131);
		}
		layoutParams.topMargin = scaleSize(17);
		rl.setLayoutParams(layoutParams);

		// GridView布置完毕后, 设置点容器
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLIndicators"));
		UIUtil.setVisibleWidth(rl, width);
		layoutParams = (LayoutParams) rl.getLayoutParams();	
		if ( gvColumns==3 )
		{
			layoutParams.leftMargin = scaleSize(66);
		}else{
			layoutParams.leftMargin = scaleSize(131);
		}
		rl.setLayoutParams( layoutParams );
	}

	/**
	 * 初始化中间部分容器
	 */
	private void initCenterView() {
		// 主要容器
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter"));
		// Sizes the centre containers and title, then delegates the grid area to initGvView using
		// the current gvColumns.
		UIUtil.setVisibleSize(rl, 1188, 530);

		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter1"));
		UIUtil.setVisibleSize(rl, 1188, 509);

		TextView tv = (TextView) activity.findViewById(R.id.TvServerGroup);
		UIUtil.setTextSize(tv, 22);

		tv = (TextView) activity.findViewById(R.id.TvServer);
		UIUtil.setTextSize(tv, 22);

		ImageView iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_206"), iv);

		initGvView();
	}

	/**
	 * 初始化右边部分容器
	 */
	private void initRightView() {
		// 主要容器
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLMainRight"));
		// Lays out the right-hand panel that holds the navigation buttons, the dragon-eye
		// animation and the start-game button; the dragon-eye right margin is the only one scaled
		// by width.
		UIUtil.setVisibleSize(rl, 360, 720);

		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLRightTop"));
		LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.rightMargin = scaleSize(30);
		layoutParams.topMargin = scaleSize(118);
		rl.setLayoutParams(layoutParams);

		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLDragonEye"));
		layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.bottomMargin = scaleSize(252);
		layoutParams.rightMargin = scaleWidthSize(152);
		rl.setLayoutParams(layoutParams);

		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLRightCenter"));
		layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.rightMargin = scaleSize(30);
		layoutParams.topMargin = scaleSize(10);
		rl.setLayoutParams(layoutParams);

		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLRightBottom"));
		layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.bottomMargin = scaleSize(60);
		layoutParams.rightMargin = scaleSize(40);
		rl.setLayoutParams(layoutParams);

		// 按钮
		Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_128"), btn);

		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_128"), btn);

		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_128"), btn);

		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_145"), btn);
	}

	/**
	 * 初始化游戏内容容器
	 */
	private void initEditionContentView() {
		// 游戏版本框
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionTop"));
		// Positions the edition info area, which showPage makes visible only on the content page.
		LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.leftMargin = scaleSize(332);
		layoutParams.topMargin = scaleSize(128);
		rl.setLayoutParams(layoutParams);

		// 游戏版本按钮框
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionBottom"));
		layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.topMargin = scaleSize(615);
		rl.setLayoutParams(layoutParams);

		// 游戏版本内容框
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
		UIUtil.setVisibleHeight(rl, 380);
		layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.topMargin = scaleSize(208);
		layoutParams.leftMargin = scaleSize(310);
		layoutParams.rightMargin = scaleSize(110);
		rl.setLayoutParams(layoutParams);

		TextView tv = (TextView) activity.findViewById(R.id.TvContent);
		UIUtil.setTextSize(tv, 22);

		ImageView iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_200"), iv);

		Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_124"), btn);
	}

	/**
	 * 初始化底部容器
	 */
	private void initBottomView() {
		// 主要容器
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
		// Bottom bar with the app and library version labels; those labels are null-checked
		// because the layout may not contain them.
		UIUtil.setVisibleSize(rl, 1280, 105);

		// 版本号
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLVersion"));
		LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.leftMargin = scaleSize(6);
		layoutParams.bottomMargin = scaleSize(26);
		rl.setLayoutParams(layoutParams);
		TextView tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
		if (tv != null) {
			UIUtil.setTextSize(tv, 20);
		}
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
		if (tv != null) {
			UIUtil.setTextSize(tv, 20);
		}
	}

	/**
	 * 初始化客服中心
	 */
	private void initServiceInfoView() {
		// Lays out the contact sheet, which shares the content page with the edition text and is
		// swapped with it by updateServicesCenter.
		RelativeLayout rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));
		LayoutParams layoutParams = (LayoutParams) rl.getLayoutParams();
		layoutParams.topMargin = scaleSize(226);
		layoutParams.bottomMargin = scaleSize(148);
		rl.setLayoutParams(layoutParams);

		// 联系我们1
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs1"));
		rl.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_211"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_211"), rl);

		// 联系我们2
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs2"));
		rl.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_211"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_211"), rl);

		// 联系我们3
		rl = (RelativeLayout) activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs3"));
		rl.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_211"));
		UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_211"), rl);

		// QQ
		TextView tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.leftMargin = scaleSize(250);
		layoutParams.topMargin = scaleSize(10);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);

		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "QQDesc"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.leftMargin = scaleSize(90);
		layoutParams.topMargin = scaleSize(10);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);

		// 微信
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.leftMargin = scaleSize(250);
		layoutParams.topMargin = scaleSize(10);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);

		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "WXDesc"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.leftMargin = scaleSize(50);
		layoutParams.topMargin = scaleSize(10);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);

		// 网址
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.leftMargin = scaleSize(250);
		layoutParams.topMargin = scaleSize(10);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);

		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "WebDesc"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.leftMargin = scaleSize(90);
		layoutParams.topMargin = scaleSize(10);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);

		// 联系电话
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvContactPhone"));
		UIUtil.setTextSize(tv, 24);
		
		// 联系说明
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvContactDesc"));
		layoutParams = (LayoutParams) tv.getLayoutParams();
		layoutParams.topMargin = scaleSize(20);
		tv.setLayoutParams(layoutParams);
		UIUtil.setTextSize(tv, 22);
	}

	/**
	 * Runs the layout passes, wires buttons and the protocol views, then finds viewPager and keeps
	 * curViewPage and the dots in step with swipes.
	 */
	@Override
	public void initView() {
		initTopView();
		initCenterView();
		initRightView();
		initEditionContentView();
		initBottomView();
		initServiceInfoView();

		initButtonEvents();

		// 初始化用户服务协议
		initProtocols();

		viewPager = (ViewPager) activity.findViewById(R.id.VpServerGroupList);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curViewPage = position;
				updateIndicators();
				Tools.log("current page = " + position);
			}
		});
	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param pageData
	 */
	private void initViewPager(List<String> pageData) {
		// Removes the old pages, adapters and adapter binding first, so every rebuild starts empty
		// and no stale grid is left attached.
		viewPager.removeAllViews();
		pageViewList.clear();
		viewPager.setAdapter(null);
		gvAdapterList.clear();

		// Page count is the item count divided by pageSize, rounded up: 25 items at 12 per page
		// give 3 pages of 12, 12 and 1; an empty list gives 0 pages and no dots.
		if (pageData.size() > 0)
			totalPage = (int) Math.ceil(pageData.size() * 1.0 / pageSize);
		else
			totalPage = 0;

		// Each page inflates its own GridView with its own adapter, so selection state is per page
		// and updateGvAdapterStatus has to clear the other pages.
		for (int i = 0; i < totalPage; i++) {
			View subView = LayoutInflater.from(getContext()).inflate(R.layout.st_pager, null);
			GridView gv = (GridView) subView.findViewById(UIUtil.getViewId(getContext(), "GvServerGroup"));

			int lvBgImage = UIUtil.getDrawableId(getContext(), "st_image_148");
			int lvSelectedBgImage = UIUtil.getDrawableId(getContext(), "st_image_149");

			if (gvColumns == 2) {
				lvBgImage = UIUtil.getDrawableId(getContext(), "st_image_148");
				lvSelectedBgImage = UIUtil.getDrawableId(getContext(), "st_image_149");
			}

			final CommonGridViewAdapter gvAdapter = new CommonGridViewAdapter(getContext(), lvBgImage, lvSelectedBgImage,"#F3FFE1","#F3FFE1",24,103);
			gv.setAdapter(gvAdapter);
			gvAdapter.clear();

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks are ignored while the content page is showing; otherwise the cell is
					// marked selected and the absolute index is routed by the current page.
					if (curPage != SERVER_GROUP_CONTENT_PAGE) {
						gvAdapter.notifyDataSetChanged();
						gvAdapter.setSelectItem(position);
						int index = curViewPage * pageSize + position;
						if (curPage == SERVER_GROUP_LIST_PAGE)
						// 点击了版本页
						{
							selectServerGroup(index);
						} else if (curPage == SERVER_LIST_PAGE)
						// 点击了区服页
						{
							selectServer(index);
						} else if (curPage == LOGIN_SERVER_LIST_PAGE)
						// 点击了登录区服页
						{
							// On the recent-login page the grid omits servers that no longer
							// exist, so the grid index is mapped back to its position in the
							// recent-login list.
							selectRecentLoginServer(loginServerIndexes.get(index));
						}

						// Clears the highlight on every other pager page so only one cell across
						// all pages looks selected.
						updateGvAdapterStatus();
					}
				}
			});

			// A transparent selector hides the default press highlight, leaving the adapter's own
			// selected background as the only visual state.
			gv.setSelector(new ColorDrawable(0));
			gv.setNumColumns(gvColumns);

			// Copies the slice from i * pageSize up to the next page's start; the last page stops
			// at the end of the data.
			for (int j = i * pageSize; j < (i + 1) * pageSize; j++) {
				if (j < pageData.size()) {
					gvAdapter.addTitle(pageData.get(j));
				}
			}

			gvAdapterList.add(gvAdapter);
			gvAdapter.notifyDataSetChanged();
			pageViewList.add(subView);
		}
		// Reattaching the adapter after the pages are built makes the pager pick up the new page
		// list, after which the dots are rebuilt for the new totalPage.
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();

		initIndicators();
		updateIndicators();
	}

	/**
	 * 初始化点容器
	 */
	private void initIndicators() {
		// Creates one dot per grid page in the indicator row, replacing any dots from an earlier
		// build.
		ivIndicators.clear();

		LinearLayout rl = (LinearLayout) activity.findViewById(R.id.RLInnerIndicators);

		rl.removeAllViews();

		for (int page = 0; page < totalPage; page++) {
			ImageView iv = new ImageView(getContext());
			iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_209"));
			rl.addView(iv);
			ivIndicators.add(iv);
		}
	}

	/**
	 * 更新点容器中的点图片
	 */
	private void updateIndicators() {
		// Gives the dot at curViewPage the current-page image and every other dot the other image.
		for (int page = 0; page < ivIndicators.size(); page++) {
			ImageView iv = ivIndicators.get(page);
			if (page == curViewPage) {
				iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_209"));
			} else {
				iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_210"));
			}
		}
	}

	/**
	 * 更新gv adapter数据状态
	 */
	private void updateGvAdapterStatus() {
		// The page being viewed is left alone because its adapter has just recorded the click.
		for (int index = 0; index < gvAdapterList.size(); index++) {
			if (curViewPage != index) {
				gvAdapterList.get(index).setSelectItem(-1);
				gvAdapterList.get(index).notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化各个按钮的按下事件
	 */
	private void initButtonEvents() {
		// 开始游戏按钮
		Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
		// Every lookup is null-checked, so a layout without one of these buttons simply skips its
		// listener.
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickStartGameBtn();
				}
			});
		}

		// 版本列表按钮
		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(SERVER_GROUP_LIST_PAGE);
					setStartGameVisible(false);
					updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
					refreshServerGroupList();
				}
			});
		}

		// 登录列表按钮
		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entering the recent-login page from another page clears the chosen server,
					// so the player has to pick a recent server before starting.
					if (curPage != LOGIN_SERVER_LIST_PAGE) {
						// 切换到登录列表时重置选中的区服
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

		// 区服列表
		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page is captured before showPage overwrites curPage, so the server grid
					// is only rebuilt when arriving from another page.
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

		// 游戏内容按钮
		for (int i = 1; i <= 5; i++) {
			final int index = i;
			btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 构建内容
						if (selectedServerGroup != null) {
							// Button 1 shows the group's notice; buttons 2 to 5 show edition
							// content 0 to 3.
							if (index == 1) {
								serverGroupContent = selectedServerGroup.getNotice();
							} else {
								serverGroupContent = selectedServerGroup.getEditionContent(index - 2);
							}
						} else {
							serverGroupContent = "";
						}
						// The text is fetched first because changeEditionBtnStatus renders
						// serverGroupContent. showPage is skipped when already on the content page
						// so lastPage keeps the page to go back to: server list, then Btn1, then
						// Btn2 still leaves lastPage at the server list.
						changeEditionBtnStatus(index);
						if (curPage != SERVER_GROUP_CONTENT_PAGE) {
							showPage(SERVER_GROUP_CONTENT_PAGE);
						}

						setBottomVisible(false);
						updateServicesCenter(false);
						setStartGameVisible(false);

					}
				});
			}
		}

		// 返回按钮
		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示版本列表
					showPage(SERVER_GROUP_LIST_PAGE);
					// Going back always lands on the edition page with a fresh grid, restores the
					// bottom bar and hides the start button.
					refreshServerGroupList();
					updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
					setBottomVisible(true);
					setStartGameVisible(false);
				}
			});
		}

		// 右下角关闭
		btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
		if (btn != null) {
			// Returns to whatever page was showing before the content page and restores the bottom
			// bar, the unselected edition buttons and the edition text area.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 返回上一页
					showPage(lastPage);

					setBottomVisible(true);
					resetEditionBtns();
					updateServicesCenter(false);
				}
			});
		}

		// 客服中心
		btn = (Button) activity.findViewById(UIUtil.getViewId(this.getContext(), "BtnContact"));
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the contact sheet on the content page, entering that page only if not
					// already there so lastPage is kept.
					updateServicesCenter(true);
					// 显示游戏内容页
					if (curPage != SERVER_GROUP_CONTENT_PAGE) {
						showPage(SERVER_GROUP_CONTENT_PAGE);
					}
					// Edition buttons stay usable on the contact sheet only when the previous page
					// was the server list or the content page, that is after an edition was
					// chosen.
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

	/**
	 * 初始化用户服务协议
	 */
	private void initProtocols() {
		// The protocol link opens the agreement dialog, and the checkbox starts checked;
		// clickStartGameBtn refuses to start if it is unchecked.
		TextView tvProtocol = (TextView) activity.findViewById(R.id.TvUserProtocol);
		if (tvProtocol != null) {
			UIUtil.setTextSize(tvProtocol, 24);
			tvProtocol.setText(
					Html.fromHtml("<font color='#F5E3B5'>我已详细阅读并同意</font><font color='#1BDC2B'>游戏用户服务协议</font>"));
			tvProtocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
					userProtocolDialog.setDialogWindowAttr();
					userProtocolDialog.show();
				}
			});
		}

		CheckBox cbProtocol = (CheckBox) activity.findViewById(R.id.CbUserProtocol);
		if (cbProtocol != null) {
			UIUtil.setVisibleSize(cbProtocol, 28, 29);
			cbProtocol.setChecked(true);
		}

		// With no agreement text configured, both the checkbox and the link are hidden, and since
		// the checkbox stays checked the start button is not blocked.
		if(Config.getInstance().getUserProtocol().isEmpty())
		{
			if(tvProtocol != null && cbProtocol != null)
			{
				cbProtocol.setVisibility(View.INVISIBLE);
				tvProtocol.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 更新版本框中的版本信息和导航版本
	 */
	private void updateVersions() {
		// Fills the bottom labels with the app version name and the native library name.
		TextView tvAppVersion = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
		if (tvAppVersion != null) {
			tvAppVersion.setText("App v" + AppInfo.getInstance().getVersionName());
		}

		TextView tvSoVersion = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
		if (tvSoVersion != null) {
			tvSoVersion.setText("Nav v" + SoInfo.getInstance().getName());
		}
	}

	/**
	 * 更新客服中心信息
	 */
	private void updateServiceInfo() {
		// QQ信息
		TextView tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
		// Contact values come from OEMServerList's map under the keys qq, wx and mainurl.
		if (tv != null) {
			tv.setText(OEMServerList.getInstance().getMapInfo("qq"));
		}

		// 微信信息
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
		if (tv != null) {
			tv.setText(OEMServerList.getInstance().getMapInfo("wx"));
		}

		// 官网信息
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
		if (tv != null) {
			tv.setText(OEMServerList.getInstance().getMapInfo("mainurl"));
		}
	}

	/**
	 * 更新每页显示列数
	 */
	private void updateGridViewColumn() {
		// Reads the column count from the style-5 settings; a missing value or a parse failure
		// keeps the current count.
		try {
			String colCount = OEMServerList.getInstance().getGroupStyleData("5", "server_list_column");
			if (colCount != null)
				this.gvColumns = Integer.parseInt(colCount);
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}

		// Only a count of 2 changes pageSize and re-lays out the grid; any other value leaves
		// pageSize at its current value.
		if(gvColumns == 2)
		{
			// 每页显示的个数
			pageSize = 8;
			// 重新设置区服容器和点容器
			initGvView();
		}
	}

	@Override
	public void updateUI() {
		// The column setting is applied before refreshServerGroupList so the editions are split
		// with the final page size. The agreement dialog opens by itself when agreement text
		// exists and the user has not yet accepted it.
		showPage(SERVER_GROUP_LIST_PAGE);
		updateVersions();
		updateServiceInfo();

		// 设置每页显示列数信息
		updateGridViewColumn();
		// 更新所有游戏版本
		refreshServerGroupList();

		// 拉起用户服务协议界面
		if (!Config.getInstance().getUserProtocol().isEmpty()
				&& SharedPreference.getInstance().getAccptUserProtocol(getContext()) == false) {
			// Opening the dialog here does not wait for it; the rest of updateUI continues
			// straight away.
			UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
			userProtocolDialog.setDialogWindowAttr();
			userProtocolDialog.show();
		}

		setStartGameVisible(false);
		updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
	}

	/**
	 * 更新标题
	 * @param tipLeft
	 * @param tipRight
	 */
	private void updateTips(String tipLeft, String tipRight) {
		// Sets the left and right header texts; either may be empty.
		TextView tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvServerGroup"));
		if (tv != null) {
			tv.setText(tipLeft);
		}
		tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvServer"));
		if (tv != null) {
			tv.setText(tipRight);
		}

		// The title image follows curPage, so callers switch page before updating tips; on the
		// content page the image is left unchanged.
		ImageView iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
		if (iv != null) {
			switch (curPage) {
			case SERVER_GROUP_LIST_PAGE:
				iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_206"));
				break;
			case SERVER_LIST_PAGE:
				iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_207"));
				break;
			case LOGIN_SERVER_LIST_PAGE:
				iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_208"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置显示版本页/区服页/登录区服页/游戏内容页
	 * @param page
	 */
	private void showPage(int page) {
		// The page being left is always recorded in lastPage before curPage changes, which is what
		// the close button returns to.
		if (curPage != lastPage)
			lastPage = curPage;

		curPage = page;

		RelativeLayout gvView = (RelativeLayout) activity
				.findViewById(UIUtil.getViewId(this.getContext(), "RLMainCenter"));
		RelativeLayout infoView = (RelativeLayout) activity
				.findViewById(UIUtil.getViewId(this.getContext(), "RLEditionInfo"));
		RelativeLayout rightView = (RelativeLayout) activity
				.findViewById(UIUtil.getViewId(this.getContext(), "RLMainRight"));

		// The three grid pages differ only in whether the edition buttons and the start-game
		// button are shown; the content page swaps the grid and right panel for the info view.
		if (page == SERVER_GROUP_LIST_PAGE) {
			gvView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.INVISIBLE);

			updateEditionBtnsVisible(false);
			setStartGameVisible(false);

		} else if (page == SERVER_LIST_PAGE) {
			gvView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.INVISIBLE);

			updateEditionBtnsVisible(true);
			setStartGameVisible(true);
		} else if (page == LOGIN_SERVER_LIST_PAGE) {
			gvView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.INVISIBLE);

			updateEditionBtnsVisible(false);
			setStartGameVisible(true);
		} else if (page == SERVER_GROUP_CONTENT_PAGE) {
			gvView.setVisibility(View.INVISIBLE);
			rightView.setVisibility(View.INVISIBLE);
			infoView.setVisibility(View.VISIBLE);

			updateEditionBtnsVisible(true);
			setStartGameVisible(false);
		}

		// Navigation buttons are refreshed last because their state depends on the new curPage.
		changeServerGroupAndLoginBtnStatus();
	}

	/**
	 * 在游戏内容页容器中,改变左侧按钮的可见状态
	 * @param visible
	 */
	private void updateEditionBtnsVisible(boolean visible) {
		// Shows or hides the five edition buttons together; a missing button is skipped.
		for (int i = 1; i <= 5; i++) {
			Button btn = (Button) activity.findViewById(UIUtil.getViewId(this.getContext(), "Btn" + i));
			if (btn != null) {
				if (visible)
					btn.setVisibility(View.VISIBLE);
				else
					btn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 显示客服中心
	 * @param visible
	 */
	private void updateServicesCenter(boolean visible) {
		// Swaps the edition text area with the contact sheet on the content page; showing the
		// contact sheet also switches the title and contact button images.
		RelativeLayout gvView = (RelativeLayout) activity
				.findViewById(UIUtil.getViewId(this.getContext(), "RLEditionCenter"));
		RelativeLayout serviceView = (RelativeLayout) activity
				.findViewById(UIUtil.getViewId(this.getContext(), "RLContact"));

		if (visible) {
			serviceView.setVisibility(View.VISIBLE);
			gvView.setVisibility(View.INVISIBLE);

			ImageView iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
			if (iv != null)
				iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_205"));

			Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
			if (btn != null)
				btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_121"));

			// No edition button is active while the contact sheet is shown, so all five return to
			// their normal images.
			resetEditionBtns();
		} else {
			serviceView.setVisibility(View.INVISIBLE);
			gvView.setVisibility(View.VISIBLE);

			Button btn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
			if (btn != null)
				btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_120"));
		}
	}

	/**
	 * 在游戏内容页容器中,恢复左侧按钮的状态
	 */
	private void resetEditionBtns() {
		// Releases all five edition buttons and gives each its unselected image.
		for (int i = 1; i <= 5; i++) {
			Button btn = (Button) activity.findViewById(UIUtil.getViewId(this.getContext(), "Btn" + i));
			if (btn != null) {
				btn.setPressed(false);
				btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
			}
		}
	}

	/**
	 * 在游戏内容页容器中,改变左侧按钮的状态
	 * @param selectedIndex
	 */
	private void changeEditionBtnStatus(int selectedIndex) {
		// Takes a button number from 1 to 5: that button gets its selected image, the others their
		// normal image, and the title and text follow the chosen number.
		for (int i = 1; i <= 5; i++) {
			Button btn = (Button) activity.findViewById(UIUtil.getViewId(this.getContext(), "Btn" + i));
			if (btn != null) {
				if (selectedIndex == i) {
					btn.setPressed(true);
					btn.setBackgroundResource(
							UIUtil.getDrawableId(getContext(), EDITION_BTN_SELECT_IMAGES[selectedIndex - 1]));
				} else {
					btn.setPressed(false);
					btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
				}
			}
		}

		ImageView iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
		if (iv != null) {
			iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_IMAGES[selectedIndex - 1]));
		}

		TextView tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvContent"));
		if (tv != null) {
			// The content is parsed as HTML; a null notice or edition text shows as empty.
			if (serverGroupContent == null)
				tv.setText("");
			else {
				tv.setText(Html.fromHtml(serverGroupContent));
			}
		}
	}

	/**
	 * 更改区服列表和登录列表的按钮状态
	 */
	private void changeServerGroupAndLoginBtnStatus() {
		// The back button is used without a null check, unlike the other three buttons.
		Button serverGroupBtn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
		Button serverBtn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
		Button loginBtn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
		Button backBtn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));

		// The edition page shows the edition and recent-login buttons; the server list page shows
		// the server and recent-login buttons plus back; on the content page all three stay as
		// they were but disabled until the next showPage enables them again.
		switch (curPage) {
		case SERVER_GROUP_LIST_PAGE:
			if (serverGroupBtn != null) {
				serverGroupBtn.setEnabled(true);
				serverGroupBtn.setVisibility(View.VISIBLE);
				serverGroupBtn.setPressed(true);
				serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_128"));
			}
			if (serverBtn != null) {
				serverBtn.setEnabled(true);
				serverBtn.setVisibility(View.INVISIBLE);
				serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_136"));
			}
			if (loginBtn != null) {
				loginBtn.setEnabled(true);
				loginBtn.setVisibility(View.VISIBLE);
				loginBtn.setPressed(false);
				loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_132"));
			}

			backBtn.setVisibility(View.INVISIBLE);

			break;
		case SERVER_LIST_PAGE:
			if (serverGroupBtn != null) {
				serverGroupBtn.setEnabled(true);
				serverGroupBtn.setVisibility(View.INVISIBLE);
				serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_128"));
			}
			if (serverBtn != null) {
				serverBtn.setEnabled(true);
				serverBtn.setVisibility(View.VISIBLE);
				serverBtn.setPressed(true);
				serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_137"));
			}
			if (loginBtn != null) {
				loginBtn.setEnabled(true);
				loginBtn.setVisibility(View.VISIBLE);
				loginBtn.setPressed(false);
				loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_132"));
			}
			backBtn.setVisibility(View.VISIBLE);
			break;
		case LOGIN_SERVER_LIST_PAGE:
			// On the recent-login page the edition and server buttons are only changed if already
			// visible, so whichever of the two the previous page showed stays on screen.
			if (serverGroupBtn != null && serverGroupBtn.getVisibility() == View.VISIBLE) {
				serverGroupBtn.setEnabled(true);
				serverGroupBtn.setVisibility(View.VISIBLE);
				serverGroupBtn.setPressed(false);
				serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_128"));
			}
			if (serverBtn != null && serverBtn.getVisibility() == View.VISIBLE) {
				serverBtn.setEnabled(true);
				serverBtn.setVisibility(View.VISIBLE);
				serverBtn.setPressed(true);
				serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_136"));
			}
			if (loginBtn != null) {
				loginBtn.setEnabled(true);
				loginBtn.setVisibility(View.VISIBLE);
				loginBtn.setPressed(true);
				loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_133"));
			}
			break;
		case SERVER_GROUP_CONTENT_PAGE:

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

	/**
	 * 设置是否显示开始游戏按钮以及转圈动画
	 * @param visible
	 */
	private void setStartGameVisible(boolean visible) {
		// Shows or hides the start button together with the two looping animations behind it.
		Button startGameBtn = (Button) activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
		if (startGameBtn != null) {
			if (visible)
				startGameBtn.setVisibility(View.VISIBLE);
			else
				startGameBtn.setVisibility(View.INVISIBLE);
		}

		ImageView iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvAnimStartGame"));
		if (iv != null) {
			if (visible) {
				iv.setVisibility(View.VISIBLE);
				// The animation drawable is assigned as the background on every visible call and
				// started only if it is not already running; setOneShot(false) makes it loop.
				iv.setBackgroundResource(R.drawable.st_animation_start_game);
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

		iv = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvDragonEyeAnim"));
		if (iv != null) {
			if (visible) {
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(R.drawable.st_animation_dragon_eye);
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

	/**
	 * 是否显示底部
	 * @param visible
	 */
	private void setBottomVisible(boolean visible) {
		RelativeLayout bottomView = (RelativeLayout) activity
				.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
		if (bottomView != null) {
			if (visible)
				bottomView.setVisibility(View.VISIBLE);
			else
				bottomView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 选择版本
	 * @param selectIndex
	 */
	public void selectServerGroup(int selectIndex) {
		// A negative index does nothing. Otherwise the chosen server and game IDs are cleared and
		// the group is looked up; an index past the end leaves selectedServerGroup null.
		if (selectIndex >= 0) {
			// 切换游戏版本时重置区服ID和游戏ID
			GlobalStatus.sServerID = 0;
			GlobalStatus.sGameID = "";
			selectServerGroupIndex = selectIndex;
			selectedServerGroup = null;
			ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();

			if (serverGroups != null && serverGroups.size() > selectServerGroupIndex) {
				ServerGroup sGroup = serverGroups.get(selectServerGroupIndex);
				if (sGroup != null) {
					selectedServerGroup = sGroup;
					// The group's app ID is stored globally as soon as a group is chosen.
					GlobalStatus.sGroupAppID = sGroup.getAppID();
				}
			}
			// The server list page is shown even when no group was found; the header names the
			// group only when one was.
			showPage(SERVER_LIST_PAGE);
			setStartGameVisible(true);

			if (selectedServerGroup != null) {
				String tip = selectedServerGroup.getName();
				updateTips(tip, "请选择要进入的区");
			}
			refreshServerList();
		}
	}

	/**
	 * 刷新版本列表
	 */
	public void refreshServerGroupList() {
		// Builds the grid from group names, skipping null groups, and starts on the first pager
		// page.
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
		curViewPage = 0;
		initViewPager(serverGroupsData);

	}

	/**
	 * 选择区服
	 * @param serverIndex
	 */
	public void selectServer(int serverIndex) {
		// The server is cleared first, so an index past the end of the list leaves server ID 0,
		// which clickStartGameBtn rejects.
		GlobalStatus.sServerID = 0;
		GlobalStatus.sServerName = "";

		List<Server> serverList = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
		if (serverList != null && serverList.size() > serverIndex) {
			Server server = serverList.get(serverIndex);
			if (server == null) {
				return;
			}
			// 根据选择的下标index得到Server对象, 获得服务器ID
			GlobalStatus.sServerID = server.getAreaId();
			GlobalStatus.sServerName = server.getName();
			GlobalStatus.sResourceType = server.getResType();
		}
		// Resource path and download state are updated after every server click, whether or not a
		// server was found.
		DataManager.getInstance().initResourcePath();
		// 切换区服后, 重新从指定路径读取版本文件
		DownloadManager.getInstance().changeServerID();

		if (serverListAdapter != null) {
			serverListAdapter.setSelectItem(serverIndex);
			serverListAdapter.notifyDataSetChanged();

		}

		// The header shows group name and server name only when both are known.
		if (selectedServerGroup != null && GlobalStatus.sServerName.isEmpty() == false) {
			String tip = selectedServerGroup.getName();
			String tip2 = GlobalStatus.sServerName;
			updateTips(tip, tip2);
		}
	}

	/**
	 * 刷新区服列表
	 */
	public void refreshServerList() {
		// Uses the group index from the last selectServerGroup, and returns to the first pager
		// page because the old page may not exist in the new list.
		Tools.log("refreshServerList = " + selectServerGroupIndex);
		List<String> serverData = new ArrayList<>();
		List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
		if (null != servers) {
			for (int j = 0; j < servers.size(); j++) {
				Server server = servers.get(j);
				if (server != null) {
					serverData.add(server.getName());
				}
			}
		}

		// 每次刷新区服列表时, 将当前显示页面重置为0
		curViewPage = 0;
		initViewPager(serverData);
	}

	/**
	 * 刷新登录区服表
	 */
	public void refreshRecentLoginServerList() {
		List<String> serverData = new ArrayList<>();
		// Rebuilds the recent-login grid and loginServerIndexes together, so grid position k is
		// list entry loginServerIndexes.get(k).
		ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
		loginServerIndexes.clear();
		if (loginList != null) {
			for (int i = 0; i < loginList.size(); i++) {
				// A server missing under the current test-server setting is searched again with
				// the setting flipped, and the setting is then restored. If entry 1 of three is
				// not found either way, the grid shows entries 0 and 2 and the mapping is [0, 2].
				int serverId = Integer.parseInt(loginList.get(i).get("ServerID"));
				Server server = OEMServerList.getInstance().getServerById(serverId);
				// 当前测试服开关下找不到该区服时, 临时切换测试服开关再查找一次
				if (server != null) {
					serverData.add(loginList.get(i).get("ServerName"));
					loginServerIndexes.add(i);
				} else {
					boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
					OEMServerList.getInstance().setShowTestServer(!showTestServer);
					if (OEMServerList.getInstance().getServerById(serverId) != null) {
						serverData.add(loginList.get(i).get("ServerName"));
						loginServerIndexes.add(i);
					}
					// 还原原来的测试服开关配置
					OEMServerList.getInstance().setShowTestServer(showTestServer);
				}
			}
		}

		// 每次刷新登录区服列表时, 将当前显示页面重置为0
		curViewPage = 0;
		initViewPager(serverData);
	}

	/**
	 * 选中最近登陆服务器
	 */
	public void selectRecentLoginServer(int index) {
		// index is a position in the recent-login list, already mapped from the grid cell by the
		// click handler.
		ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
		if (loginList != null) {
			// 每次点击区时, 都进行一次重置
			GlobalStatus.sServerID = 0;
			// Server ID and resource type are cleared up front, so an index past the end of the
			// list leaves server ID 0.
			GlobalStatus.sResourceType = "";
			if (index < loginList.size()) {
				// If the stored ID cannot be parsed, server ID is set to 1 and the name to empty.
				try {
					GlobalStatus.sServerID = Integer.parseInt(loginList.get(index).get("ServerID"));
					GlobalStatus.sServerName = loginList.get(index).get("ServerName");
				} catch (Exception e) {
					Tools.printExceptionInfo(e);
					GlobalStatus.sServerID = 1;
					GlobalStatus.sServerName = "";
				}
				// The resource type comes from the entry's Res field and, as in selectServer, the
				// resource path and download state are then updated for the new server.
				GlobalStatus.sResourceType = loginList.get(index).get("Res");
				DataManager.getInstance().initResourcePath();
				// 切换区服后, 重新从指定路径读取版本文件
				DownloadManager.getInstance().changeServerID();

				if (loginListAdapter != null) {
					loginListAdapter.setSelectItem(index);
					loginListAdapter.notifyDataSetChanged();
				}

				// The header shows the server name, or the select-server prompt when the name is
				// empty.
				if (GlobalStatus.sServerName.isEmpty()) {
					updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
				} else {
					String tip = GlobalStatus.sServerName;
					updateTips("", tip);
				}
			}
		}
	}

	/**
	 * 点击开始游戏按钮
	 */
	public void clickStartGameBtn() {
		// Checks run in order: the agreement box must be checked when present, then a server must
		// be chosen (ID not 0).
		CheckBox cbProtocol = (CheckBox) activity.findViewById(R.id.CbUserProtocol);
		if (cbProtocol != null) {
			if (!cbProtocol.isChecked()) {
				// 提示勾选服务协议
				activity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
				return;
			}
		}

		if (GlobalStatus.sServerID == 0) {
			activity.showToast("请先选择一个游戏版本");
			return;
		}

		// 区服不存在时, 获取合服后的区服ID
		Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
		// A chosen ID that OEMServerList no longer knows is handed to getAfterMergeServerID, which
		// handles servers that were merged, instead of starting.
		if (server == null) {
			getAfterMergeServerID();
			return;
		}

		// Only a known server starts the resource download.
		startDownloadResource();
	}
}
