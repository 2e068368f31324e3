/*
 * A looping, carousel-style image pager: setData stores a list of resource ids and installs an
 * adapter whose page count is Integer.MAX_VALUE, so each page shows the id at position modulo list
 * size. initView sizes the inner ViewPager to a fixed aspect ratio and installs a transformer that
 * shrinks and shifts side pages so neighbours peek in from the edges. Some pages get animated
 * drawables that call back into getBitmaps for their frames. Those pages' image views are
 * registered as page-change listeners while alive, and clicks report the list entry to an
 * OnItemClickListener.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.utils.PlayableDrawable;
import com.prirara.video.editor.effect.utils.RotatingSpinnerDrawer;

import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.utils.BitmapLoader2;

public class MVHomePager extends RelativeLayout implements PlayableDrawable.Callback {

    /**
     * Bounds of the transformed range are plus or minus 1/MAX_PAGER_OFFSET, about 1.136 pages from
     * centre; pages beyond it are hidden.
     */
    private static final float MAX_PAGER_OFFSET = 0.88F;

    private static final float MIN_SCALE = 0.97F;

    /**
     * Alpha is interpolated from MIN_ALPHA at minimum scale to 1 at full scale; with 1.0 here,
     * every page in range stays fully opaque.
     */
    private static final float MIN_ALPHA = 1.0F;

    private ViewPager viewPager;

    private List<Integer> resourceIds;

    private OnItemClickListener listener;

    public MVHomePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public MVHomePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_home_pager, this, true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps three pages on each side alive, so the peeking neighbours stay attached while
        // scrolling.
        viewPager.setOffscreenPageLimit(3);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // Width is about 88% of the screen, and height follows the 1.434 ratio. For a 1080px
        // screen: width 950, height 950/1.434 = 662, and each side margin (1080-950)/2 = 65.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.8800000190734863F);
        layoutParams.height = (int) ((float) layoutParams.width / 1.434F);
        layoutParams.rightMargin = layoutParams.leftMargin = (DisplayUtils.getScreenWidth(getContext()) - layoutParams.width) / 2;
        viewPager.setLayoutParams(layoutParams);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pagerWidth = page.getWidth();
                int pagerHeight = page.getHeight();

                if (position < -1 / MAX_PAGER_OFFSET) {    // [-Infinity,-1/MAX_PAGER_OFFSET)
                    page.setAlpha(0
                    );
                } else if (position <= 1 / MAX_PAGER_OFFSET) {    // [-1/MAX_PAGER_OFFSET,1/MAX_PAGER_OFFSET]
                    // Scale shrinks linearly with distance but never below MIN_SCALE. Any
                    // |position| of 0.03 or more gives 0.97, while position 0.01 gives 0.99.
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    float vertMargin = pagerHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pagerWidth * (1 - scaleFactor) / 2;
                    // Each side page is shifted toward the centre. With width 950, height 662 and
                    // scale 0.97, horzMargin is 14.25 and vertMargin 9.93, so a right-hand page
                    // moves by -14.25 + 4.97 = -9.28px.
                    if (position < 0) {
                        page.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        page.setTranslationX(-horzMargin + vertMargin / 2);
                    }
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

                } else {                                // (1/MAX_PAGER_OFFSET,+Infinity]
                    page.setAlpha(0);
                }
            }
        });
    }

    @Override
    public Bitmap[] getBitmaps(int id) {
        // Feeds frames to PlayableDrawable and RotatingSpinnerDrawer through the Callback
        // interface. The dolphin id yields two separate decodes of the same resource; any other id
        // returns null.
        if (id == R.mipmap.particle_dolphin) {
            Bitmap starBitmap = BitmapLoader2.decodeResource(getResources(), R.mipmap.particle_dolphin);
            Bitmap starBitmap2 = BitmapLoader2.decodeResource(getResources(), R.mipmap.particle_dolphin);
            return new Bitmap[]{starBitmap, starBitmap2};
        } else if (id == R.mipmap.particle_dolphin) {
            Bitmap starBitmap = BitmapLoader2.decodeResource(getResources(), R.mipmap.particle_dolphin);
            Bitmap starBitmap2 = BitmapLoader2.decodeAsset(getResources(), "particle/p_dolphin.png");
            Bitmap starBitmap3 = BitmapLoader2.decodeAsset(getResources(), "particle/p_water_drop.png");
            return new Bitmap[]{starBitmap, starBitmap2, starBitmap3};
        }
        return null;
    }

    /**
     * Uses the same 0.88 and 1.434 factors as the pager height in initView, but starts from
     * DisplayUtils.getDisplayWidth.
     */
    public int getCalculateHeight() {
        return (int) (DisplayUtils.getDisplayWidth(getContext()) * 0.8800000190734863F / 1.434F);
    }

    /**
     * Call this after construction with a non-empty list, since an empty list would make position
     * % size divide by zero. Each call installs a fresh adapter.
     */
    public void setData(List<Integer> ids) {
        resourceIds = ids;
        viewPager.setAdapter(new HomePagerAdapter());
        // Starts deep into the huge page range so the user can swipe left as well as right. With 4
        // ids, page 1006 shows index 1006 % 4 = 2.
        viewPager.setCurrentItem(1006);
    }

    public void setListener(OnItemClickListener newListener) {
        listener = newListener;
    }

    class HomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The effectively endless count, together with the modulo in instantiateItem, makes
            // the list repeat.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager_preview, container, false);
            MVPagerImageView imageView = (MVPagerImageView) view.findViewById(R.id.imageView);

            if (resourceIds != null) {
                Integer resource = resourceIds.get(position % resourceIds.size());
                // Animated drawables get the adapter position and are added as page-change
                // listeners so they can follow paging. Plain ids are shown as a static image.
                if (resource.equals(R.mipmap.particle_dolphin)) {
                    imageView.setImageDrawable(new PlayableDrawable(MVHomePager.this));
                    imageView.setIndex(position);
                    if( null != viewPager ){
                        viewPager.addOnPageChangeListener( imageView );
                    }
                } else if (resource.equals(R.mipmap.particle_dolphin)) {
                    imageView.setImageDrawable(new RotatingSpinnerDrawer(MVHomePager.this));
                    imageView.setIndex(position);
                    if( null != viewPager ){
                        viewPager.addOnPageChangeListener( imageView );
                    }
                } else {
                    imageView.setImageResource(resource);
                }
            }

            container.addView(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( null != listener && null != resourceIds ){
                        Integer resource = resourceIds.get(position % resourceIds.size());
                        // Reports the resource id and its index within the list, not the raw
                        // adapter position.
                        listener.onItemClick( resource , position % resourceIds.size() );
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {

            // Unregisters the image view that instantiateItem may have added, so destroyed pages
            // stop receiving page events. The catch covers a missing or differently typed view, so
            // removeView still runs.
            if (obj instanceof View) {
                try {
                    MVPagerImageView imageView = (MVPagerImageView) ((View) obj).findViewById(R.id.imageView);
                    viewPager.removeOnPageChangeListener(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                container.removeView((View) obj);
            }
        }
    }

    /**
     * Receives the tapped page's resource id and its index in the list passed to setData.
     */
    public interface OnItemClickListener {
        void onItemClick(int resourceId, int position);
    }
}
