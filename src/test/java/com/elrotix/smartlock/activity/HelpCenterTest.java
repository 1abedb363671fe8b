/*
 * Checks the help center screen under Robolectric: it opens with the instructions button selected
 * and its panel shown, each tab click swaps which button is selected and which of the two panels
 * is visible, and the back button finishes the activity. Both panels are checked after every
 * click, so a tab that shows its panel without hiding the other one fails.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrotix.smartlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

	@Test
	public void tabsSwitchTheShownTextAndBackCloses() {
		HelpCenter activity = Robolectric.buildActivity(HelpCenter.class).setup().get();
		View oi = activity.findViewById(R.id.OIBtn), faq = activity.findViewById(R.id.FAQBtn);
		View operation = activity.findViewById(R.id.operation), normal = activity.findViewById(R.id.normal);
		// opens on the instructions tab
		assertTrue(oi.isSelected());
		assertFalse(faq.isSelected());
		assertEquals(View.VISIBLE, operation.getVisibility());
		// The FAQ panel must be GONE, not merely INVISIBLE, for this to pass.
		assertEquals(View.GONE, normal.getVisibility());

		faq.performClick();
		assertTrue(faq.isSelected());
		assertFalse(oi.isSelected());
		assertEquals(View.GONE, operation.getVisibility());
		assertEquals(View.VISIBLE, normal.getVisibility());

		oi.performClick();
		assertTrue(oi.isSelected());
		assertFalse(faq.isSelected());
		assertEquals(View.VISIBLE, operation.getVisibility());
		assertEquals(View.GONE, normal.getVisibility());

		// Under Robolectric a finish is not followed by a destroy, so isFinishing is what shows
		// the back button worked.
		activity.findViewById(R.id.backBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
