/*
 * Keeps the ordered list of picked media URIs for a selection screen and mirrors each change onto
 * SelectedListFragment. The cap comes from the view's getMaxCount; adding, opening the camera or
 * opening the gallery when full shows a tip instead. Folder names are loaded once from MediaLoader
 * at construction. After destroy the view is null, so no method that touches it may be called.
 */
package com.prirara.video.editor.effect.gallery.presenter;

import android.net.Uri;

import com.prirara.video.editor.effect.gallery.model.FolderLoader;
import com.prirara.video.editor.effect.gallery.model.MediaLoader;
import com.prirara.video.editor.effect.gallery.view.SelectedListFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectionPresenter implements SelectionContract {

    private FolderLoader folderLoader;

    private final List<String> folderNames;

    private final List<Uri> selectedUris;

    private SelectedListFragment view;

    public SelectionPresenter(SelectedListFragment view, int selectMediaType) {
        this.view = view;
        // 根据  selectMediaType 获取基本逻辑
        this.folderLoader = new MediaLoader(this, selectMediaType);
        this.selectedUris = new ArrayList<Uri>();
        this.folderNames = this.folderLoader.loadFolderNames(view.getContext());
    }

    /**
     * Null URIs are ignored. The new URI is appended, so the view is told of an insert at the last
     * position: with two items already, index 2.
     */
    public void addSelected(Uri uri) {
        if (uri == null) {
            return;
        }
        if (isSelectionFull()) {
            this.view.showFullTip();
            return;
        }
        this.selectedUris.add(uri);
        this.view.notifyItemInserted(this.selectedUris.size() - 1);
        this.view.refreshView();
    }

    @Override
    public void destroy() {
        this.view = null;
        this.folderLoader = null;
    }

    @Override
    public int getFolderCount() {
        return this.folderNames.size();
    }

    @Override
    public String getFolderName(int position) {
        return this.folderNames.get(position);
    }

    @Override
    public int getSelectedCount() {
        return this.selectedUris.size();
    }

    /**
     * Returns the live list, so changes made by the caller reach the view without any
     * notification.
     */
    public List<Uri> getSelectedUris() {
        return this.selectedUris;
    }

    /**
     * 选择的数量已达到最大数量
     */
    @Override
    public boolean isSelectionFull() {
        return this.selectedUris.size() >= this.view.getMaxCount();
    }

    @Override
    public void next() {
        this.view.submitSelected(this.selectedUris);
    }

    @Override
    public void openCamera() {
        if (isSelectionFull()) {
            this.view.showFullTip();
        } else {
            this.view.openCamera();
        }
    }

    /**
     * 加载图库
     */
    @Override
    public void openGallery() {
        if (isSelectionFull()) {
            this.view.showFullTip();
        } else {
            // 打开系统相关的资源
            this.view.openGallery();
        }
    }

    @Override
    public void pause() {
    }

    /**
     * Only indices below the current size are acted on, and the index must not be negative; the
     * empty state is shown when nothing remains.
     */
    public void removeSelected(int index) {
        if (this.selectedUris.size() > index) {
            this.selectedUris.remove(index);
            this.view.notifyItemRemoved(index);
            if (this.selectedUris.isEmpty()) {
                this.view.showEmptyState();
            }
            this.view.refreshView();
        }
    }

    /**
     * Clears all items with no per-item removal notifications; the view gets showEmptyState and
     * refreshView instead.
     */
    @Override
    public void reset() {
        this.selectedUris.clear();
        this.view.showEmptyState();
        this.view.refreshView();
    }

    @Override
    public void resume() {
    }
}
