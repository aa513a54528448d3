/*
 * Drives a press-and-hold on the alarm circle. A press subscribes to the drag observable, whose
 * values go to a CountdownConsumer for the activity and circle. A release resets the circle and
 * drops the activity's subscriptions.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.AlarmActivity;
import melsatro.co.uk.infinivocgm.CircleView;

import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;

public final class AlarmCircleTouchListener implements View.OnTouchListener {
    public final AlarmActivity activity;
    public final Observable dragHandler;
    public final CircleView circleView;

    public AlarmCircleTouchListener(final AlarmActivity activity, final Observable dragHandler, final CircleView circleView) {
        this.activity = activity;
        this.dragHandler = dragHandler;
        this.circleView = circleView;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final AlarmActivity activity = this.activity;
        final Observable dragHandler = this.dragHandler;
        final CircleView circleView = this.circleView;
        // 0 = ACTION_DOWN, 1 = ACTION_UP
        if (motionEvent.getAction() == 0) {
            activity.disposables.add(dragHandler.subscribe(new melsatro.co.uk.infinivocgm.CountdownConsumer(activity, circleView), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()));
            return true;
        }
        if (motionEvent.getAction() == 1) {
            circleView.setPercentage(0);
            // The whole container is cleared, so anything else the activity added to it ends along
            // with the countdown subscription.
            activity.disposables.clear();
        }
        return false;
    }
}
