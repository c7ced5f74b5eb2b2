/*
 * Base for fragments that load content when they become visible: each setUserVisibleHint call
 * records the visibility and calls lazyLoad whenever it is true.
 */
package com.jaltetix.wifi;

/**
 * 懒加载 Fragment：可见性随 setUserVisibleHint 变化，每次变为可见时调用 lazyLoad，
 * 由子类决定视图准备好后是否真正加载。
 */
public abstract class QXLazyFragment extends BaseFragment {

    /**
     * 当前是否对用户可见
     */
    protected boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the value back from the base Fragment instead of using the argument, so the field
        // matches what Fragment stored.
        isVisible = getUserVisibleHint();
        if (isVisible) {
            lazyLoad();
        }
    }

    /**
     * Called on every true hint, including repeated ones and ones that arrive before onCreateView,
     * so implementations must check that their views exist.
     */
    protected abstract void lazyLoad();
}
