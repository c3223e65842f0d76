package app.util.tutorial;

/**
 * How a tutorial sequence shows: the wait before each step, the overlay and highlight colours,
 * whether a tap on the overlay ends the step, and the fade-in time.
 */
public class TutorialOptions {
    int delay;
    int overlayColor;
    int circleColor;
    boolean cancelable;
    int duration;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
