/*
 * Handles its own touches. Down records the grab offset, move repositions the button clamped
 * inside its parent, and up clicks only when the finger stayed within the touch slop on both axes.
 */
package welberia.catchswaadkatyohaar.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

// A FloatingActionButton the user can drag around its parent; a touch that does not move still clicks.
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * These hold the raw finger position at down and the offset from it to the view's position, so
     * the grabbed point stays under the finger while it moves.
     */
    float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                // Clamps between 0 and the parent width minus the button width. For example, a
                // button at x 300 with a down at raw 10 gives dX 290, and a move to raw -90 then
                // puts the button at 200.
                view.setX(Math.max(0, Math.min(parent.getWidth() - view.getWidth(), event.getRawX() + dX)));
                view.setY(Math.max(0, Math.min(parent.getHeight() - view.getHeight(), event.getRawY() + dY)));
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - downRawX) < slop && Math.abs(event.getRawY() - downRawY) < slop) {
                    return performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
