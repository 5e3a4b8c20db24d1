package com.telsator.reader.issue;

/**
 * Scale factors of the horizontal (landscape) and vertical (portrait) pages.
 */
final class ScaleFactors {
    /**
     * Every factor starts at 1, so an orientation whose factors are never set is not scaled.
     */
    float horizontalX = 1f;
    float horizontalY = 1f;
    float verticalX = 1f;
    float verticalY = 1f;
}
