/*
 * Checks that calls on a DrawableWrapper arrive at the Drawable it wraps: a Recording delegate
 * counts draws and keeps the last tint list, and Robolectric runs the Android framework classes on
 * the JVM.
 */
package drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {

    /** Records what reaches it. */
    private static class Recording extends Drawable {
        int draws;
        ColorStateList tint;

        @Override public void draw(Canvas canvas) { draws++; }
        /**
         * setAlpha, setColorFilter and getOpacity are abstract in Drawable, so these bodies only
         * complete the subclass and record nothing.
         */
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
        @Override public void setTintList(ColorStateList tint) { this.tint = tint; }
    }

    @Test
    public void forwardsToItsDelegate() {
        Recording delegate = new Recording();
        DrawableWrapper wrapper = new DrawableWrapper(delegate);
        int[] pressed = {android.R.attr.state_pressed};

        wrapper.draw(new Canvas());
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setLevel(5);
        wrapper.setState(pressed);
        wrapper.setTint(Color.RED);

        assertEquals(1, delegate.draws);
        // Bounds, level and state are read back through Drawable's own getters, so Recording needs
        // no override to keep them.
        assertEquals(new Rect(1, 2, 30, 40), delegate.getBounds());
        assertEquals(5, delegate.getLevel());
        assertArrayEquals(pressed, delegate.getState());
        // Drawable.setTint(int) passes ColorStateList.valueOf(color) to setTintList, so a
        // forwarded red comes back as the recorded list's default color.
        assertEquals(Color.RED, delegate.tint.getDefaultColor());
    }
}
