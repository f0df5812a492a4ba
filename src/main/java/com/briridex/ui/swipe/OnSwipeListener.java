/*
 * Maps a fling to one of four swipe directions: onFling passes the gesture's start and end points
 * to getAngle, and Direction.get buckets the angle. Subclasses override onSwipe, whose result
 * becomes onFling's, so a fling is consumed only when it returns true.
 */
package com.briridex.ui.swipe;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return onSwipe(
                getDirection(
                        e1.getX(),
                        e1.getY(),
                        e2.getX(),
                        e2.getY()
                )
        );
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        return Direction.get(getAngle(x1, y1, x2, y2));
    }

    public double getAngle(float x1, float y1, float x2, float y2) {
        // y1 - y2 flips screen y so that up is positive; the +PI here and the +180 below cancel
        // modulo 360, leaving the atan2 angle in degrees within [0, 360). Upward swipe: atan2
        // gives PI/2, plus PI is 3PI/2, which is 270, plus 180 is 450, and 450 % 360 = 90, which
        // is up.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public enum Direction {
        up, down, left, right;

        public static Direction get(double angle) {
            // Ranges are half-open, so 45 is up, 135 left, 225 down and 315 right; angles from 135
            // up to 225 and any unmatched value fall to left.
            if (inRange(angle, 45, 135)) {
                return Direction.up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return Direction.right;
            } else if (inRange(angle, 225, 315)) {
                return Direction.down;
            } else {
                return Direction.left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }
}
