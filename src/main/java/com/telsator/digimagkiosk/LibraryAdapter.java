/*
 * Feeds the library grid from the volatile issues list. notifyDataSetChanged splits the list into
 * bundles (parent issues) and segment values, and refreshes both spinners. It then keeps the
 * non-parent issues that pass both filters in shown, which getCount, getItem and getView read.
 * bindView draws each item's state and download controls and stores the Issue as the view's tag.
 */
package com.telsator.digimagkiosk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.CustomAttributes;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.sharedlibrary.IssuePreviewHandler;
import com.telsator.digimagsolution.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's grid: the loaded issues without the bundles, narrowed by the filter spinners (a
 * bundle's issues; the issues whose custom attribute "segment" has a value), one
 * R.layout.libraryissueview each, tagged with its Issue.
 */
final class LibraryAdapter extends BaseAdapter {

    private DMLibrary library;
    /** The sorted issues of the last load, set on any thread; read when the data set changes. */
    volatile List issues = new ArrayList();
    private List shown = new ArrayList();
    /**
     * The parent issues in load order; bundle spinner position p maps to bundles.get(p - 1),
     * because entry 0 means all issues.
     */
    private List bundles = new ArrayList();
    private List bundleNames = new ArrayList();
    /**
     * Entry 0 is the "all segments" text, so a spinner position indexes this list directly.
     */
    private List segments = new ArrayList();

    LibraryAdapter(DMLibrary library) {
        this.library = library;
    }

    @Override
    public final int getCount() {
        return shown.size();
    }

    @Override
    public final Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return ((Issue) shown.get(position)).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Issue issue = (Issue) shown.get(position);
        View view = convertView;
        // A recycled view is reused only when its tag is this same Issue object. Otherwise a new
        // view is inflated and the cover image loaded, so a reused view never shows another
        // issue's cover.
        if (view == null || view.getTag() != issue) {
            view = LayoutInflater.from(library).inflate(R.layout.libraryissueview, parent, false);
            new IssuePreviewHandler(library, view, issue).showImage("cover_");
        }
        bindView(view, issue);
        return view;
    }

    /**
     * Shows the issue's state: not purchased (greyed), purchased (download), downloading (progress,
     * pause), paused (resume), installing, installed.
     */
    final void bindView(View view, Issue issue) {
        view.setTag(issue);
        final String state = issue.getIssueState();
        // True only for the issue whose download is running right now; a "downloading" issue can
        // also be paused.
        final boolean live = KioskFacade.getInstance().getDownloadManager().isDownloading(issue);
        final boolean loading = state.equals("downloading") || state.equals("installing");
        view.findViewById(R.id.disabled_bg).setVisibility(state.equals("notPurchased") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.downloading_bg).setVisibility(loading ? View.VISIBLE : View.GONE);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        progress.setProgress((int) issue.getProgress());
        final TextView text = (TextView) view.findViewById(R.id.progress_text);
        if (state.equals("installing")) {
            text.setText(R.string.installing);
        } else if (state.equals("downloading")) {
            // The progress is cut to a whole number, e.g. 42.7 shows as "42%".
            text.setText((int) issue.getProgress() + "%");
        } else {
            text.setText(issue.getName());
        }
        final ImageView icon = (ImageView) view.findViewById(R.id.download_image);
        icon.setVisibility(View.VISIBLE);
        if (state.equals("downloading") && live) {
            icon.setImageResource(R.drawable.librarydownloadpause);
        } else if (state.equals("downloading") || state.equals("purchased") && issue.getProgress() > 0) {
            icon.setImageResource(R.drawable.librarydownloadrefresh);
        } else if (state.equals("purchased")) {
            icon.setImageResource(R.drawable.librarydownload);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the loaded issues and the filters before the grid redraws.
     */
    @Override
    public final void notifyDataSetChanged() {
        // One read of the volatile field, so both passes below work on the same list even if a new
        // load replaces it meanwhile.
        final List all = issues;
        final List newBundles = new ArrayList();
        final List newBundleNames = new ArrayList();
        final List newSegments = new ArrayList();
        newBundleNames.add(library.getString(R.string.all_issues));
        newSegments.add(library.getString(R.string.all_segments));
        for (Object o : all) {
            final Issue issue = (Issue) o;
            if (issue.isParent()) {
                newBundles.add(issue);
                newBundleNames.add(issue.getName());
            } else {
                final String segment = getSegment(issue);
                if (segment != null && !newSegments.contains(segment)) {
                    newSegments.add(segment);
                }
            }
        }
        // Assigned before the spinners change, because a new selection can run this method again
        // and index into bundles.
        bundles = newBundles;
        setEntries(library.libraryFilter, bundleNames, newBundleNames);
        setEntries(library.segmentFilter, segments, newSegments);

        // Position 0 (all) or -1 (nothing selected) applies no filter. For example, position 2
        // keeps the children of bundles.get(1).
        final int bundle = library.libraryFilter.getSelectedItemPosition();
        final int segment = library.segmentFilter.getSelectedItemPosition();
        final List filtered = new ArrayList();
        for (Object o : all) {
            final Issue issue = (Issue) o;
            if (!issue.isParent()
                    && (bundle <= 0 || issue.getParentId() == ((Issue) bundles.get(bundle - 1)).getId())
                    && (segment <= 0 || segments.get(segment).equals(getSegment(issue)))) {
                filtered.add(issue);
            }
        }
        shown = filtered;
        super.notifyDataSetChanged();

        // Selects the issue stored in library.selectedIssueId once, then clears the id to 0 so
        // later refreshes do not jump back to it.
        for (int i = 0; i < shown.size(); i++) {
            if (((Issue) shown.get(i)).getId() == library.selectedIssueId) {
                library.container.setSelection(i);
                library.selectedIssueId = 0;
                break;
            }
        }
    }

    /**
     * Returns the value of the first custom attribute named "segment", or null when the issue has
     * none.
     */
    private static String getSegment(Issue issue) {
        for (Object o : issue.getCustom()) {
            final CustomAttributes attribute = (CustomAttributes) o;
            if ("segment".equals(attribute.getName())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    /**
     * Gives the spinner new entries when they changed, keeping the selected one where it stays.
     * The entries are taken over first, as a selection runs notifyDataSetChanged again.
     */
    private void setEntries(Spinner spinner, List entries, List newEntries) {
        // List.equals compares element by element, so unchanged entries keep the current adapter
        // and selection.
        if (!newEntries.equals(entries)) {
            // For example, with "B" selected and new entries [all, A, C, B], the selection moves
            // to 3. An entry that disappeared gives -1, which becomes 0 (all).
            final int selected = newEntries.indexOf(spinner.getSelectedItem());
            entries.clear();
            entries.addAll(newEntries);
            final ArrayAdapter entriesAdapter = new ArrayAdapter(library, android.R.layout.simple_spinner_item, newEntries);
            entriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(entriesAdapter);
            spinner.setSelection(selected < 0 ? 0 : selected);
        }
    }
}
