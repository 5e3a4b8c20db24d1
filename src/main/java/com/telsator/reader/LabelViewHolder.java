package com.telsator.reader;

import android.widget.TextView;

/**
 * Keeps the views of a label gallery row, so they are looked up once.
 */
final class LabelViewHolder
{
	/** The text view that shows the label. */
	TextView textView;
}
