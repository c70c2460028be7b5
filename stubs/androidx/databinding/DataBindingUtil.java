/*
 * Stand-in for the AndroidX data binding runtime (not served on Maven Central). As in the real
 * runtime, the app holds the mapper: the class androidx.databinding.DataBinderMapperImpl (a
 * DataBinderMapper with a no-argument constructor) that turns an inflated layout into its binding.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {

	private static DataBinderMapper mapper;

	private DataBindingUtil() {
	}

	public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(layoutId, parent, attachToParent);
		if (attachToParent && parent != null) {
			view = parent.getChildAt(parent.getChildCount() - 1);
		}
		return bind(view, layoutId);
	}

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
		ViewDataBinding binding = mapper().getDataBinder(root, layoutId);
		if (binding == null) {
			throw new IllegalArgumentException("no binding for layout " + layoutId);
		}
		return (T) binding;
	}

	private static synchronized DataBinderMapper mapper() {
		if (mapper == null) {
			try {
				mapper = (DataBinderMapper) Class.forName("androidx.databinding.DataBinderMapperImpl").getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("androidx.databinding.DataBinderMapperImpl is missing", e);
			}
		}
		return mapper;
	}
}
