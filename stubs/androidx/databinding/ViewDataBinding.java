/*
 * Stand-in for the AndroidX data binding runtime (not served on Maven Central): the base of the
 * binding classes, holding the inflated root view.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

	private final View root;

	protected ViewDataBinding(View root) {
		this.root = root;
	}

	public View getRoot() {
		return root;
	}
}
