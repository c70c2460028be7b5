package com.solrovia.playfi.widget;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.solrovia.playfi.AppLog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Loads artwork (album art, service icons) from a URL into image views, through Glide. The view
 * shows the placeholder until the image has arrived, and keeps it when loading fails. SVG
 * images are drawn as pictures; one that can't be decoded is tried again as a plain image.
 * Listeners hear of each load that is started with notification.
 */
public final class ImageLoader {

	/** Hears when the loads of URLs start, end and fail. */
	public interface ImageLoadListener {

		void onImageLoadStarted(String url);

		void onImageLoaded(String url);

		void onImageLoadFailed(String url);
	}

	private static final String TAG = "ImageLoader";

	private static ImageLoader instance;

	private final Set<ImageLoadListener> listeners = new CopyOnWriteArraySet<>();

	/** Views that still wait for each URL. Main thread only. */
	private final Map<String, List<WeakReference<ImageView>>> pending = new HashMap<>();

	/** Requests of the whole app, bound to the application's lifetime; made on first use. */
	private RequestManager requests;

	private ImageLoader() {
		// the loads keep their request under a key of their own: the lists keep the URL in the view's tag
		com.bumptech.glide.request.target.ViewTarget.setTagId(com.dish.playfi.R.id.image_loader_request);
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void addListener(ImageLoadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ImageLoadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Loads the image into the view, telling no listener.
	 * @param url the image's address
	 * @param view the view to show it in
	 * @param placeholderRes shown while loading and when loading fails
	 */
	public void load(String url, ImageView view, int placeholderRes) {
		load(url, view, placeholderRes, false);
	}

	/**
	 * @param notifyListeners whether the listeners hear of this load
	 */
	public void load(String url, ImageView view, int placeholderRes, boolean notifyListeners) {
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(placeholderRes);
			return;
		}
		if (isSvg(url)) {
			loadSvg(url, view, placeholderRes);
		} else {
			loadBitmap(url, view, placeholderRes, notifyListeners);
		}
	}

	/** Loads the image into the view as a plain (not SVG) image and tells the listeners. */
	public void loadImage(String url, ImageView view, int placeholderRes) {
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(placeholderRes);
			return;
		}
		loadBitmap(url, view, placeholderRes, true);
	}

	/** Loads the image into the view and tells the listeners. */
	public void displayImage(String url, ImageView view, int placeholderRes) {
		load(url, view, placeholderRes, true);
	}

	/** Stops the loads of the URL that have not ended; their views keep the placeholder. */
	public void cancel(String url) {
		List<WeakReference<ImageView>> views = pending.remove(url);
		if (views == null) {
			return;
		}
		for (WeakReference<ImageView> reference : views) {
			ImageView view = reference.get();
			if (view != null) {
				Glide.clear(view);
			}
		}
	}

	public void unregisterTag(String url) {
		cancel(url);
	}

	public void log(String message) {
		AppLog.verbose(TAG, message);
	}

	private static boolean isSvg(String url) {
		String path = Uri.parse(url).getPath();
		return path != null && path.toLowerCase().endsWith(".svg");
	}

	private RequestManager requestsFor(ImageView view) {
		if (requests == null) {
			Context context = view.getContext().getApplicationContext();
			requests = new RequestManager(context, new Lifecycle() {
				@Override
				public void addListener(LifecycleListener listener) {
					// The application is always started.
					listener.onStart();
				}
			}, new RequestManagerTreeNode() {
				@Override
				public Set<RequestManager> getDescendants() {
					return Collections.emptySet();
				}
			});
		}
		return requests;
	}

	private void addPending(String url, ImageView view) {
		List<WeakReference<ImageView>> views = pending.get(url);
		if (views == null) {
			views = new ArrayList<>();
			pending.put(url, views);
		}
		views.add(new WeakReference<>(view));
	}

	private void removePending(String url, ImageView view) {
		List<WeakReference<ImageView>> views = pending.get(url);
		if (views == null) {
			return;
		}
		for (int i = views.size() - 1; i >= 0; i--) {
			ImageView pendingView = views.get(i).get();
			if (pendingView == null || pendingView == view) {
				views.remove(i);
			}
		}
		if (views.isEmpty()) {
			pending.remove(url);
		}
	}

	private void loadBitmap(final String url, final ImageView view, int placeholderRes, final boolean notifyListeners) {
		addPending(url, view);
		if (notifyListeners) {
			for (ImageLoadListener listener : listeners) {
				listener.onImageLoadStarted(url);
			}
		}
		requestsFor(view)
				.load(url)
				.placeholder(placeholderRes)
				.error(placeholderRes)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						removePending(url, view);
						log("load failed [" + url + "] " + e);
						if (notifyListeners) {
							for (ImageLoadListener listener : listeners) {
								listener.onImageLoadFailed(url);
							}
						}
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						removePending(url, view);
						if (notifyListeners) {
							for (ImageLoadListener listener : listeners) {
								listener.onImageLoaded(url);
							}
						}
						return false;
					}
				})
				.into(view);
	}

	private void loadSvg(String url, ImageView view, int placeholderRes) {
		SvgDecoder decoder = new SvgDecoder();
		requestsFor(view)
				.using(Glide.buildStreamModelLoader(Uri.class, view.getContext().getApplicationContext()), InputStream.class)
				.from(Uri.class)
				.as(SVG.class)
				.transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
				.sourceEncoder(new StreamEncoder())
				.cacheDecoder(new FileToStreamDecoder<SVG>(decoder))
				.decoder(decoder)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(placeholderRes)
				.error(placeholderRes)
				.listener(new PictureLoadListener<Uri>(new ImageLoadCallback(this, view, url, placeholderRes)))
				.load(Uri.parse(url))
				.into(view);
	}
}
