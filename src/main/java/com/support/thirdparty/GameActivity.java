/*
 * Shows a list of promoted apps from the shared AdConfig: a header pager cycling through up to
 * three banner items, followed by one row per id in listIds. Tapping a banner or a row opens the
 * item's store link and sends a "moreGame" tracking event. onCreate and onDestroy share the
 * rotation task, the bannerPager field and the ImageCache: onCreate stores the pager and schedules
 * the task, and onDestroy drops the pager so the task stops rescheduling, then empties the icon
 * cache. Row icons are decoded in the background through ImageCache, while banner images are
 * loaded straight from cached file names.
 */
package com.support.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.async.AsyncExecutor;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.view.PagerIndicator;
import com.support.google.AdConfig;
import com.support.google.AdConfig.AdItem;
import com.support.google.tracking.EventTracker;

import java.util.ArrayList;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.android_sdk_list);

		final AdConfig adConfig = AdConfig.getInstance();
		final ArrayList<Integer> adIds = adConfig.listIds;
		final SparseArray<AdConfig.AdItem> adItemMap = adConfig.items;

		final View window = getWindow().getDecorView();
		window.findViewWithTag("closebtn").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final ListView listView = (ListView) window.findViewWithTag("listview");
		// The header is inflated with the list as parent but not attached, so its layout params
		// suit the list; it is added later by addHeaderView, which shifts every row position by
		// one.
		final View headerView = getLayoutInflater().inflate(R.layout.android_sdk_list_view_pager, listView, false);
		final ViewPager adPager = (ViewPager) headerView.findViewWithTag("adv_pager");
		final PagerIndicator adPageIndicator = (PagerIndicator) headerView.findViewWithTag("indicator");
		{
			final PackageManager pm = getPackageManager();
			final ArrayList<AdConfig.AdItem> banners = new ArrayList<AdConfig.AdItem>(3);
			// Collects at most three banners (6 / 2) that pass isAvailable, in id order: for ids
			// 5, 8, 9, 11 with 8 unavailable, banners become 5, 9, 11. When getIds(2) returns null
			// the pager stays empty and the indicator shows zero pages.
			final ArrayList<Integer> banIds = adConfig.getIds(2);
			if (banIds != null) {
				int c = 6 / 2;
				for (int id : banIds) {
					AdItem item = adItemMap.get(id);
					if (item.isAvailable(pm)) {
						banners.add(item);
						c--;
						if (c == 0)
							break;
					}
				}
			}
			// The indicator count is set once from the filtered list; nothing later changes
			// banners, so it stays equal to the adapter count.
			adPageIndicator.setCount(banners.size());
			adPageIndicator.setSelection(0);
			adPager.setAdapter(new PagerAdapter() {

				@Override
				public int getCount() {
					return banners.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					final AdItem item = banners.get(position);
					ImageView bitmap = new ImageView(container.getContext());
					bitmap.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SdkEnv.openPlayStore(item.getStoreLink(), "moreGame");
							EventTracker.getInstance().sendEvent("moreGame", "click_banner", item.labelPrefix + item.labelName, 1);
						}
					});
					// Banner images come from the cached file name of imageUrl, not from a network
					// request.
					String url = SdkCache.cache().makeName(item.imageUrl, true);
					bitmap.setImageURI(Uri.parse(url));
					container.addView(bitmap);
					return bitmap;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					// Unbinds the page: the click listener is cleared and the bitmap is detached
					// from the view before it is recycled, so the view does not draw a recycled
					// bitmap.
					ImageView bitmap = (ImageView) object;
					bitmap.setOnClickListener(null);
					BitmapDrawable drawable = (BitmapDrawable) bitmap.getDrawable();
					bitmap.setImageDrawable(null);
					if (drawable != null) {
						Bitmap image = drawable.getBitmap();
						if (image != null)
							image.recycle();
					}
					container.removeView(bitmap);
				}
			});
			// Keeps the indicator in step with both swipes and automatic rotation, since
			// setCurrentItem also fires onPageSelected.
			adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					adPageIndicator.setSelection(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			bannerPager = adPager;
		}
		// The first rotation runs five seconds after creation; the task then reschedules itself.
		SdkEnv.postDelay(autoScrollTask, 5000);
		listView.addHeaderView(headerView);

		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// Rows come straight from listIds and are not filtered by isAvailable, unlike the
				// banners.
				return adIds.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				AdViewHolder holder = null;
				View v = convertView;
				// A new row builds its AdViewHolder, which stores itself as the row's tag so
				// recycled rows can read it back. The holder must be built before ImageCache.show
				// replaces the icon's tag with a URL, because the icon is found by its "icon" tag.
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.android_sdk_list_item, parent, false);
					holder = new AdViewHolder(v, imageCache);
				} else {
					holder = (AdViewHolder) v.getTag();
				}

				AdItem item = adItemMap.get(adIds.get(position));

				// Alternates row backgrounds: even positions 0, 2, 4 get banner1, odd positions
				// get banner2.
				if (position % 2 == 0)
					holder.background.setBackgroundResource(R.drawable.android_sdk_list_banner1);
				else
					holder.background.setBackgroundResource(R.drawable.android_sdk_list_banner2);

				holder.title.setText(item.title);
				holder.desc.setText(item.desc);
				holder.cache.show(item.iconUrl, holder.icon);
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// position 0 is the banner header
				if (position < 1)
					return;
				// ListView positions include the header, so position 3 maps to adIds index 2.
				final AdItem item = adItemMap.get(adIds.get(position - 1));
				SdkEnv.openPlayStore(item.getStoreLink(), "moreGame");
				EventTracker.getInstance().sendEvent("moreGame", "click", item.labelPrefix + item.labelName, 1);
			}
		});
		// Runs only after the whole UI has been set up.
		verifySignature();
	}

	/** 横幅滚动图片 */
	private Runnable autoScrollTask = new Runnable() {

		// Advances one page with smooth scrolling and wraps around: with 3 banners, page 2 goes to
		// (2 + 1) % 3 = 0. With no banners or a null pager it returns without reposting, which
		// ends the cycle.
		public final void run() {
			if (bannerPager != null) {
				int count = bannerPager.getAdapter().getCount();
				if (count > 0) {
					int pos = bannerPager.getCurrentItem();
					bannerPager.setCurrentItem((pos + 1) % count, true);
					SdkEnv.postDelay(this, 5000);
				}
			}
		}
	};
	ViewPager bannerPager;

	@Override
	protected void onDestroy() {
		// Because entryRemoved recycles evicted bitmaps, evictAll also frees every cached icon.
		if (this.imageCache != null) {
			imageCache.bitmapCache.evictAll();
			imageCache = null;
		}
		// autoScrollTask stops reposting once the pager is gone.
		bannerPager = null;
		super.onDestroy();
	}

	/**
	 * One cache per activity, handed to every row holder; onDestroy sets it to null.
	 */
	ImageCache imageCache = new ImageCache();

	/** 为了优化加载图片 */
	public static final class ImageCache {
		/** 图片的缓存 */
		LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(24) {

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// Bitmaps are recycled when they are evicted, so callers must not keep using a
				// bitmap after that; one replaced by a second decode of its URL may still be shown.
				if (evicted && oldValue != null)
					oldValue.recycle();
			}
		};
		/**
		 * Background jobs that decode icons from the file cache are submitted here.
		 */
		AsyncExecutor executor = new AsyncExecutor(1);

		/**
		 * Shows a cached icon at once; on a miss it clears the view, decodes the cached file in
		 * the background, stores the result and posts the view update back. A failed decode leaves
		 * the view empty and caches nothing, so the next show for that URL tries again.
		 */
		public void show(final String url, final ImageView holder) {
			final Bitmap bitmap = bitmapCache.get(url);
			// 避免node复用的时候图片显示错乱
			holder.setTag(url);
			if (bitmap != null) {
				holder.setImageBitmap(bitmap);
			} else {
				holder.setImageDrawable(null);
				executor.execute(new Runnable() {

					@Override
					public void run() {
						final Bitmap bitmap = BitmapFactory.decodeFile(SdkCache.cache().makeName(url, true));
						if (bitmap != null)
							bitmapCache.put(url, bitmap);
						SdkEnv.postDelay(new Runnable() {

							@Override
							public void run() {
								if (bitmap != null) {
									Object tag = holder.getTag();
									// Applies the bitmap only while the view still carries this
									// URL; if the row was reused for another item meanwhile, the
									// late result stays in the cache but is not shown.
									if (url.equals(tag)) {
										holder.setImageBitmap(bitmap);
									}
								}
							}
						}, 0);
					}
				});
			}
		}
	}
	/**
	 * Holds the four views of a row so getView does not search for them by tag on every bind;
	 * cache is the activity's shared ImageCache.
	 */
	private static final class AdViewHolder {
		TextView title;
		TextView desc;
		ImageView icon;
		View background;
		ImageCache cache;

		public AdViewHolder(View view, ImageCache cache) {
			background = view.findViewWithTag("bg");
			icon = (ImageView) view.findViewWithTag("icon");
			title = (TextView) view.findViewWithTag("title");
			desc = (TextView) view.findViewWithTag("desc");
			view.setTag(this);
			this.cache = cache;
		}
	}
	/**
	 * Starts from the SDK's stored context, which need not be an Activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required.
	 */
	public static void launch() {
		final Context context = SdkEnv.env().context;
		Intent intent = new Intent(context, GameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Converts each signing certificate of this package to a hex string and checks that it
	 * contains a fixed prefix; if any does not, the process is killed at once. A failed lookup is
	 * printed and ignored, so the activity keeps running.
	 */
	private void verifySignature() {
		//正式签名
		String release = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature s : pi.signatures) {
				String str = s.toCharsString();
				if (!str.contains(release)) {
					Process.killProcess(Process.myPid());
					return;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
