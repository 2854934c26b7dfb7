// Stand-in for the FrescoImageViewer library: shows images full screen, one page each.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allelor.main.AppController;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewer {

    public interface Formatter<T> {
        String format(T t);
    }

    private ImageViewer(final Context context, final List<String> urls) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView image = new PhotoView(context);
                String url = urls.get(position);
                // Pages load through Glide into a PhotoView instead of through Fresco as in the
                // library. Links that start with http first pass through AppController.resolveUrl,
                // a step the library itself does not take.
                Glide.with(context).load(url.startsWith("http") ? AppController.resolveUrl(url) : url).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        dialog.setContentView(pager);
        dialog.show();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private Formatter<T> formatter;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
            return this;
        }

        public ImageViewer show() {
            List<String> urls = new ArrayList<>();
            for (T image : images) {
                urls.add(formatter != null ? formatter.format(image) : String.valueOf(image));
            }
            return new ImageViewer(context, urls);
        }
    }
}
