/*
 * Builds a tabbed pager of video pages: each title in titles picks one of six VideoFragment
 * instances made up front, and TabAdapter serves that list to the ViewPager the tab strip is bound
 * to. upDateType replaces the titles from MyAppData's videoTypePages, rebuilds the list and makes
 * the adapter rebuild every page. MyPageChangeListener records the selected position for
 * scrollToToop. onCreateView must run before upDateType, toDiy or scrollToToop, which use the
 * pager, adapter and list it sets up.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.tools.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RankingVideoFragmentList extends VideoFragment {
	//导航条的标题 默认值
	private String[] titles = {"热门","电影","秀豆区","其他","图片"};
	
	// 热门 类fragment
	private VideoFragment hot;
	// 动漫
	private VideoFragment comicf;
	// 音乐
	private VideoFragment music; 
	private VideoFragment otherf;
	//电影
	private VideoFragment moive;
	//图片
	private VideoFragment picture;
	/**
	 * Pages in tab order, rebuilt by updateData; with the default titles it holds hot, moive,
	 * music, otherf and picture at positions 0 to 4.
	 */
	private List<VideoFragment> fragments;
	
	private ViewPager pager;
	private int currentPage;
	PagerSlidingTabStrip tab;
	ImageView pic;
	TabAdapter tabAdapter;
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ac_image_list, container, false);
		// initFragment must run before initView, because TabAdapter reads fragments, which stays
		// null until initFragment creates it.
		initFragment();
		initView(view);
		return view;
	}

	private void initFragment() {
		// The numbers are the type passed to VideoFragment.newInstance; each page keeps its
		// instance across updateData rebuilds.
		hot = VideoFragment.newInstance(18);
		comicf =VideoFragment.newInstance(2);
		music = VideoFragment.newInstance(19);
		otherf = VideoFragment.newInstance(5);
		moive = VideoFragment.newInstance(4);
		picture = VideoFragment.newInstance(17);
		
		fragments = new ArrayList<VideoFragment>();
		updateData();
	}
	
	private void updateData() {
		// Each title is checked against every known string, so a duplicate title adds the same
		// instance twice and an unknown title adds nothing.
		fragments.clear();
		for (int i = 0; i < titles.length; i++) {
			if (titles[i].equals("热门")) {
				fragments.add(hot);
			}
			if (titles[i].equals("动漫")) {
				fragments.add(comicf);
			}
			if (titles[i].equals("电影")) {
				fragments.add(moive);
			}
			if (titles[i].equals("秀豆区")) {
				fragments.add(music);
			}
			if (titles[i].equals("其他")) {
				fragments.add(otherf);
			}
			if (titles[i].equals("图片")) {
				fragments.add(picture);
			}	
		}
	}
	
	private void initView(View view){
		pic = (ImageView) view.findViewById(R.id.pic);
			
		tab = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tab.setScrollOffset(0);
		tab.setShouldExpand(true);//自身 充满
		tab.setIndicatorHeight(4);//标的指示线高度，px
		tab.setIndicatorColor(getResources().getColor(R.color.my_light_red));//标的指示线颜色
		tab.setTextColor(getResources().getColor(R.color.black));
		tab.setSelectedTextColor(getResources().getColor(R.color.my_light_red));// 选中的颜色
		pager = (ViewPager) view.findViewById(R.id.pager_rank);
		// 视频列表的分页适配器
		tabAdapter = new TabAdapter(getChildFragmentManager());

		// 设置适配器
		pager.setAdapter(tabAdapter);
		// 将tab中的page 联系起来
		tab.setViewPager(pager);
		// This listener keeps currentPage, the value scrollToToop reads.
		tab.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * 更新类别
	 */
	public void upDateType() {
		// Needs onCreateView to have run, since tabAdapter is set in initView. Copies
		// videoTypePages element by element, so later changes to that array reach titles only on
		// the next call.
		titles = new String[MyAppData.getInst().videoTypePages.length];
		for (int i = 0; i < MyAppData.getInst().videoTypePages.length; i++) {
			titles[i] = MyAppData.getInst().videoTypePages[i];
		}
		// 更新fragment 与type同步
		updateData();
		// 更新界面
		tabAdapter.notifyDataSetChanged();
	}
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// A position in fragments; it is 0 until a page is selected.
			currentPage = arg0;
		}

	}

	public void toDiy(){
		// With the default titles, position 4 is the picture page made with type 17.
		pager.setCurrentItem(4);
	}
	// 滚到顶
	public void scrollToToop() {
		// The page shown, in the order updateData put the pages; a currentPage outside 0 to 5 does nothing.
		switch (currentPage) {
		case 0:
			((VideoFragmentGrid) fragments.get(0)).scrollToTop();
			break;
		case 1:
			((VideoFragmentGrid) fragments.get(1)).scrollToTop();
			break;
		case 2:
			((VideoFragmentGrid) fragments.get(2)).scrollToTop();
			break;
		case 3:
			((VideoFragmentGrid) fragments.get(3)).scrollToTop();
			break;	
		case 4:
			((VideoFragmentGrid) fragments.get(4)).scrollToTop();
			break;	
		case 5:
			((VideoFragmentGrid) fragments.get(5)).scrollToTop();
			break;	
		
		default:
			break;
		}
	}
	class TabAdapter extends FragmentStatePagerAdapter {
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the kept instance from fragments rather than a new one.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// upDateType may change the order: the pages shown are made again from fragments.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A null or empty title gives no tab label; the index assumes titles has at least as
			// many entries as fragments.
			return titles[position] !=null && !titles[position].equals("") ?
					titles[position] : null ;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
				
	}
}
