/*
 * Hosts the music picker screen: a search field that forwards every edit to the embedded
 * MVMusicFragment, a back button, and a button that opens the history screen. Back, whether from
 * the key or the button, first leaves search mode by clearing the query when the fragment reports
 * that mode, and closes the activity only otherwise. A touch while the search field has focus
 * clears that focus, and losing focus hides the soft keyboard. The intent's "rhythm" flag is
 * handed to the fragment when the screen is created.
 */
package com.prirara.video.editor.effect.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.activitys.MVBaseActivity;

public class MVMusicActivity extends MVBaseActivity implements TextWatcher {
    /**
     * Null when the container holds no MVMusicFragment; each use checks for null and then falls
     * back to plain back handling or skips the search.
     */
    private MVMusicFragment musicFragment;
    private EditText searchInput;

    @Override
    protected void initViews() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Clearing focus fires the focus listener set in onCreate, which hides the keyboard; the
        // event is still dispatched normally afterwards.
        if (this.searchInput != null && this.searchInput.isFocused()) {
            this.searchInput.clearFocus();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in search mode leaves search by clearing the query
        // instead of closing the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.musicFragment != null && this.musicFragment.isSearchMode()) {
                if (this.searchInput != null) {
                    this.searchInput.clearFocus();
                    // setText fires afterTextChanged, so the fragment receives an empty query
                    // through search, and returning true consumes the key so the activity stays
                    // open.
                    this.searchInput.setText("");
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mv_music);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the back key in onKeyDown, so both back paths behave alike.
                if (musicFragment == null || !musicFragment.isSearchMode()) {
                    finish();
                } else if (searchInput != null) {
                    searchInput.clearFocus();
                    searchInput.setText("");
                }
            }
        });
        findViewById(R.id.iv_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MVMusicActivity.this.startActivity(new Intent(MVMusicActivity.this, MVMusicHistoryActivity.class));
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            Fragment fragment = supportFragmentManager.findFragmentById(R.id.music_container);
            // instanceof also rejects null, so musicFragment stays null when the container is
            // empty or holds another fragment type.
            if (fragment instanceof MVMusicFragment) {
                MVMusicFragment musicFragment = (MVMusicFragment) fragment;
                this.musicFragment = musicFragment;
                // When the "rhythm" extra is missing, the fragment gets false.
                musicFragment.setAutoDuration(getIntent().getBooleanExtra("rhythm", false));
            }
        }
        EditText editText = (EditText) findViewById(R.id.et_query);
        this.searchInput = editText;
        editText.addTextChangedListener(this);
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only losing focus hides the keyboard. Any exception from the service lookup or
                // the hide call is printed and ignored.
                if (!hasFocus) {
                    try {
                        ((InputMethodManager) MVMusicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MVMusicActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs both for typing and for the programmatic clear, and passes the whole current text
        // rather than just the changed span.
        if (this.musicFragment != null && editable != null) {
            this.musicFragment.search(editable.toString());
        }
    }
}
