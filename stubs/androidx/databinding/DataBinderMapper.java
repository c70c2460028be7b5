/*
 * Stand-in for the AndroidX data binding runtime (not served on Maven Central): maps a layout id
 * and its inflated view to the binding class written for that layout.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

	public abstract ViewDataBinding getDataBinder(View view, int layoutId);
}
