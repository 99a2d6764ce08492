/*
 * A four-page emoticon picker: a ViewPager of four GridViews, each listing one set of emoticons
 * from ExpressionResource, plus four indicator images that mark the current page. init inflates
 * the layout and collects the indicators, then initViewPager creates the grids and fills only the
 * first one. Each of the other grids gets its adapter the first time its page is selected. Tapping
 * an emoticon builds a SpannableString of its name with the emoticon image drawn over it and hands
 * it to the ExpressionClick listener. Tapping the last cell of a grid asks that listener to delete
 * instead, and with no listener set, taps do nothing.
 */
package com.jh.freesms.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.adapter.ExpressionPageAdapter;
import com.jh.freesms.message.adapter.ExpressionPageGridAdapter;
import com.jh.freesms.message.entity.ExpressionInfo;
import com.jh.freesms.message.entity.ExpressionResource;

import java.util.ArrayList;
import java.util.List;

public class ExpressionView extends RelativeLayout
{
    private Context mContext;

    private LayoutInflater inflater;

    private ViewPager viewPager;

    private List<GridView> gridViews;

    private ImageView pageOneView;

    private ImageView pageTwoView;

    private ImageView pageThreeView;

    private ImageView pageFourView;

    /**
     * Indicator images in page order, so index i belongs to ViewPager page i.
     */
    private List<ImageView> pages;

    /**
     * Page whose indicator was last set as current; it starts at 0, the page shown first.
     */
    private int oldPageNum = 0;

    private ExpressionClick expressionClick;

    public ExpressionView(Context context)
    {
        super(context);
        init(context);
    }

    public ExpressionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ExpressionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * 设置表情点击后的事件
     * @param expressionClick
     */
    public void setExpressionClick(ExpressionClick expressionClick)
    {
        this.expressionClick = expressionClick;
    }

    /**
     * 表情初始化
     * @param context
     */
    private void init(Context context)
    {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // 整个界面
        View view = inflater.inflate(R.layout.message_send_expression, this, true);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Because attachToRoot is true, view is this layout itself, so these params are set on
        // this view.
        view.setLayoutParams(params);

        // 选择列表
        viewPager = (ViewPager) view.findViewById(R.id.mse_viewpager);
        pageOneView = (ImageView) view.findViewById(R.id.mse_page_one);
        pageTwoView = (ImageView) view.findViewById(R.id.mse_page_two);
        pageThreeView = (ImageView) view.findViewById(R.id.mse_page_three);
        pageFourView = (ImageView) view.findViewById(R.id.mse_page_four);

        pages = new ArrayList<ImageView>();
        pages.add(pageOneView);
        pages.add(pageTwoView);
        pages.add(pageThreeView);
        pages.add(pageFourView);

        initViewPager();
    }

    /**
     * 对viewpager进行数据填充
     */
    private void initViewPager() {

        // The order of this list is the page order used by the pager, by the indicators and by
        // initGridView.
        gridViews = new ArrayList<GridView>();
        // 填充每个页卡中的数据
        View one = inflater.inflate(R.layout.message_send_expression_viewpage, null);
        GridView gridViewOne = (GridView) one;
        gridViews.add(gridViewOne);

        View two = inflater.inflate(R.layout.message_send_expression_viewpage, null);
        GridView gridViewTwo = (GridView) two;
        gridViews.add(gridViewTwo);

        View three = inflater.inflate(R.layout.message_send_expression_viewpage, null);
        GridView gridViewThree = (GridView) three;
        gridViews.add(gridViewThree);

        View four = inflater.inflate(R.layout.message_send_expression_viewpage, null);
        GridView gridViewFour = (GridView) four;
        gridViews.add(gridViewFour);

        // Only page 0 is filled now; onPageSelected fills each of the others on its first visit by
        // checking for a missing adapter.
        initGridView(0);

        // 构造适配器，并填充数据
        ExpressionPageAdapter pageAdapter = new ExpressionPageAdapter(gridViews);
        viewPager.setAdapter(pageAdapter);
        // 设置监听器
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }
    
    /**
     * 初始化GridView
     * 表情从gridView中下标0开始，最后一个是删除
     * @param pageNum 页卡的页码
     */
    private void initGridView(int pageNum){
        // Page numbers past the end of the grid list are ignored. A number with no case below,
        // including a negative one, leaves the data null and the grid unchanged.
        if(gridViews != null && pageNum < gridViews.size())
        {
            // 得到数据
            List<ExpressionInfo> expressionInfos = null;
            switch (pageNum) {
                case 0:
                    expressionInfos = 
                            organizeGridData(ExpressionResource.EXPRESSIONONEIMAGE, ExpressionResource.EXPRESSIONONENAME);
                    break;
                case 1:
                    expressionInfos = 
                            organizeGridData(ExpressionResource.EXPRESSIONTWOIMAGE, ExpressionResource.EXPRESSIONTWONAME);
                    break;
                case 2:
                    expressionInfos = 
                            organizeGridData(ExpressionResource.EXPRESSIONTHREEIMAGE, ExpressionResource.EXPRESSIONTHREENAME);
                    break;
                case 3:
                    expressionInfos = 
                            organizeGridData(ExpressionResource.EXPRESSIONFOURIMAGE, ExpressionResource.EXPRESSIONFOURNAME);
                    break;

                default:
                    break;
            }
            // organizeGridData never returns null, so pages 0 to 3 always get an adapter, even
            // when their data is empty; such a page is then not refilled when it is selected
            // later.
            if(expressionInfos != null){
                // 构造适配器，并填充数据
                ExpressionPageGridAdapter adapter = new ExpressionPageGridAdapter(mContext, expressionInfos);
                gridViews.get(pageNum).setAdapter(adapter);
                gridViews.get(pageNum).setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // 将表情添加到编辑框
                        if (position == parent.getCount() - 1)// 等于最后一个，执行删除事件
                        {
                            if (expressionClick != null)
                            {
                                expressionClick.delete();
                            }
                        }
                        else// 所有的表情页
                        {
                            if(expressionClick != null){
                                // 得到当前点击的表情
                                ExpressionInfo info = (ExpressionInfo) parent.getItemAtPosition(position);
                                // 生成Bitmap
                                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), info.getImageResId());
                                ImageSpan imageSpan = new ImageSpan(mContext, bitmap);

                                // 用表情名生成可图文混排的文字
                                SpannableString spannableString = new SpannableString(info.getImageName());
                                spannableString.setSpan(imageSpan, 0, info.getImageName().length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // 将表情插入到编辑框中
                                expressionClick.insert(spannableString);
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * GridView中数据的填充
     * @param expressionResInfos GridView的表情资源IDs
     * @param expressionResNames GridView的表情资源的名字
     * @return
     */
    private List<ExpressionInfo> organizeGridData(int[] expressionResInfos, String[] expressionResNames){
        List<ExpressionInfo> expressionInfos = new ArrayList<ExpressionInfo>();
        
        // Ids and names are paired by index; if either array is null or their lengths differ, the
        // list comes back empty. Example: 20 ids with 20 names give 20 entries, while 20 ids with
        // 19 names give none.
        if(expressionResInfos != null && expressionResNames != null 
                && expressionResInfos.length == expressionResNames.length){
            for(int i = 0; i < expressionResInfos.length; i++){
                ExpressionInfo info = new ExpressionInfo();
                info.setImageResId(expressionResInfos[i]);
                info.setImageName(expressionResNames[i]);
                
                expressionInfos.add(info);
            }
        }
        
        return expressionInfos;
    }

    // 定义页卡滑动监听器
    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * Only page selection matters here; scroll-state and scroll-offset events are ignored.
         */
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // 设置背景图来实现，选中哪个图标，哪个图标就被点亮

            // 设置本次选中页的图标
            pages.get(position).setBackgroundResource(R.drawable.expression_page_unfocused);
            // 恢复上次选中页的图标
            pages.get(oldPageNum).setBackgroundResource(R.drawable.expression_page_focused);
            // 刷新记录
            oldPageNum = position;
            
            // A page that has never had an adapter gets its emoticons on its first selection.
            if(gridViews.get(position).getAdapter() == null){
                initGridView(position);
            }
        }
    };

    // GridView点击事件中表情的功能接口
    public interface ExpressionClick
    {

        // 表情插入时的点击事件
        void insert(SpannableString content);

        // 表情的删除事件
        void delete();
    }

}
