/*
 * Base adapter that animates expanding and collapsing a group by temporarily standing in one
 * placeholder view for the group's children. While a group's state is animating, the list sees
 * childOffset + 1 children. The slots before childOffset get zero height, and the last slot is a
 * GroupContainerView that measures and draws the real children from childOffset on and runs an
 * ExpandAnimation over their total height. ExpandListener and CollapseListener clear the animating
 * flag when the animation ends. Subclasses supply the real children through getRealChildrenCount
 * and getRealChildView.
 */
package com.ixrivia.libredrive.utils;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Adapter for animated expandable list views.
 */
public abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Holds one GroupState per group position, created lazily by getGroupState.
     */
    private SparseArray groupStates = new SparseArray();

    /**
     * Reset collapsed height.
     *
     * @param groupPos the desired group position
     */
    public final void resetCollapsedHeight(int groupPos) {
        GroupState state = getGroupState(groupPos);
        // -1 marks the collapsed height as unknown, so the next collapse measures it again.
        state.collapsedHeight = -1;
    }

    GroupState getGroupState(int groupPos) {
        GroupState state = (GroupState) groupStates.get(groupPos);
        if (state == null) {
            state = new GroupState();
            groupStates.put(groupPos, state);
        }
        return state;
    }

    @Override
    public final int getChildType(int groupPos, int childPos) {
        GroupState state = getGroupState(groupPos);
        // Two view types keep recycled placeholders apart from real child views: 0 is the
        // animating placeholder and 1 is a real child.
        return state.animating ? 0 : 1;
    }

    @Override
    public final int getChildTypeCount() {
        return 2;
    }

    /**
     * Get the count of children.
     *
     * @param groupPos the desired group position
     * @return children as int
     */
    public abstract int getRealChildrenCount(int groupPos);

    /**
     * Child get view animated.
     *
     * @param groupPos the desired group position
     * @param childPos the desired child position
     * @param view     the related view
     * @param parent   invoking parent object
     * @return desired childview as view
     */
    public abstract View getRealChildView(int groupPos, int childPos, View view, ViewGroup parent);

    @Override
    public final View getChildView(final int groupPos, int childPos, boolean isLastChild, View view, ViewGroup parent) {
        GroupState state = getGroupState(groupPos);
        if (state.animating) {
            if (!(view instanceof GroupContainerView)) {
                view = new GroupContainerView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            }

            // Only the slot at childOffset, the last one reported while animating, becomes the
            // placeholder.
            if (childPos >= state.childOffset) {
                ExpandableListView elv = (ExpandableListView)parent;
                GroupContainerView container = (GroupContainerView)view;
                container.clearChildren();
                container.setDivider(elv.getDivider(), parent.getMeasuredWidth(), elv.getDividerHeight());
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int height = 0;
                // Measuring stops once the children fill the list's visible height.
                int remainingSpace = parent.getHeight();
                int children = this.getRealChildrenCount(groupPos);

                for(int i = state.childOffset; i < children; ++i) {
                    View childView = this.getRealChildView(groupPos, i, null, parent);
                    AbsListView.LayoutParams childParams = (AbsListView.LayoutParams)childView.getLayoutParams();
                    if (childParams == null) {
                        // Children without layout params get MATCH_PARENT width and WRAP_CONTENT
                        // height, so the measure below can read a height from them.
                        childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 0);
                        childView.setLayoutParams(childParams);
                    }

                    int childHeight = childParams.height;
                    // A fixed positive height is measured exactly. WRAP_CONTENT and MATCH_PARENT
                    // are negative constants, so those children are measured unconstrained.
                    childView.measure(widthSpec, childHeight > 0
                            ? View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
                            : heightSpec);
                    height += childView.getMeasuredHeight();
                    if (height >= remainingSpace) {
                        container.addChild(childView);
                        // The unmeasured rest is estimated from the average height so far. For
                        // example, with 10 children and 400 reached after i = 3, height grows by
                        // 400 / 4 * 6 = 600 to 1000.
                        height += height / (i + 1) * (children - i - 1);
                        break;
                    }

                    container.addChild(childView);
                }

                Object tag = container.getTag();
                int animationState;
                // The tag records which animation the container last started (1 expand, 2
                // collapse, 0 none), so a repeated getChildView call does not restart a running
                // one. The listeners reset it to 0.
                if (tag == null) {
                    animationState = 0;
                } else {
                    animationState = (Integer)tag;
                }

                ExpandAnimation animation;
                if (state.expanding && animationState != 1) {
                    animation = new ExpandAnimation(container, 0, height, state);
                    animation.setDuration(300L);
                    animation.setAnimationListener(new ExpandListener(this, groupPos, container));
                    container.startAnimation(animation);
                    container.setTag(1);
                } else if (!state.expanding && animationState != 2) {
                    // The collapse starts from the height measured on its first pass and keeps
                    // that height until CollapseListener resets it to -1.
                    if (state.collapsedHeight == -1) {
                        state.collapsedHeight = height;
                    }

                    animation = new ExpandAnimation(container, state.collapsedHeight, 0, state);
                    animation.setDuration(300L);
                    animation.setAnimationListener(new CollapseListener(this, groupPos, elv, state, container));
                    container.startAnimation(animation);
                    container.setTag(2);
                }
            } else {
                // Slots before childOffset take zero height, so only the placeholder occupies
                // space.
                view.getLayoutParams().height = 0;
            }
        } else {
            view = this.getRealChildView(groupPos, childPos, view, parent);
        }

        return view;
    }

    @Override
    public final int getChildrenCount(int groupPos) {
        GroupState state = getGroupState(groupPos);
        // During animation the group reports only childOffset + 1 children, the last being the
        // placeholder.
        return state.animating ?
                state.childOffset + 1 : getRealChildrenCount(groupPos);

    }

}
