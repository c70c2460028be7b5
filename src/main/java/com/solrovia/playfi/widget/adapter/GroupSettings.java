package com.solrovia.playfi.widget.adapter;

/**
 * {@link ImageUrlTracker} under the names that the recycler adapter uses: a dismissed item is a
 * swiped one, a moved item a dragged one, and the end of a drag the end of the interaction.
 */
public interface GroupSettings extends ImageUrlTracker {

	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);

	void onDragFinished();

	@Override
	default void onItemSwiped(int position) {
		onItemDismiss(position);
	}

	@Override
	default boolean onItemMoved(int source, int target) {
		return onItemMove(source, target);
	}

	@Override
	default void onInteractionEnded() {
		onDragFinished();
	}
}
