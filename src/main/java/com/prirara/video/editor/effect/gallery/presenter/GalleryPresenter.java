/*
 * Relays cursor events from GalleryModelImpl to GalleryFragment and passes refreshing and editing
 * state from the view side to the model. The model is created with this presenter as its callback
 * target. destroy drops both references, after which cursor events are ignored and getActivity and
 * getSelectFolder return null.
 */
package com.prirara.video.editor.effect.gallery.presenter;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.prirara.video.editor.effect.gallery.model.GalleryModel;
import com.prirara.video.editor.effect.gallery.model.GalleryModelImpl;
import com.prirara.video.editor.effect.gallery.view.GalleryFragment;

/**
 * M：具体点的数据结构
 * V：图片展示的控件
 * @see com.prirara.video.editor.effect.gallery.view.GalleryFragment
 * @see com.prirara.video.editor.effect.gallery.model.GalleryModelImpl
 */
public class GalleryPresenter implements GalleryContract {

    private GalleryFragment view;

    private GalleryModel galleryModel;

    public GalleryPresenter(GalleryFragment view) {
        this.view = view;
        galleryModel = new GalleryModelImpl(this);
    }

    @Override
    public void onCursorLoaded(Cursor data) {
        if (view != null) {
            view.onCursorLoaded(data);
        }
    }

    @Override
    public void onCursorReset() {
        if (view != null) {
            view.onCursorReset();
        }
    }

    @Override
    public void onCursorUpdated(Cursor data) {
        if (view != null) {
            view.onCursorUpdated(data);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (galleryModel != null) {
            galleryModel.setRefreshing(isRefreshing);
        }
    }

    /**
     * Must run only once: a second call dereferences the null model.
     */
    @Override
    public void destroy() {
        galleryModel.destroy();
        galleryModel = null;
        view = null;
    }

    /**
     * Checks the view rather than the model; destroy clears both together.
     */
    @Override
    public void setEditing(boolean isEditing) {
        if (view != null) {
            galleryModel.setEditing(isEditing);
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return view != null ? view.getActivity() : null;
    }

    @Override
    public String getSelectFolder() {
        return view != null ? view.getSelectFolder() : null;
    }

}
