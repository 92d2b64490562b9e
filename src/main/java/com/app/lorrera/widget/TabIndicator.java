/*
 * Horizontal scrolling tab strip that draws one tab per title and a cursor image under the
 * selected tab, optionally driven by a ViewPager. Construction reads XML attributes, inflates the
 * container and cursor, then refreshTabs builds the tab views, styles the selected one and sizes
 * the cursor. Selection comes from tab clicks through setSelectedTab or from the bound ViewPager
 * through onPageSelected; both end in selectTab, which restyles the tabs and posts a centring
 * scroll plus a cursor move. During a swipe onPageScrolled moves the cursor by interpolating
 * between measured tab widths, so tabMargin, tabViews and selectedIndex are shared by all the
 * layout arithmetic and must stay consistent with tabTitles.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

public class TabIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "TabIndicator";
    /**
     * Indexed by the integer value of the tabMode attribute: 0, 1 and 2 map to NONE, FIXED and
     * VARIABLE, and any other value leaves the default FIXED.
     */
    private static final TabMode[] TAB_MODES = {TabMode.NONE, TabMode.FIXED, TabMode.VARIABLE};   //TabMode数组（和属性文件对应）

    private LinearLayout tabContainer;      //包含所有的Tab的横向线性布局
    private ImageView cursorView;           //游标

    private ViewPager viewPager;            //绑定一个ViewPager对象


    private TabMode tabMode = TabMode.FIXED;      //默认的tabMode是固定值
    private List<String> tabTitles = new ArrayList<>();         //标签的名称集合
    /**
     * -1 means no tab is selected; the XML tabs attribute sets it to 0 and setTabTitles resets it
     * to -1, which hides the cursor until a selection is made.
     */
    private int selectedIndex = -1;        //被选中的TabIndex
    private RelativeLayout[] tabViews;      //所有的Tab (包含内部的标签和图标)
    private int tabCount;                   //标签的数量,
    /**
     * Pixels; each tab gets half as its start margin and half as its end margin, so adjacent tabs
     * are a full tabMargin apart and the strip has tabMargin/2 at each end.
     */
    private int tabMargin = 40;             //标签之间的间距 (每个标签左右两侧各占一半)

    /**
     * Pixel size, applied with COMPLEX_UNIT_PX; setTextSize converts an sp value into this unit.
     */
    private float textSize = 42;           //标签的尺寸
    /**
     * Starts equal to textSize's initial 42; changing textSize later does not change it.
     */
    private float selectedTextSize = textSize;   //选中标签的尺寸
    private boolean stretchTabs = false;    //标签是否伸展到合适的位置,当所有标签的宽度加起来没有充满整个屏幕宽度的时候,自动进行标签的间距调整,使其填充满屏幕,当进行标签间距调整之后,后面的标签间距都失效,也就是tabMargin属性无效
    private int textColor = getResources().getColor(R.color.color_333333);       //标签的颜色
    private int selectTextColor = getResources().getColor(R.color.color_666666); //标签选中的时候的颜色
    private boolean showCursor = true;      //是否显示游标,默认是显示游标
    private int cursorFixedWidth = 40;      //游标的宽度,只针对游标是固定模式和其他自定义,在可变模式中,其是根据文字内容自动调整的,无需设置该属性
    private Drawable selectedIcon = ContextCompat.getDrawable(getContext(), R.mipmap.activity_piece_icon);        //标签选中之后展示的小图标

    private int cursorHeight = 4;                                                                                               //游标的高度
    private Drawable cursorDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.activity_piece_icon);     //游标的图像
    private int cursorWidth;                                                //游标的宽度,在可变模式的时候会自动调整,而且,在游标可变的时候,其大小是根据标签的大小而变(无需设置游标宽度),游标的宽度会比标签的宽度宽一个tabPadding(标签左右会有空白)
    private int cursorLeft;                                                 //游标的左边(就是游标的marginLeft),边标移动其实就是改变这个值的改变,具体可以看updateCursorPosition()
    private int tabPadding;                                                 //此属性和游标有关联,在游标显示模式是可变模式的时候,该属性有效,游标的宽度会比标签的宽度宽一个tabPadding

    private Context context;
    private int screenWidth;                //屏幕宽度

    /**
     * Bound to the looper of the constructing thread; selectTab uses it to defer the scroll and
     * cursor move.
     */
    private Handler handler = new Handler();
    private OnTabSelectedListener onTabSelectedListener;
    /**
     * Optional; dispatchTouchEvent disables it while a touch on the strip is in progress.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Code-only constructor: no attributes are read, so the field defaults apply and no margin
     * stretching is scheduled.
     */
    public TabIndicator(Context context) {
        super(context);
        initView();
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initView so the cursor visibility and the tabs built there
        // reflect them.
        readAttributes(context, attrs, 0, 0);
        initView();
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
        initView();
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        context = getContext();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度

        setHorizontalScrollBarEnabled(false);    //不显示HorizontalScrollView自带的滚动条,以免显示混乱

        // Inflated without a parent and then added as the scroll view's single child.
        View view = View.inflate(context, R.layout.viewpager_indicator_layout, null);    //加载TabIndivator的布局和视图

        tabContainer = view.findViewById(R.id.main_tab);    //tab的容器
        cursorView = view.findViewById(R.id.main_cursor);   //按的游标
        cursorView.setVisibility(showCursor ? View.VISIBLE : View.GONE);    //根据是否支持游标显示设置

        addView(view); //添加到HorizontalScrollView

        refreshTabs(); //初始化Tab
    }

    /**
     * 读取属性文件中的数据
     *
     * @param context     上下文
     * @param attrs       属性文件
     * @param defStyle    默认的样式
     * @param defStyleRes 默认的样式Res
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator, defStyle, defStyleRes);//通过读取属性文件获取TypedArray对象
        // Loops only over attributes actually present (getIndex), so absent attributes keep their
        // field defaults rather than the fallback values passed to the getters.
        int n = a.length();
        /**
         * 循环TypedArray 数组
         */
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.TabIndicator_wm_tabs: //标签的内容(CharSequence[])
                    CharSequence[] tabs = a.getTextArray(attr);
                    if (tabs != null && tabs.length > 0) {
                        tabTitles.clear();
                        for (CharSequence tab : tabs) {
                            tabTitles.add(tab.toString());
                        }
                        // A non-empty tab list selects the first tab; an empty or missing one
                        // keeps the previous titles and selection.
                        selectedIndex = 0;
                    }
                    break;
                // Accepted but ignored.
                case R.styleable.TabIndicator_wm_tabIndicatorColor:
                    break;
                case R.styleable.TabIndicator_wm_tabIndicatorDrawable://显示的游标的图像
                    cursorDrawable = a.getDrawable(attr);
                    break;
                case R.styleable.TabIndicator_wm_tabIndicatorHeight:  //显示游标的高度
                    cursorHeight = a.getDimensionPixelSize(attr, 4);
                    break;
                case R.styleable.TabIndicator_wm_tabIndicatorPadding: //游标的尺寸是根据标签的尺寸计算的,其宽度比标签的尺寸多一个tabPadding,此属性在游标是可变尺寸的时候有效,在固定尺寸大小的时候无效
                    tabPadding = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.TabIndicator_wm_tabIndicatorWidth: //固定尺寸的时候游标的宽度
                    cursorFixedWidth = a.getDimensionPixelSize(attr, 40);
                    break;
                case R.styleable.TabIndicator_wm_tabMode: // 游标的显示模式 1. NONE : 固定大小且不随滑动移动的游标, 2. FIXED, 固定大小的游标, 3. VARIABLE, 可变大小的游标
                    // The -1 default and the range check mean an unknown value keeps the current
                    // mode.
                    int modeIndex = a.getInt(attr, -1);
                    if (modeIndex >= 0 && modeIndex < TAB_MODES.length) {
                        tabMode = TAB_MODES[modeIndex];
                    }
                    break;
                case R.styleable.TabIndicator_wm_showIndicator: // 是否显示游标,默认是显示游标
                    showCursor = a.getBoolean(attr, true);
                    break;

                case R.styleable.TabIndicator_wm_strecthTabs: //所有的标签的宽度+间距宽度是否充满屏幕,如果没有充满,自动调整间距充满屏幕
                    stretchTabs = a.getBoolean(attr, false);
                    break;
                case R.styleable.TabIndicator_wm_tabMargin:
                    tabMargin = a.getDimensionPixelSize(attr, 40);//标签之间的间距
                    break;
                case R.styleable.TabIndicator_wm_textSize:
                    textSize = a.getDimensionPixelSize(attr, 15);//标签的尺寸
                    break;
                case R.styleable.TabIndicator_wm_selectTextSize: //点击后的尺寸
                    selectedTextSize = a.getDimensionPixelSize(attr, 15);
                    break;
                case R.styleable.TabIndicator_wm_textColor:   //标签的颜色
                    int color = a.getColor(attr, ContextCompat.getColor(context, R.color.color_666666));
                    textColor = color;
                    break;
                case R.styleable.TabIndicator_wm_selectTextColor: //点击后的颜色
                    selectTextColor = a.getColor(attr, ContextCompat.getColor(context, R.color.color_666666));
                    break;
                case R.styleable.TabIndicator_wm_selectedIcon: //选中之后的icon
                    selectedIcon = a.getDrawable(attr);
                    break;
            }
        }
        a.recycle();//回收
        // Posted rather than called, since adjustTabMargins reads getMeasuredWidth(), which is
        // zero before the view has been measured.
        post(() -> adjustTabMargins());   //布局完成之后调整tab间距，只有当所有标签不足以充满控件宽度的时候才调整标签项间距，这个不会影响标签的尺寸
    }

    /**
     * 刷新所有的标签
     * 1. 构建所有的标签
     * 2. 设置选中的标签
     * 3. 更新游标
     */
    private void refreshTabs() {
        // Order matters: selectTab and updateCursor index tabViews, which buildTabs recreates from
        // tabTitles.
        buildTabs();
        selectTab(selectedIndex);
        updateCursor();
    }

    /**
     * 调整标签的间距
     * (当所有的标签尺寸加起来不能充满整个屏幕的时候,增加间距至充满整个屏幕)
     */
    private void adjustTabMargins() {
        // Example: strip 1080px wide, three tabs measuring 600px in total, tabMargin 40: 600 + 120
        // = 720 < 1080, so tabMargin becomes (1080 - 600) / 3 = 160 and each tab gets 80px on
        // either side.
        if (stretchTabs) {
            int tabChildWidth = 0;
            for (int i = 0; i < tabCount; i++) {
                tabChildWidth += tabViews[i].getMeasuredWidth();//计算所有标签的尺寸
            }
            final int totalWidth = tabChildWidth + tabMargin * tabCount;//所有的标签尺寸加上所有的间距
            final int originTabMargin = tabMargin;
            // Only ever widens the spacing; a strip already wider than the view keeps its margin
            // and scrolls. The tabCount check avoids dividing by zero.
            if (tabCount > 0 && totalWidth < getMeasuredWidth()) {
                tabMargin = (getMeasuredWidth() - tabChildWidth) / tabCount;
            }
            if (originTabMargin != tabMargin) {      //间距被调整过才需要更新
                for (int i = 0; i < tabCount; i++) { //更新所有的间距
                    RelativeLayout wmTabItem = tabViews[i];
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) wmTabItem.getLayoutParams();
                    // The new tabMargin also feeds the later cursor and scroll arithmetic, which
                    // assume the same half margin on each side of every tab.
                    p.setMarginEnd(tabMargin / 2);
                    p.setMarginStart(tabMargin / 2);
                    wmTabItem.setLayoutParams(p);
                }
            }
        }
    }

    /**
     * 动态创建和初始化所有的标签
     */
    private void buildTabs() {
        // Rebuilds from scratch: every old tab view is discarded and a fresh array sized to the
        // current titles is made, so tabCount equals tabViews.length afterwards.
        tabCount = tabTitles.size();
        tabContainer.removeAllViews(); //首先移除掉所有的子View
        tabViews = new RelativeLayout[tabCount];   //重新初始化tabViews
        for (int i = 0; i < tabCount; i++) {
            // Inflated with the container as parent but not attached, so getLayoutParams returns
            // LinearLayout.LayoutParams that can be edited before addView.
            RelativeLayout tabViewItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.viewpager_indicator_tab, tabContainer, false);  //创建一个新的标签控件
            tabViewItem.setTag(i);      //打上标签的位置的标记,用来指定是那个标签
            tabViewItem.setOnClickListener(this); //设置标签的监听
            LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabViewItem.getLayoutParams();  //获取其LayoutParams属性
            tabParams.setMarginEnd(tabMargin / 2);   //设置左右两侧的margin
            tabParams.setMarginStart(tabMargin / 2);
            tabContainer.addView(tabViewItem);        //添加到容器中
            TextView title = tabViewItem.findViewById(R.id.tv_tab);   //初始化其标签内容
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);    // 真实像素大小
            title.setTextColor(textColor);
            title.setText(tabTitles.get(i));
            tabViews[i] = tabViewItem;     //添加到标签数组中
        }
        // Guarded because selectedIndex may be -1 or left over from a longer title list.
        if (selectedIndex >= 0 && selectedIndex < tabTitles.size()) { //设置其样式
            setTabStyle(selectedIndex);
        }
    }

    /**
     * 更新游标的信息,包括游标的位置!
     */
    private void updateCursor() {
        // Widths come from the paint and the title strings, not from layout, so they are valid
        // before the first layout pass; only tabWidths[0] is used below.
        int[] tabWidths = new int[Math.max(tabCount, 1)]; // an empty strip measures as one empty tab
        for (int i = 0; i < tabCount; i++) {  //计算每个标签文字的宽度
            TextView title = (TextView) tabViews[i].getChildAt(0);
            tabWidths[i] = (int) title.getPaint().measureText(tabTitles.get(i));
        }

        if (showCursor) {
            // Hidden while nothing is selected (selectedIndex -1).
            cursorView.setVisibility(selectedIndex >= 0 ? VISIBLE : GONE);//设置游标是否可见
            LinearLayout.LayoutParams cursorParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams(); //获取游标的LayoutParams属性
            // TabMode如果是固定尺寸的,游标的宽度为配置的值,
            // TabMode如果是可变尺寸的,后在updateCursorPosition重进给进行调整(其宽度比标签的宽度多一个tabPadding),此处不设置(设置也没有作用)
            // TabMode如果是NONE,游标宽度和固定尺寸一样
            if (tabMode == TabMode.FIXED || tabMode == TabMode.NONE) {
                cursorWidth = cursorFixedWidth;   //固定尺寸的时候游标的宽度
                //固定尺寸的时候游标的左边边距(left),其初始位置的值,后在updateCursorPosition中对其进行调整(等于=第一个标签marginleft + (标签的宽度 - 游标的宽度)/2),
                cursorLeft = (tabMargin + tabWidths[0] - cursorFixedWidth) / 2;
            } else if (tabMode == TabMode.VARIABLE) {//如果是可变尺寸的模式,
                cursorWidth = tabWidths[0] + tabPadding;  // 可变尺寸的模式中游标的宽度,它的宽度比标签的宽度大一个tabPadding
                cursorLeft = tabMargin / 2;   //可变尺寸的模式中游标的左边边距,没什么作用,在updateCursorPosition中会被体别
            }
            // Only the initial geometry; later positions come from updateCursorPosition.
            cursorParams.width = cursorWidth;
            cursorParams.leftMargin = cursorLeft;
            cursorParams.height = cursorHeight;
            cursorView.setLayoutParams(cursorParams);
            cursorView.setImageDrawable(cursorDrawable);
        } else {
            cursorView.setVisibility(GONE);
        }
    }

    /**
     * 更新游标的位置,在滑动ViewPager和点击Tab的时候都会调用此方法
     *
     * @param position       当前(左侧)标签的位置
     * @param positionOffset 向下一个标签滑动的比例,取值在0-1之间
     */
    private void updateCursorPosition(int position, float positionOffset) {
        if (!showCursor) {
            return;
        }
        LinearLayout.LayoutParams cursorParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();//获取游标的LayoutParams属性
        // tabLeft becomes the left edge of tab position: half a margin, then each earlier tab's
        // measured width plus a full margin. Example with tabMargin 40 and widths 100 and 120: tab
        // 1 starts at 20 + 140 = 160.
        int tabLeft = tabMargin / 2;
        for (int i = 0; i < position; i++) {   //获取第一个Tab到当前Item的总的长度(width + tabMargin)
            tabLeft += tabViews[i].getMeasuredWidth() + tabMargin;
        }
        //如果是可变尺寸的模式, 游标的宽度=当前标签的宽度+ tabPadding, 游标的位置为上面计算出来的坐标位置-1/2*tabPadding
        //游标的宽度变化,宽度=变化的百分比*两个标签宽度的差值,所以,上面调用该方法的时候,第一个参数,一定要是比例,不能是Tab的宽度(标签宽度之差)
        if (tabMode == TabMode.VARIABLE) {
            // Uses the measured tab view width, so the cursor spans the tab plus tabPadding and is
            // centred by shifting left by tabPadding/2.
            cursorWidth = tabViews[position].getMeasuredWidth() + tabPadding;
            cursorLeft = tabLeft - tabPadding / 2;
            // The last tab has no right neighbour to interpolate toward, so the offset is ignored.
            if (position >= tabCount - 1) {
                // 已经是倒数第一页
                cursorParams.width = cursorWidth;
                cursorParams.leftMargin = cursorLeft;
            } else {
                // Width moves linearly toward the next tab's width + tabPadding and the left edge
                // by the fraction of this tab's width plus one margin; adding 0.5 before the cast
                // rounds a positive product to the nearest pixel. Example: tabMargin 40,
                // tabPadding 10, widths 100 and 120, offset 0.5: width 110 + 10 = 120, left 15 +
                // 70 = 85.
                int offset = (int) (positionOffset * (tabViews[position + 1].getMeasuredWidth() + tabPadding - cursorWidth) + 0.5);

                cursorParams.width = cursorWidth + offset;
                offset = (int) (positionOffset * (tabViews[position].getMeasuredWidth() + tabMargin) + 0.5);
                cursorParams.leftMargin = cursorLeft + offset;
            }
        } else if (tabMode == TabMode.FIXED) { //如果是固定尺寸的模式,游标的宽度是固定的,游标的左边边距(left),其值等于上面计算出的值+(当前标签的宽度 - 游标的宽度)/2,
            cursorWidth = cursorFixedWidth;
            // Centres the fixed-width cursor under the tab; during a swipe it slides by the same
            // tab-plus-margin distance without resizing.
            cursorLeft = tabLeft + (tabViews[position].getMeasuredWidth() - cursorFixedWidth) / 2;
            if (position >= tabCount - 1) {
                // 已经是倒数第一页
                cursorParams.width = cursorWidth;
                cursorParams.leftMargin = cursorLeft;
            } else {
                //左侧标签右侧的margin 加上左侧标签的宽度
                int offset = (int) (positionOffset * (tabViews[position].getMeasuredWidth() + tabMargin) + 0.5);
                cursorParams.width = cursorWidth;
                cursorParams.leftMargin = cursorLeft + offset;
            }
        } else if (tabMode == TabMode.NONE && positionOffset <= 0) {//NONE模式只在没有滑动偏移时更新,游标的宽度是固定的,游标的左边边距(left),其值等于上面计算出的值+(当前标签的宽度 - 游标的宽度)/2
            // Reached only when positionOffset <= 0, so in NONE mode the cursor jumps on selection
            // instead of following a swipe.
            cursorWidth = cursorFixedWidth;
            cursorLeft = tabLeft + (tabViews[position].getMeasuredWidth() - cursorFixedWidth) / 2;
            cursorParams.width = cursorWidth;
            cursorParams.leftMargin = cursorLeft;
        }
        cursorView.setLayoutParams(cursorParams);
    }

    /**
     * 选择对应位置的标签
     *
     * @param position 需要选中的标签位置
     */
    private void selectTab(int position) {
        // Out-of-range positions, including -1 when nothing is selected, are ignored entirely.
        if (position >= 0 && position < tabTitles.size()) {
            selectedIndex = position;
            setTabStyle(selectedIndex);
            // setTabAnimation and updateCursorPosition read getMeasuredWidth(); posting runs them
            // after this call returns, with the cursor placed at the tab with no swipe offset.
            handler.post(() -> {
                setTabAnimation(position);
                updateCursorPosition(position, 0);
            });
        }
    }

    /**
     * 设置标签的样式
     *
     * @param position 需要设置的标签的position
     */
    private void setTabStyle(int position) {
        // Resets every tab first, so at most one tab carries the selected style afterwards.
        for (int i = 0; i < tabCount; i++) {//首先,会将原来选中的标签的样式重置为默认值
            TextView title = (TextView) tabViews[i].getChildAt(0);
            title.setTextColor(textColor);
            // 真实像素大小
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            title.setTypeface(Typeface.DEFAULT);
            //清掉添加的Drawable
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Reassigning the same params requests a new layout after the size and typeface
            // change.
            title.setLayoutParams((RelativeLayout.LayoutParams) title.getLayoutParams());
        }

        //target tab style
        if (tabViews.length > position && position >= 0) {
            RelativeLayout childLayout = tabViews[position];
            if (childLayout.getChildCount() > 0) {//设置点击后的标签的样式
                TextView title = (TextView) childLayout.getChildAt(0);
                title.setTextColor(selectTextColor);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                // selectedIcon is placed below the text as its bottom compound drawable.
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, selectedIcon);
                title.setLayoutParams((RelativeLayout.LayoutParams) title.getLayoutParams());
            }
        }
        cursorView.setVisibility(showCursor ? VISIBLE : GONE);
    }

    /**
     * 滚动使选中的标签尽量居中显示
     */
    private void setTabAnimation(int position) {
        // Sums full slots (width + margin) before the tab, adds half of this tab's slot to reach
        // its centre, and scrolls so that centre sits mid-view, clamped at 0. Example: tabMargin
        // 40, widths 100 and 120, view 200px wide, position 1: 140 + 80 = 220, scroll to 220 - 100
        // = 120.
        int initialScrollX = 0;
        for (int i = 0; i < position; i++) {
            initialScrollX += tabViews[i].getMeasuredWidth() + tabMargin;
        }
        initialScrollX += (tabViews[position].getMeasuredWidth() + tabMargin) / 2;
        smoothScrollTo(initialScrollX - getWidth() / 2 <= 0 ? 0 : initialScrollX - getWidth() / 2, 0);
    }

    /******************************  ViewPager滚动事件     ***************************/

    /**
     * ViewPager滚动事件
     *
     * @param position             左侧页面的位置
     * @param positionOffset       向下一页滑动的比例
     * @param positionOffsetPixels 向下一页滑动的像素
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly while dragging; the offset fraction drives the interpolation in
        // updateCursorPosition.
        updateCursorPosition(position, positionOffset);
    }

    /**
     * Tab点击事件
     *
     * @param v 被点击的标签
     */
    @Override
    public void onClick(View v) {
        // The tag is the index set in buildTabs.
        Integer newPosition = (Integer) v.getTag();
        setSelectedTab(newPosition);
    }


    /**
     * ViewPager选择事件
     *
     * @param position 选择的Item
     */
    @Override
    public void onPageSelected(int position) {
        // Also the path for setSelectedTab when a pager is bound: setCurrentItem makes the
        // ViewPager report the new page here.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /******************************   开放的一些方法      ***************************/
    /**
     * 设置标签
     *
     * @param l 标签的List集合,一定不能为null,长度要大于0
     */
    public void setTabTitles(List<String> l) {
        // Null or empty lists throw IllegalArgumentException and leave the current tabs unchanged.
        if (l != null && l.size() >= 1) {//判断传入的List对象是否有数据
            tabTitles.clear();    //清空所有的Tab
            tabTitles.addAll(l);
        } else {
            throw new IllegalArgumentException("tabTexts不能为空且长度需要大于0");
        }
        // New titles start with no selection and a hidden cursor until setSelectedTab or the
        // ViewPager selects one.
        selectedIndex = -1;
        refreshTabs();
    }


    /**
     * 和ViewPager进行绑定
     *
     * @param vp 需要绑定的ViewPager
     */
    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        // Syncs the pager path to selectedIndex before listening; selectTab ignores -1.
        onPageSelected(selectedIndex);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * 选中对应位置的标签
     *
     * @param position 标签Position
     */
    public void setSelectedTab(int position) {
        // Reselecting the current tab or passing an out-of-range index does nothing, including no
        // listener callback.
        if (position != selectedIndex && position >= 0 && position < tabTitles.size()) {//判断选中的标签是否在范围内
            // With a bound pager showing another page, selection is delegated: the pager's
            // onPageSelected callback restyles the tab.
            if (viewPager != null && viewPager.getCurrentItem() != position) { //如果有ViewPager对象且页面需要切换
                viewPager.setCurrentItem(position);//设置当前的Item,这个操作会触发ViewPager的滚动,进而触发TabIndicator的滚动
            } else {
                selectTab(position);//选择对应的标签
                // Repeats the cursor update that selectTab posts, for the case where no ViewPager
                // drives onPageScrolled.
                post(() -> updateCursorPosition(position, 0));//更新游标,因为可能ViewPager没有设置,所以我们需要手动设置一次
            }
            if (onTabSelectedListener != null) {
                // Fires in both branches.
                onTabSelectedListener.onTabSelected(position);//选择地方进行回调
            }
        }
    }

    /**
     * Stored only; it takes effect the next time tabs are built or restyled.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Stored only; applied on the next setTabStyle call.
     */
    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    public int getCurrTabPosition() {
        return selectedIndex;
    }

    /**
     * Converts sp to pixels; like the colour setters it applies only on the next build or restyle,
     * and selectedTextSize is left unchanged.
     */
    public void setTextSize(int size) {
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                size, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the strip's own list object, not a copy.
     */
    public List<String> getTabTitles() {
        return tabTitles;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    /**
     * The refresh layout around this strip; it is held off while the strip is touched, so
     * sideways drags do not refresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Re-decided on each event: refreshing is off from down through moves and back on after up
        // or cancel.
        if (swipeRefreshLayout != null) {
            int action = ev.getActionMasked();
            swipeRefreshLayout.setEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Constant order must match TAB_MODES and the attribute's integer values.
     */
    private enum TabMode {
        NONE(0),//NONE是指游标大小固定且不随滑动移动的TabMode
        FIXED(1),//FIXED是指默认显示,而且大小规格固定的TabMode
        VARIABLE(2);//VARIABLE和FIXED正好相反,是指可变尺寸的TabMode

        final int value;

        TabMode(int value) {
            this.value = value;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
