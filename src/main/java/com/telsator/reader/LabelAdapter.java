package com.telsator.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.sharedlibrary.Log;

/**
 * This class populates rows of the label gallery.
 */
public final class LabelAdapter extends BaseAdapter
{
	/** The page viewer to which this label adapter applies. */
	private PageViewer pageViewer;
	/** The context. */
	private Context context;

	/**
	 * Create a new LabelAdapter.
	 * @param pageViewer The pageViewer which makes use of this LabelAdapter.
	 * @param context The context for this LabelAdapter.
	 */
	public LabelAdapter(final PageViewer pageViewer, final Context context)
	{
		this.pageViewer = pageViewer;
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		Log.write("Reader", "LabelAdapter.getCount = " + pageViewer.labels.size());
		// The count follows the shared labels list, so notify this adapter after that list
		// changes.
		return pageViewer.labels.size();
	}

	@Override
	public final Object getItem(final int position)
	{
		// Rows read labels from pageViewer.labels directly, so this always returns null.
		return null;
	}

	@Override
	public final long getItemId(final int position)
	{
		// The position doubles as the id, so ids stay stable only while the label list keeps its
		// order.
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		Log.write("Reader", "LabelAdapter.getView position = " + position);
		View row;
		LabelViewHolder holder;

		// If convertview is null, inflate.
		if (convertView == null)
		{
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent, so the layout's root layout params are not applied.
			row = inflater.inflate(R.layout.labelgallery_supporting, null);

			// Store references to avoid further findViewById calls.
			holder = new LabelViewHolder();
			holder.textView = (TextView) row.findViewById(R.id.LabelTextView);

			row.setTag(holder);
		}
		else
		{
			row = convertView;

			// Recycled rows always carry a holder, because every row is created in the branch
			// above.
			holder = (LabelViewHolder) row.getTag();
		}

		// Set text.
		holder.textView.setText((CharSequence) pageViewer.labels.get(position));

		// Return the row.
		return row;
	}
}
