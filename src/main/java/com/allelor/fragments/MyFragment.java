package com.allelor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.allelor.kpgov.R;
import com.allelor.others.Utils;

/**
 * Page showing one attachment. Images are loaded with Glide into a zoomable PhotoView; known
 * document types show a fixed icon instead.
 */
public class MyFragment extends Fragment {

    public static final String EXTRA_MESSAGE = "PATH";
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_TYPE_TWO = "TYPE_TWO";

    /**
     * Create a new instance of MyFragment that will be initialized
     * with the given arguments.
     */
    public static final MyFragment newInstance(String message, boolean type) {

        MyFragment f = new MyFragment();
        // 1 is only an initial size hint; the Bundle grows to hold the other keys.
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        bundle.putBoolean(EXTRA_TYPE, type);

        f.setArguments(bundle);

        return f;
    }

    /**
     * type_two true means url_path is loaded unchanged. When it is false, url_path is a file name
     * appended to an upload folder chosen by type.
     */
    public static final MyFragment newInstance(String message, boolean type, boolean type_two) {

        MyFragment f = new MyFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        bundle.putBoolean(EXTRA_TYPE, type);
        bundle.putBoolean(EXTRA_TYPE_TWO, type_two);

        f.setArguments(bundle);

        return f;
    }

    /**
     * Shows an image preview for picture files and a type icon for documents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String url_path = getArguments().getString(EXTRA_MESSAGE);
        boolean type = getArguments().getBoolean(EXTRA_TYPE);
        // A missing key reads as false, so instances from the two-argument newInstance always take
        // the folder-prefix path.
        boolean type_two = getArguments().getBoolean(EXTRA_TYPE_TWO);

        View v = inflater.inflate(R.layout.my_fragment_layout, container, false);

        PhotoView ivPic = (PhotoView) v.findViewById(R.id.photo_view);
        // The match is case-sensitive: "JPG" or "PDF" hit no case, and the view stays empty. A
        // null extension throws a NullPointerException in the switch.
        switch (Utils.getFileExt(url_path)) {

            case "doc":
                ivPic.setImageResource(R.drawable.doc);
                ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "docx":
                ivPic.setImageResource(R.drawable.docx);
                ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "xlsx":
                ivPic.setImageResource(R.drawable.xlsx);
                ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "ppt":
                ivPic.setImageResource(R.drawable.ppt);
                ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "pdf":
                ivPic.setImageResource(R.drawable.pdf);
                ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "zip":
                ivPic.setImageResource(R.drawable.zip);
                ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            // Only these three extensions are loaded as pictures; any other unlisted extension
            // leaves the view blank.
            case "png":
            case "jpeg":
            case "jpg":
                if (type_two) {
                    setThumbnail(ivPic, url_path, type, type_two);
                } else {
                    setThumbnail(ivPic, url_path, type);
                }
                break;
        }

        return v;
    }

    /**
     * Loads url_path unchanged.
     */
    private void setThumbnail(PhotoView imageView, String url_path, boolean type, boolean type_two) {
        Glide.with(getActivity())
                .load(url_path)
                .crossFade()
                .into(imageView);

    }

    /**
     * type true selects the comment attachments folder, false the activity attachments folder.
     * url_path is appended unescaped, e.g. "a.jpg" makes the URL end in
     * "comment_attachments/a.jpg".
     */
    private void setThumbnail(PhotoView imageView, String url_path, boolean type) {
        String url = null;
        if (type) {
            url = "https://files.example/uploads/activity_tracking/comment_attachments/" + url_path;
        } else {
            url = "https://files.example/uploads/activity_tracking/activity_attachments/" + url_path;
        }
        Glide.with(getActivity())
                .load(url)
                .crossFade()
                .into(imageView);

    }
}
