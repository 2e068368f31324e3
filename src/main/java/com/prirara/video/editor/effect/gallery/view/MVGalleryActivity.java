package com.prirara.video.editor.effect.gallery.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.gallery.presenter.SelectionPresenter;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.service.DMImageMediaItem;

/**
 * The media picker every "pick media" entry starts. Extras in: the most media to pick
 * ({@link #EXTRA_MAX_COUNT}), whether to show the tip to pick a photo with a person in it
 * ({@link #EXTRA_SHOW_PEOPLE_TIP}), photos (1, the default) or videos (2) ({@link #EXTRA_MEDIA_TYPE}),
 * and the screen to go on to ({@link #EXTRA_NEXT_INTENT}). That screen gets the picked items as
 * {@code video_and_image}, or, when it asks for {@code type=uri}, the picked Uri as its data.
 * Without a next screen the picked Uri is the result.
 */
public class MVGalleryActivity extends AppCompatActivity {

    public static final String EXTRA_MAX_COUNT = "max_select_pic_number_key";
    public static final String EXTRA_SHOW_PEOPLE_TIP = "show_people_tip_key";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_NEXT_INTENT = "next_activity_intent";

    private GalleryFragment galleryFragment;
    private SelectedListFragment selectedListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        galleryFragment = new GalleryFragment();
        selectedListFragment = new SelectedListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.gallery, galleryFragment)
                .replace(R.id.gallery_bottom_bar, selectedListFragment)
                .commitNow();

        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_gallery_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedListFragment.getPresenter().openCamera();
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedListFragment.getPresenter().openGallery();
            }
        });

        final View tipsLayout = findViewById(R.id.tipsLayout);
        tipsLayout.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_PEOPLE_TIP, false) ? View.VISIBLE : View.GONE);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
            }
        });

        bindFolders();
    }

    /** The folder list: every folder first, then each folder that holds media of the picked kind. */
    private void bindFolders() {
        final SelectionPresenter presenter = selectedListFragment.getPresenter();
        List<String> names = new ArrayList<String>();
        names.add(getString(R.string.gallery_all_folders));
        for (int i = 0; i < presenter.getFolderCount(); i++) {
            names.add(presenter.getFolderName(i));
        }
        Spinner folders = findViewById(R.id.gallery_folder);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folders.setAdapter(adapter);
        folders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                galleryFragment.setSelectFolder(position == 0 ? null : presenter.getFolderName(position - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** A tap on a grid item picks it. */
    public void onMediaClicked(Uri uri) {
        selectedListFragment.pick(uri);
    }

    public boolean isSelected(Uri uri) {
        return selectedListFragment.getPresenter().getSelectedUris().contains(uri);
    }

    /** The selection changed: redraw the marks in the grid. */
    public void refreshSelection() {
        galleryFragment.refreshSelection();
    }

    /**
     * Goes on with the picked media: to the next screen (the items, or the first Uri as data when
     * it asks for a Uri), or back to the caller with the first Uri.
     */
    public void onSelectionSubmitted(ArrayList<Uri> uris, ArrayList<DMImageMediaItem> items) {
        Intent next = getIntent().getParcelableExtra(EXTRA_NEXT_INTENT);
        if (next == null) {
            setResult(Activity.RESULT_OK, new Intent().setData(uris.get(0)));
        } else {
            if ("uri".equals(next.getStringExtra("type"))) {
                next.setData(uris.get(0));
            } else {
                next.putParcelableArrayListExtra("video_and_image", items);
            }
            startActivity(next);
        }
        finish();
    }
}
