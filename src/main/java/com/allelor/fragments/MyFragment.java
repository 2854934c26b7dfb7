/*
 * Shows one attachment as either a zoomable image or a file-type icon. newInstance stores the path
 * and two flags in the arguments. onCreateView reads them, inflates a layout holding a PhotoView
 * and chooses what to show by file extension. Picture extensions are loaded with Glide, either
 * from the path as a full URL or from an upload folder chosen by the comment flag. Listed document
 * extensions get a bundled icon instead.
 */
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

public class MyFragment extends Fragment {

    /**
     * These keys name the bundle entries written by the newInstance methods and read by
     * onCreateView.
     */
    public static final String EXTRA_PATH = "PATH";
    public static final String EXTRA_IS_COMMENT = "TYPE";
    public static final String EXTRA_IS_FULL_URL = "TYPE_TWO";

    /**
     * Create a new instance of MyFragment that will be initialized
     * with the given arguments.
     */
    public static final MyFragment newInstance(String path, boolean isComment) {

        MyFragment f = new MyFragment();
        // The capacity argument is only an initial size hint; the bundle grows to hold the entries
        // put into it.
        Bundle bundle = new Bundle(1);
        // This overload leaves EXTRA_IS_FULL_URL unset, so onCreateView reads false and builds a
        // folder URL from the path.
        bundle.putString(EXTRA_PATH, path);
        bundle.putBoolean(EXTRA_IS_COMMENT, isComment);

        f.setArguments(bundle);

        return f;
    }

    /**
     * isFullUrl true means url_path is loaded unchanged. When it is false, url_path is a file name
     * appended to an upload folder chosen by isComment.
     */
    public static final MyFragment newInstance(String path, boolean isComment, boolean isFullUrl) {

        MyFragment f = new MyFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_PATH, path);
        bundle.putBoolean(EXTRA_IS_COMMENT, isComment);
        bundle.putBoolean(EXTRA_IS_FULL_URL, isFullUrl);

        f.setArguments(bundle);

        return f;
    }

    /**
     * Shows an image preview for picture files and a type icon for documents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String url_path = getArguments().getString(EXTRA_PATH);
        boolean isComment = getArguments().getBoolean(EXTRA_IS_COMMENT);
        boolean isFullUrl = getArguments().getBoolean(EXTRA_IS_FULL_URL);

        View v = inflater.inflate(R.layout.my_fragment_layout, container, false);

        PhotoView ivPic = (PhotoView) v.findViewById(R.id.photo_view);
        // Matching is exact and case-sensitive on the string Utils.getFileExt returns, and there
        // is no default case. If that string is, say, "JPG", nothing matches and the PhotoView
        // stays empty.
        switch (Utils.getFileExt(url_path)) {

            case "doc":
                ivPic.setImageResource(R.drawable.doc);
                // CENTER_INSIDE keeps the icon at its own size or smaller inside the view instead
                // of stretching it.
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

            case "png":
            case "jpeg":
            case "jpg":
                // For example, "a.png" with isFullUrl false goes to the folder overload, while a
                // complete URL with isFullUrl true is passed straight to Glide.
                if (isFullUrl) {
                    setThumbnail(ivPic, url_path, isComment, isFullUrl);
                } else {
                    setThumbnail(ivPic, url_path, isComment);
                }
                break;
        }

        return v;
    }

    /**
     * Loads url_path exactly as given, with a cross-fade as the image appears. isComment and
     * isFullUrl do not change the request.
     */
    private void setThumbnail(PhotoView imageView, String url_path, boolean isComment, boolean isFullUrl) {
        Glide.with(getActivity())
                .load(url_path)
                .crossFade()
                .into(imageView);

    }

    /**
     * isComment true selects the comment attachments folder, false the activity attachments
     * folder. url_path is appended unescaped, e.g. "a.jpg" makes the URL end in
     * "comment_attachments/a.jpg".
     */
    private void setThumbnail(PhotoView imageView, String url_path, boolean isComment) {
        String url = null;
        if (isComment) {
            url = "https://files.example/uploads/activity_tracking/comment_attachments/" + url_path;
        } else {
            url = "https://files.example/uploads/activity_tracking/activity_attachments/" + url_path;
        }
        // Passing the activity to Glide ties the load to that activity's lifecycle.
        Glide.with(getActivity())
                .load(url)
                .crossFade()
                .into(imageView);

    }
}
