package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for ML Kit's segmenter client (not served here).
 */
public interface Segmenter {
    Task<SegmentationMask> process(InputImage image);
}
