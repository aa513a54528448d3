/*
 * Implements ExportDetailsAdapter.ExportItemListener and only stores the export fragment it was
 * built with.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.ExportDetailsFragment;

public class ExportDetailsHolder implements ExportDetailsAdapter.ExportItemListener {
    public final ExportDetailsFragment fragment;

    public ExportDetailsHolder(ExportDetailsFragment fragmentRef) {
        this.fragment = fragmentRef;
    }
}
