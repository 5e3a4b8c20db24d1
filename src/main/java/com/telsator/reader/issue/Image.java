package com.telsator.reader.issue;

/**
 * An image object of a page (&lt;image&gt; in magazine.xml); none of its fields are kept.
 */
public final class Image {
}
