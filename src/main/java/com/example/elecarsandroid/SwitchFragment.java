/*
 * Shows six swipeable intro pages with a row of five indicator images; tapping the image on the
 * sixth page asks ExperienceActivity to exit. onCreateView inflates the frame and keeps the
 * inflater and the indicator views. onActivityCreated runs later in the fragment lifecycle and
 * uses that inflater to build the pages and attach the pager adapter and page listener. On each
 * page change the matching indicator is highlighted, and the indicator group is hidden on the last
 * page.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SwitchFragment extends Fragment {

	private LayoutInflater mInflater;
	private RelativeLayout viewGroup = null;
	private ViewPager viewPager = null; 
	private ImageView[] imageViews = null; 
	private ImageView imageView = null;
	private List<View> viewList = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View switchView = inflater.inflate(R.layout.fragment_switch, container, false);
		// Kept so that onActivityCreated can inflate the pages, which is why this method has to
		// run first.
		mInflater = inflater;
		viewGroup = (RelativeLayout) switchView.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) switchView.findViewById(R.id.viewPager);
		// Five indicators cover pages 0 to 4; the sixth page has none because the whole group is
		// hidden there.
		imageViews = new ImageView[5]; 
		imageViews[0] = (ImageView) switchView.findViewById(R.id.iv1);  
		imageViews[1] = (ImageView) switchView.findViewById(R.id.iv2);  
		imageViews[2] = (ImageView) switchView.findViewById(R.id.iv3);  
		imageViews[3] = (ImageView) switchView.findViewById(R.id.iv4);  
		imageViews[4] = (ImageView) switchView.findViewById(R.id.iv5);  
		return switchView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View v1 = mInflater.inflate(R.layout.view_one,null);
		viewList.add(v1);
		
		View v2 = mInflater.inflate(R.layout.view_two,null);
		viewList.add(v2);
		View v3 = mInflater.inflate(R.layout.view_three,null);
		viewList.add(v3);
		View v4 = mInflater.inflate(R.layout.view_four,null);
		viewList.add(v4);
		View v5 = mInflater.inflate(R.layout.view_five,null);
		viewList.add(v5);
		View v6 = mInflater.inflate(R.layout.view_six,null);
		viewList.add(v6);
		imageView = (ImageView)v6.findViewById(R.id.imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ExperienceActivity.instance is null, the tap does nothing.
				if(ExperienceActivity.instance != null)
				{
					ExperienceActivity.instance.ExitActivity();
				}
			}
		});
		
		viewPager.setAdapter(new MyPagerAdapter(viewList));  
        viewPager.setOnPageChangeListener(new SwitchPageChangeListener());   
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	class SwitchPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0) 
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
			
		}

		@Override
		public void onPageSelected(int arg0) 
		{
			// For pages 0 to 4, the image at the selected index gets the focused drawable and the
			// others get the plain one. Example: page 2 focuses imageViews[2] and resets 0, 1, 3
			// and 4. Page 5 skips this update and only hides the group.
			for (int i = 0; i < imageViews.length; i++) 
			{  
				if(arg0 < 5)
				{
					if(arg0 == i)
					{   
						imageViews[arg0].setImageResource(R.drawable.page_indicator_focused);
						imageViews[arg0].setScaleType(ImageView.ScaleType.FIT_CENTER);  
					}
					else 
					{  
						imageViews[i]  
								.setImageResource(R.drawable.page_indicator);  
						imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);  
					}  
				}
				// the last page hides the page indicator
				if(arg0 == 5)
				{
					viewGroup.setVisibility(View.GONE);
				}
				else
				{
					viewGroup.setVisibility(View.VISIBLE);
				}
			}
		}
	}
		
}
