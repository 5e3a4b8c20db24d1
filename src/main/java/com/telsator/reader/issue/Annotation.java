package com.telsator.reader.issue;

/**
 * A hyperlink of an article (&lt;hyperlink&gt; in magazine.xml); none of its fields are kept.
 */
public final class Annotation {
}
