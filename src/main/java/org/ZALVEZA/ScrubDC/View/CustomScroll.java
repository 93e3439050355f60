package org.ZALVEZA.ScrubDC.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view around a chat that can tell whether its last line is showing.
 */
public class CustomScroll extends ScrollView {
    private int lineHeight;

    public CustomScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineHeight(int px) {
        lineHeight = px;
    }

    /**
     * True when the bottom of the content is at most one line height below the visible area.
     */
    public boolean getAtBottom() {
        View child = getChildAt(0);
        if (child == null) {
            return true;
        }
        return child.getBottom() - (getScrollY() + getHeight()) <= lineHeight;
    }

    public void scrollToBottom() {
        View child = getChildAt(0);
        if (child != null) {
            // scrollTo clamps to the child, and unlike fullScroll it leaves the focus alone.
            scrollTo(0, child.getBottom());
        }
    }
}
