/*
 * Taps each of the four main tabs, from the fourth down to the first. After each tap it checks
 * that the tab is selected and that the one visible child of the content container is the view of
 * a fragment of that tab's page class.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.daldavo.client.android.fragment.Tabbar1Fragment;
import com.daldavo.client.android.fragment.Tabbar2Fragment;
import com.daldavo.client.android.fragment.Tabbar3Fragment;
import com.daldavo.client.android.fragment.Tabbar4Fragment;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

	@Test
	public void eachTabShowsItsPage() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		int[] tabs = { R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4 };
		Class<?>[] pages = { Tabbar1Fragment.class, Tabbar2Fragment.class, Tabbar3Fragment.class,
				Tabbar4Fragment.class };
		// Index i pairs tabs[i] with pages[i], so the two arrays must keep the same length and
		// order.
		for (int i = tabs.length - 1; i >= 0; i--) {
			tap(main, tabs[i]);
			assertTrue(main.findViewById(tabs[i]).isSelected());
			View shown = visibleChild((ViewGroup) main.findViewById(R.id.main_content));
			Class<?> page = pages[i];
			// A page counts only if a fragment of that class owns the exact view that is visible,
			// so a fragment that is added but hidden fails.
			assertTrue(page.getSimpleName(), main.getSupportFragmentManager().getFragments()
					.stream().anyMatch(f -> page.isInstance(f) && f.getView() == shown));
		}
	}

	/**
	 * Returns the first VISIBLE child, or null when no child is visible.
	 */
	private static View visibleChild(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
				return group.getChildAt(i);
			}
		}
		return null;
	}
}
