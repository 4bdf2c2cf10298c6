/*
 * Drives the guided tour from the login screen's button. It checks that the opened
 * ExperienceActivity's pager holds six pages and that only the dot matching the current page shows
 * the focused indicator. On the last page the dot group must be hidden, and tapping the picture
 * must finish the activity.
 */
package com.example.elecarsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperienceActivityTest {
	/**
	 * Five dot views for six pages. With page 2 selected, the loop expects the third dot (index 2)
	 * focused and the other four plain.
	 */
	private static final int[] DOTS = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 };

	@Test
	public void tourShowsSixPagesWithDotsAndLastPictureCloses() {
		LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.tiyan_btn).performClick();
		Activity tour = AppHost.next();
		assertTrue(tour instanceof ExperienceActivity);
		ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager);
		assertEquals(6, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		for (int i = 0; i < DOTS.length; i++) {
			ImageView dot = (ImageView) tour.findViewById(DOTS[i]);
			assertEquals(i == 2 ? R.drawable.page_indicator_focused : R.drawable.page_indicator,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		// Index 5 is the last of the six pages, where the dot group is expected to be gone.
		pager.setCurrentItem(5);
		assertEquals(View.GONE, tour.findViewById(R.id.viewGroup).getVisibility());
		tour.findViewById(R.id.imageView).performClick();
		assertTrue(tour.isFinishing());
	}
}
