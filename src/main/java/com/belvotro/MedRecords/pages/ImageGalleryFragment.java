package com.belvotro.MedRecords.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.containers.VisitImage;

import java.util.ArrayList;

/**
 * The images at full size, one page each, opened at the start position; swiping moves between
 * them. A null list shows none.
 */
public class ImageGalleryFragment extends Fragment {
    private static final String ARG_PATIENTID = "patientID";
    private static final String ARG_VISITID = "visitID";
    private static final String ARG_TYPE = "type";
    private static final String ARG_START = "start";
    /**
     * Bitmaps don't go into arguments; ImageGallery builds a new fragment with a fresh list on
     * every resume.
     */
    ArrayList<VisitImage> images;
    long patientID;
    long visitID;
    int type;
    int start;

    public ImageGalleryFragment() {
        // Required empty public constructor
    }

    public static ImageGalleryFragment newInstance(long patientID, long visitID, int type, ArrayList<VisitImage> images, int start) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PATIENTID, patientID);
        args.putLong(ARG_VISITID, visitID);
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_START, start);
        fragment.setArguments(args);
        fragment.images = images;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientID = getArguments().getLong(ARG_PATIENTID);
            visitID = getArguments().getLong(ARG_VISITID);
            type = getArguments().getInt(ARG_TYPE);
            start = getArguments().getInt(ARG_START);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        ViewPager viewPager = view.findViewById(R.id.gallery_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View pageView, Object object) {
                return pageView == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(images.get(position).getImageFull());
                pager.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
                pager.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(start);
        if (images == null || images.isEmpty()) {
            view.findViewById(R.id.gallery_empty).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
