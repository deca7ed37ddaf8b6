/*
 * Shows a three-page swipeable guide whose backdrop color fades between per-page colors as the
 * user drags, and swaps an indicator image when a page settles. onCreate first builds one view per
 * page into pageViews, then hands them to the inner adapter, which adds and removes those same
 * stored views by position. The image, indicator and color arrays are all indexed by page
 * position, so they need matching lengths. onOkClicked opens the main screen, stores a guide flag
 * and closes the guide, but only when hasCheckCity() returns true.
 */
package com.galravo.enjoystudy.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentNavigator;
import unnamed.PrefsStore;

public class GuiderActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageView indicatorImage;
    private View backgroundView;

    /**
     * Filled once in addGuidePages; the adapter reuses these exact View instances instead of
     * inflating new ones per position.
     */
    private List<View> pageViews = new ArrayList<View>();
    private int[] guideBackgrounds = {
            R.drawable.ziyi,
            R.drawable.gurid_pagertwo_upbg,
            R.drawable.gurid_pagerthree_upbg
    };
    private int[] guideImages = {
            R.drawable.gurid_pagerone_upbg,
            R.drawable.zier,
            R.drawable.zisan
    };
    private int[] indicatorDrawables = {
            R.drawable.daohang,
            R.drawable.daohangtwo,
            R.drawable.daohangthree
    };
    /**
     * One opaque ARGB color per page; blendColor mixes neighbouring entries while a swipe is in
     * progress.
     */
    private int[] backgroundColors = {
            0xFFEE5859,
            0xFFFFB933,
            0xFF319CEE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        viewPager = (ViewPager) findViewById(R.id.gurid__viewpager);
        indicatorImage = (ImageView) findViewById(R.id.pager);
        backgroundView = findViewById(R.id.bg);

        // Must run before setAdapter, because getCount reads pageViews.size() and an empty list
        // would give a pager with no pages.
        addGuidePages();

        viewPager.setAdapter(new GuiderPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the visible pair and positionOffset runs from 0
                // toward 1, so halfway from page 0 to page 1 passes 0.5 with position 0.
                backgroundView.setBackgroundColor(blendColor(positionOffset, position));
            }

            @Override
            public void onPageSelected(int position) {
                // Indexed directly by the page position, so indicatorDrawables needs an entry for
                // every page.
                indicatorImage.setImageResource(indicatorDrawables[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void addGuidePages() {
        for (int i = 0; i < guideBackgrounds.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_guide1, null);
            ImageView iv = (ImageView) (view.findViewById(R.id.iv_guide));
            iv.setImageBitmap(loadScaledBitmap(guideBackgrounds[i], this));

            ImageView iv1 = (ImageView) (view.findViewById(R.id.iv_guide1));
            iv1.setImageResource(guideImages[i]);

            // Each page is inflated fresh, so only the third page (index 2) has iv_guide2 made
            // visible; the others keep the layout's own visibility.
            if (i == 2) {
                view.findViewById(R.id.iv_guide2).setVisibility(View.VISIBLE);
            }
            pageViews.add(view);
        }
    }

    // Interpolates each ARGB channel between the colors of two adjacent pages.
    public int blendColor(float offset, int leftIndex) {
        // The last page has no right neighbour, so its color is returned as is; this also keeps
        // leftIndex + 1 inside the array.
        if (leftIndex >= (backgroundColors.length - 1)) {
            return backgroundColors[backgroundColors.length - 1];
        }

        Integer leftColor = backgroundColors[leftIndex];
        int A1 = (leftColor >> 24) & 0xFF;
        int R1 = (leftColor >> 16) & 0xFF;
        int G1 = (leftColor >> 8) & 0xFF;
        int B1 = leftColor & 0xFF;

        Integer rightColor = backgroundColors[leftIndex + 1];
        int A2 = (rightColor >> 24) & 0xFF;
        int R2 = (rightColor >> 16) & 0xFF;
        int G2 = (rightColor >> 8) & 0xFF;
        int B2 = rightColor & 0xFF;

        // Casting truncates toward zero. Example at offset 0.5 from 0xFFEE5859 to 0xFFFFB933: R =
        // 238 + (int)(17 * 0.5) = 246, G = 88 + 48 = 136, B = 89 + (int)(-19.0) = 70, and A stays
        // 255.
        int A = A1 + (int) ((A2 - A1) * offset);
        int R = R1 + (int) ((R2 - R1) * offset);
        int G = G1 + (int) ((G2 - G1) * offset);
        int B = B1 + (int) ((B2 - B1) * offset);

        // With alpha 0xFF the shifted value sets the sign bit, giving the negative int form that
        // Android color ints use for opaque colors.
        return A << 24 | R << 16 | G << 8 | B;
    }

    // Decodes a drawable and scales it to the screen width, keeping its aspect ratio.
    public static Bitmap loadScaledBitmap(int resID, Context ctx) {
        Bitmap bmp = null;

        try {
            bmp = BitmapFactory.decodeResource(ctx.getResources(), resID);

            if (bmp != null) {
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                // Height keeps the source ratio, e.g. a 400x800 bitmap on a 1080-wide display
                // gives ratio 2.0 and a 1080x2160 result.
                int dstW = wm.getDefaultDisplay().getWidth();
                float ratio = ((float) bmp.getHeight()) / bmp.getWidth();
                float dstH = dstW * ratio;
                bmp = Bitmap.createScaledBitmap(bmp, dstW, (int) dstH, true);
            }
        } catch (OutOfMemoryError e) {
        }

        // After an OutOfMemoryError this is null if decoding failed, or the unscaled bitmap if
        // only the scaling step failed.
        return bmp;
    }

    class GuiderPagerAdapter extends PagerAdapter {
        private GuiderPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Both destroyItem overloads remove the stored view for the position, leaving it in
            // pageViews so it can be added again later.
            container.removeView(pageViews.get(position));
        }
    }

    public void onOkClicked(View v) {
        if (hasCheckCity()) {
            IntentNavigator.openMainFrame(this);
            // The flag is written only on this successful path, after the main screen has been
            // opened and before the guide closes.
            PrefsStore.setGuideFlag(mApp, "guide_flag");
            finish();
        }
    }
}
