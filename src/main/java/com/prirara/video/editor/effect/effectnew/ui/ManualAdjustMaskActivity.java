/*
 * Lets the user refine a cut-out mask by painting on a SplashContainerView placed over a source
 * bitmap. Bitmaps move between screens through static fields. When the activity is launched with
 * From "fromCutEffect", sourceBitmap must already be set, resultBitmap is created to match it if
 * it is missing, and on confirm the container's foreground result is written back to resultBitmap.
 * onCreate sizes the container from the screen, wires the mode, edit, brush and action controls,
 * and then loads the bitmaps. In onDestroy, shouldRecycle decides whether those static bitmaps are
 * freed; confirm and back both clear it so the bitmaps outlive this activity.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.base.BaseActivity;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.cut.utils.WindowUtils;
import com.prirara.video.editor.effect.effectnew.view.SplashContainerView;
import com.prirara.video.editor.effect.effectnew.view.SplashView;

public class ManualAdjustMaskActivity extends BaseActivity {
    /**
     * Set from the container's dirty flag when the user confirms.
     */
    boolean hasChanges;
    FrameLayout maskContainer;
    View confirmButton;
    View loadingView;

    SplashContainerView splashContainer;
    TextView eraseModeLabel;
    TextView moveModeLabel;
    TextView addModeLabel;
    ImageView moveModeIcon;
    ImageView addModeIcon;
    ImageView eraseModeIcon;
    TextView hintText;

    private Bitmap cachedBitmap = null;
    /**
     * Stays true unless the user confirms or goes back. An activity destroyed any other way
     * therefore recycles the static bitmaps and clears them.
     */
    private boolean shouldRecycle = true;
    boolean moveMode = false;
    private int brushStyle = 0;
    /**
     * The static bitmaps and flags are shared with the screens that open this one or are opened by
     * it. hasOriginal and showHint are only read here, apart from showHint being cleared on
     * confirm.
     */
    public static Bitmap sourceBitmap;
    public static Bitmap resultBitmap;
    public static boolean hasOriginal;
    public static boolean hasStroke;
    public static boolean showHint;
    /**
     * This starting value is replaced in onCreate before any view is set up.
     */
    int containerHeight = 1680;
    /**
     * Read from the "SelIndex" extra, with -1 when it is absent, and forwarded unchanged to
     * CutSpiralActivity.
     */
    private int selectedIndex = -1;
    boolean fromCutEffect = false;

    private void bindActionButtons() {
        findViewById(R.id.tvUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasOriginal and showHint are set and no stroke has been recorded,
                // confirming only shows a toast and stays on this screen.
                if (hasOriginal && hasOriginal && !hasStroke) {
                    if (showHint) {
                        Toast.makeText(ManualAdjustMaskActivity.this, "Please draw\u00a0the area you want", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // If there is no container, the confirm tap does nothing at all.
                if (splashContainer != null) {
                    hasChanges = splashContainer.isSplashDirty();
                    resultBitmap = splashContainer.getForeResultBitmap();
                    ManualAdjustMaskActivity.showHint = false;
                    // shouldRecycle is cleared before leaving so that onDestroy keeps sourceBitmap
                    // and resultBitmap for the next screen.
                    shouldRecycle = false;
                    if (fromCutEffect) {
                        // The caller gets result code 293, and the new mask is in the static
                        // resultBitmap.
                        setResult(293);
                        finish();
                    } else {
                        Intent intent = new Intent(ManualAdjustMaskActivity.this, CutSpiralActivity.class);
                        intent.putExtra("SelIndex", selectedIndex);
                        ManualAdjustMaskActivity.this.startActivity(intent);
                        ManualAdjustMaskActivity.this.finish();
                    }
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back also keeps the static bitmaps alive in onDestroy.
                ManualAdjustMaskActivity.this.shouldRecycle = false;
                ManualAdjustMaskActivity.this.onBackImpl();
            }
        });
    }

    /**
     * Each of the four clickable edit buttons forwards to one container operation. All eight edit
     * buttons then start disabled, and the container's ControlStateListener callbacks enable them
     * in pairs.
     */
    private void bindEditButtons() {
        findViewById(R.id.btnRedo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashContainer != null) {
                    splashContainer.resetSplash();
                }
            }
        });
        findViewById(R.id.btnUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashContainer != null) {
                    splashContainer.finishSplash();
                }
            }
        });
        findViewById(R.id.btnFixMin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashContainer != null) {
                    splashContainer.redoSplash();
                }
            }
        });
        findViewById(R.id.btnZoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashContainer != null) {
                    splashContainer.undoSplash();
                }
            }
        });
        findViewById(R.id.btnFixMax).setEnabled(false);
        findViewById(R.id.btnDown).setEnabled(false);
        findViewById(R.id.btnZoomMax).setEnabled(false);
        findViewById(R.id.btnUp).setEnabled(false);
        findViewById(R.id.btnUndo).setEnabled(false);
        findViewById(R.id.btnRedo).setEnabled(false);
        findViewById(R.id.btnZoom).setEnabled(false);
        findViewById(R.id.btnFixMin).setEnabled(false);
    }

    private void setupLoadingView() {
        loadingView = findViewById(R.id.ad_loading_view);
        // Swallow clicks and touches while the loading view is shown
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        hintText = (TextView) findViewById(R.id.loading_hint);
        ImageView adTipIv = (ImageView) findViewById(R.id.ad_tip_iv);
        com.bumptech.glide.Glide.with(this).load(R.drawable.ad_loading).into(adTipIv);
    }

    private void setupBrushControls() {
        // brushStyle is set to 0 here so that the performClick below passes the != 4 check. With 0
        // != 4, it applies style 4 to the container and selects tv_spiral.
        brushStyle = 0;
        findViewById(R.id.paint_style_text_cutout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the style that is already active is ignored, so the container is not
                // reset to the same style.
                if (ManualAdjustMaskActivity.this.splashContainer != null && ManualAdjustMaskActivity.this.brushStyle != 3) {
                    ManualAdjustMaskActivity.this.resetBrushButtons();
                    ManualAdjustMaskActivity.this.brushStyle = 3;
                    ManualAdjustMaskActivity.this.splashContainer.setPaintBrushStyle(ManualAdjustMaskActivity.this.brushStyle);
                    ManualAdjustMaskActivity.this.findViewById(R.id.tv_split_border).setSelected(true);
                }
            }
        });
        findViewById(R.id.paint_style_bitmap_cutout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ManualAdjustMaskActivity.this.splashContainer != null && ManualAdjustMaskActivity.this.brushStyle != 4) {
                    ManualAdjustMaskActivity.this.brushStyle = 4;
                    ManualAdjustMaskActivity.this.splashContainer.setPaintBrushStyle(ManualAdjustMaskActivity.this.brushStyle);
                    ManualAdjustMaskActivity.this.resetBrushButtons();
                    ManualAdjustMaskActivity.this.findViewById(R.id.tv_spiral).setSelected(true);
                }
            }
        });
        findViewById(R.id.paint_style_bitmap_cutout).performClick();
        // The slider range is 80 dp in pixels, and the stroke width is the progress plus 20, so
        // widths run from 20 to 20 plus that range. On a 3x-density screen the max is 240, and the
        // initial progress of 240/6 = 40 gives a stroke of 60 px.
        int DEFAULT_DP = DisplayUtils.dpToPx(this, 80);
        SeekBar seekBar = (SeekBar) findViewById(R.id.page_gems_seekbar);
        seekBar.setMax(DEFAULT_DP);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ManualAdjustMaskActivity.this.splashContainer != null) {
                    // The cursor appears while the value changes and is reset when the drag stops.
                    ManualAdjustMaskActivity.this.splashContainer.setStrokeWidth(progress + 20);
                    ManualAdjustMaskActivity.this.splashContainer.showCursor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ManualAdjustMaskActivity.this.splashContainer != null) {
                    ManualAdjustMaskActivity.this.splashContainer.resetCursor();
                }
            }
        });
        // Setting the progress calls onProgressChanged and so showCursor. resetCursor is then
        // called here, because no drag ends this programmatic change and onStopTrackingTouch never
        // runs.
        seekBar.setProgress(DEFAULT_DP / 6);
        if (splashContainer != null) {
            splashContainer.resetCursor();
        }
    }

    private void setupSplashView() {
        splashContainer = (SplashContainerView) findViewById(R.id.container);
        // containerHeight must already hold the computed value at this point, which onCreate sets
        // before calling setupViews.
        splashContainer.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
        splashContainer.getLayoutParams().height = containerHeight;
        // Style 4 matches the brush that setupBrushControls selects later by its performClick.
        splashContainer.setPaintBrushStyle(4);

        splashContainer.setControlEnableListener(new SplashView.ControlStateListener() {
            @Override
            public void onZoomStateChanged(boolean canZoom) {
                findViewById(R.id.btnFixMin).setEnabled(canZoom);
                findViewById(R.id.btnUp).setEnabled(canZoom);
            }

            @Override
            public void onRedoStateChanged(boolean canRedo) {
                findViewById(R.id.btnRedo).setEnabled(canRedo);
                findViewById(R.id.btnDown).setEnabled(canRedo);
            }

            @Override
            public void onUndoStateChanged(boolean canUndo) {
                findViewById(R.id.btnUndo).setEnabled(canUndo);
                findViewById(R.id.btnFixMax).setEnabled(canUndo);
            }

            @Override
            public void onMoveStateChanged(boolean canMove) {
                findViewById(R.id.btnZoom).setEnabled(canMove);
                findViewById(R.id.btnZoomMax).setEnabled(canMove);
            }

            @Override
            public void onPathDrawn() {
            }
        });
    }

    private void setupModeButtons() {
        maskContainer = (FrameLayout) findViewById(R.id.content_container);
        confirmButton = findViewById(R.id.tvUse);
        moveModeLabel = (TextView) findViewById(R.id.tvFinger);
        addModeLabel = (TextView) findViewById(R.id.tvLight);
        eraseModeLabel = (TextView) findViewById(R.id.tvErasing);
        moveModeIcon = (ImageView) findViewById(R.id.ivFingerImg);
        addModeIcon = (ImageView) findViewById(R.id.ivLightImg);
        eraseModeIcon = (ImageView) findViewById(R.id.ivErasingImg);

        // Add mode is the starting mode of the container.
        findViewById(R.id.iv_add).setSelected(true);
        if (splashContainer != null) {
            splashContainer.setAddMode(true);
        }

        findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashContainer != null) {
                    splashContainer.setAddMode(true);
                }
                // resetModeButtons turns move mode off and clears every highlight, so after this
                // click only the chosen mode looks selected.
                ManualAdjustMaskActivity.this.resetModeButtons();
                addModeIcon.setSelected(true);
                addModeLabel.setTextColor(Color.WHITE);
            }
        });

        findViewById(R.id.iv_erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashContainer != null) {
                    splashContainer.setAddMode(false);
                }
                ManualAdjustMaskActivity.this.resetModeButtons();
                eraseModeIcon.setSelected(true);
                eraseModeLabel.setTextColor(Color.WHITE);
            }
        });

        findViewById(R.id.iv_contour_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move mode is layered on top of the container's add or erase setting. For
                // example, choosing erase and then move leaves add mode false while moving, and
                // choosing add or erase again turns move mode off.
                ManualAdjustMaskActivity.this.resetModeButtons();
                if (splashContainer != null) {
                    moveMode = true;
                    splashContainer.setMoveMode(true);
                }
                moveModeIcon.setSelected(true);
                moveModeLabel.setTextColor(Color.WHITE);
            }
        });
    }

    private void setupViews() {
        // The splash view is set up first because the steps after it check or use splashContainer.
        setupSplashView();
        setupModeButtons();
        bindActionButtons();
        bindEditButtons();
        setupBrushControls();

        // The hint dialog is shown only when both hasOriginal and showHint are set.
        if (hasOriginal && showHint) {
            new HintDialog(this).show();
        }
        // This repeats the style that the performClick already applied in setupBrushControls.
        brushStyle = 4;
        setupLoadingView();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void onBackImpl() {
        finish();
    }

    /**
     * splashContainer is used here without a null check, so this must only run after
     * setupSplashView has found the container.
     */
    void resetModeButtons() {
        moveMode = false;
        splashContainer.setMoveMode(false);
        // The same colour value is used for every mode label that is not selected.
        moveModeLabel.setTextColor(-8882554);
        addModeLabel.setTextColor(-8882554);
        eraseModeLabel.setTextColor(-8882554);
        moveModeIcon.setSelected(false);
        addModeIcon.setSelected(false);
        eraseModeIcon.setSelected(false);
    }

    void resetBrushButtons() {
        findViewById(R.id.tv_spiral).setSelected(false);
        findViewById(R.id.tv_split_border).setSelected(false);
    }

    /**
     * Bitmaps are loaded only in fromCutEffect mode. Otherwise the loading view and the confirm
     * button keep whatever visibility the layout gives them.
     */
    void initData() {
        if (fromCutEffect) {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                Toast.makeText(this, "Please select an image!", Toast.LENGTH_LONG).show();
                // Leaving through the back button clears shouldRecycle and finishes the activity.
                findViewById(R.id.btn_back).performClick();
                return;
            }
            if (resultBitmap == null || resultBitmap.isRecycled()) {
                // A blank ARGB_8888 bitmap the same size as the source is created, at 4 bytes per
                // pixel. For a 1080 × 1920 source that is about 8.3 MB.
                resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // This is called from onCreate on the UI thread, so runOnUiThread runs the block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (splashContainer != null) {
                        splashContainer.setSourceBitmap(sourceBitmap, resultBitmap, containerHeight);
                        splashContainer.invalidate();
                    }
                    // The loading overlay is hidden and the confirm button shown only after the
                    // bitmaps reach the container.
                    loadingView.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_adjust_mask);
        WindowUtils.setStatusBarColor(this, 0x00000000);
        WindowUtils.applyTopInset(findViewById(R.id.rl_bg));
        String from = getIntent().getStringExtra("From");
        if ("fromCutEffect".equals(from)) {
            fromCutEffect = true;
        }
        selectedIndex = getIntent().getIntExtra("SelIndex", -1);
        // The container leaves 190 dp of the screen for the controls. For example, a 2400 px
        // screen at 3x density gives 2400 − 570 = 1830 px.
        containerHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 190f);
        setupViews();
        initData();
        // hasStroke is reset at each launch, so the confirm check starts with no stroke recorded.
        hasStroke = false;
    }

    @Override
    protected void onDestroy() {
        if (splashContainer != null) {
            // The container is released first and told whether the bitmaps should be recycled,
            // before the static references are dropped.
            splashContainer.releaseResources(shouldRecycle);
        }
        if (shouldRecycle) {
            recycleBitmap(sourceBitmap);
            recycleBitmap(resultBitmap);
            sourceBitmap = null;
            resultBitmap = null;
        }
        // cachedBitmap is recycled whatever shouldRecycle says, because it is private to this
        // instance.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the back button so shouldRecycle is cleared
        // in the same way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.btn_back).performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
