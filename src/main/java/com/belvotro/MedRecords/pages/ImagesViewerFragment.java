package com.belvotro.MedRecords.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvotro.MedRecords.ImageGallery;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.containers.VisitImage;
import com.belvotro.MedRecords.data.DBProvider;
import com.mvc.imagepicker.ImagePicker;

import java.util.ArrayList;

/**
 * Thumbnails of a patient's images, or of one visit's when visitID is not 0. A list handed in is
 * shown as it is; otherwise the images are read from the database on every resume, so an image
 * the host saved from the picker's result shows up on return. Tapping one opens ImageGallery at
 * it.
 */
public class ImagesViewerFragment extends Fragment {
    private static final String ARG_PATIENTID = "patientID";
    private static final String ARG_VISITID = "visitID";
    private static final String ARG_TYPE = "type";
    /**
     * Static, so the latest newInstance or setVisitImages call sets it for every instance.
     */
    static ArrayList<VisitImage> visitImages;
    long patientID;
    long visitID;
    int type;
    GridView imagesGrid;

    public ImagesViewerFragment() {
        // Required empty public constructor
    }

    public static ImagesViewerFragment newInstance(long patientId, long visitId, int type, ArrayList<VisitImage> images) {
        ImagesViewerFragment fragment = new ImagesViewerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PATIENTID, patientId);
        args.putLong(ARG_VISITID, visitId);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        visitImages = images;
        return fragment;
    }

    public static void setVisitImages(ArrayList<VisitImage> images) {
        visitImages = images;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientID = getArguments().getLong(ARG_PATIENTID);
            visitID = getArguments().getLong(ARG_VISITID);
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images_viewer, container, false);
        imagesGrid = view.findViewById(R.id.imagesviewer_grid);
        imagesGrid.setEmptyView(view.findViewById(R.id.imagesviewer_empty));
        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ImageGallery.class);
                intent.putExtra("patientID", patientID);
                intent.putExtra("visitID", visitID);
                intent.putExtra("start", position);
                startActivity(intent);
            }
        });
        Button addButton = view.findViewById(R.id.imagesviewer_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity's onActivityResult decodes and saves the picked image.
                ImagePicker.pickImage(ImagesViewerFragment.this, getString(R.string.imagesviewer_pick_title));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<VisitImage> images = visitImages;
        if (images == null) {
            DBProvider dbProvider = new DBProvider(getContext());
            images = visitID != 0 ? dbProvider.getVisitImagesList(type, visitID, patientID)
                    : dbProvider.getFileImagesList(type, patientID);
        }
        if (images == null) {
            images = new ArrayList<>();
        }
        imagesGrid.setAdapter(new ArrayAdapter<VisitImage>(getContext(), 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Thumbnails are 100dp high.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (100 * getResources().getDisplayMetrics().density)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // saveimage stores no thumbnail, so the full image stands in for a missing one.
                VisitImage image = getItem(position);
                imageView.setImageBitmap(image.getImageThumb() != null ? image.getImageThumb() : image.getImageFull());
                return imageView;
            }
        });
    }
}
