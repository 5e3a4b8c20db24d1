package com.telsator.reader.issue;

/**
 * An element of a page in magazine.xml; none of its fields are kept.
 */
public final class Element {
}
