package app.ui.actions;

import melsatro.co.uk.infinivocgm.AlarmActivity;
import melsatro.co.uk.infinivocgm.CircleView;

import android.view.MotionEvent;
import android.view.View;

import g.a.g_2;

public final class AlarmCircleTouchListener implements View.OnTouchListener {
    public final AlarmActivity activity;
    public final g_2 dragHandler;
    public final CircleView circleView;

    public AlarmCircleTouchListener(final AlarmActivity activity, final g_2 dragHandler, final CircleView circleView) {
        this.activity = activity;
        this.dragHandler = dragHandler;
        this.circleView = circleView;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final AlarmActivity activity = this.activity;
        final g_2 dragHandler = this.dragHandler;
        final CircleView circleView = this.circleView;
        // 0 = ACTION_DOWN, 1 = ACTION_UP
        if (motionEvent.getAction() == 0) {
            // Returning true after a press claims the gesture, so the later release reaches this
            // listener.
            activity.disposables.c(dragHandler.q(new AlarmActivity.CountdownConsumer(activity, circleView), g.a.s.b.a.e_4, g.a.s.b.a.c, g.a.s.b.a.d));
            return true;
        }
        if (motionEvent.getAction() == 1) {
            // Release resets the circle to empty before disposables.d() runs.
            circleView.setPercentage(0);
            activity.disposables.d();
        }
        // Release and all other actions are reported as not consumed.
        return false;
    }
}
