/*
 * Error callback bound to one SensorIdFragment: any failure passed to accept hides that fragment's
 * progress bar and reveals its error message.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.view.View;

import io.reactivex.functions.Consumer;

public class SensorIdErrorConsumer implements Consumer {
    public final SensorIdFragment fragment;

    public SensorIdErrorConsumer(SensorIdFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void accept(Object o) {
        Throwable throwable = (Throwable) o;
        // Writes the fragment's views directly, so it needs the fragment's binding to exist when
        // it runs.
        this.fragment.binding.progressBar.setVisibility(View.GONE);
        this.fragment.binding.errorMessage.setVisibility(View.VISIBLE);

    }
}
