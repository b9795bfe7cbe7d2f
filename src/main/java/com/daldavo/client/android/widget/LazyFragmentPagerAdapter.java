/*
 * Within one ViewPager update batch, the add, attach and detach steps go into a single transaction
 * that finishUpdate commits, so startUpdate, then the item calls, then finishUpdate must come in
 * that order. Pages are tagged by container id and position, which lets a detached page be found
 * again and reattached instead of rebuilt. Only the primary page keeps its menu and user-visible
 * hint on.
 */
package com.daldavo.client.android.widget;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面在显示时才创建的Fragment适配器（配合LazyViewPager）。
 * 子类实现getItem(ViewGroup, int)给出每页的Fragment。
 * 实现了Laziable的Fragment在ViewPager预备左右页时只记下来，成为当前页（setPrimaryItem）时才加入FragmentManager，
 * 这样它的视图和数据加载都推迟到用户真正看到这一页；其它Fragment与FragmentPagerAdapter一样立即加入。
 * 离开缓存范围的页面detach（保留实例和状态），回来时再attach。
 */
public abstract class LazyFragmentPagerAdapter extends PagerAdapter {

	/** 标记接口：实现它的页面Fragment只在显示时才加入 */
	public interface Laziable {
	}

	private final FragmentManager mFragmentManager;
	/**
	 * Shared by every call in one update batch; null between batches.
	 */
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;
	/** 已经取到但还没加入FragmentManager的懒加载页面 */
	private final SparseArray<Fragment> mLazyItems = new SparseArray<Fragment>();

	public LazyFragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/** 返回position页的Fragment */
	protected abstract Fragment getItem(ViewGroup container, int position);

	/**
	 * Includes the container id, so page 2 of a pager with id 100 is "lazy:fragment:100:2", and
	 * pagers with different ids don't collide.
	 */
	private static String makeFragmentName(int viewId, int position) {
		return "lazy:fragment:" + viewId + ":" + position;
	}

	private FragmentTransaction transaction() {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		return mCurTransaction;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String name = makeFragmentName(container.getId(), position);
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			// 以前加入过：重新attach
			transaction().attach(fragment);
		} else {
			// A lazy page that was prepared earlier but never shown is reused as it is; it is not
			// added to the FragmentManager here.
			fragment = mLazyItems.get(position);
			if (fragment == null) {
				fragment = getItem(container, position);
				if (fragment == null) {
					throw new IllegalStateException("getItem returned null for position " + position);
				}
				if (fragment instanceof Laziable) {
					mLazyItems.put(position, fragment);
				} else {
					transaction().add(container.getId(), fragment, name);
				}
			}
		}
		// A fresh or reattached neighbour stays hidden, with no menu and no visible hint, until
		// setPrimaryItem picks it.
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Compared by identity: a page still waiting in mLazyItems was never added, so there is
		// nothing to detach.
		if (mLazyItems.get(position) == fragment) {
			// 还没显示过，直接丢掉占位
			mLazyItems.remove(position);
			return;
		}
		transaction().detach(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// The page is added under the same tag that instantiateItem looks up, so later visits
		// reattach it rather than build a new one.
		if (fragment != null && mLazyItems.get(position) == fragment) {
			// 成为当前页：现在才加入
			mLazyItems.remove(position);
			transaction().add(container.getId(), fragment, makeFragmentName(container.getId(), position));
		}
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Commits at once so the pages' views are in place when the batch ends; allowing state
			// loss keeps it from throwing after the state has been saved.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A lazy page that has not been added yet has no view, so it matches no child until it
		// becomes primary.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
