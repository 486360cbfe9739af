/*
 * Wraps one Drawable and forwards drawing, sizing, state, level, alpha, filtering, tint and
 * hotspot calls to it, so the wrapper can stand wherever a Drawable is expected while the wrapped
 * one does the work. The wrapper registers itself as the delegate's callback. It then re-raises
 * the delegate's invalidate and schedule requests as its own, and these reach whatever callback is
 * set on the wrapper. Bounds and level changes on the wrapper are pushed down to the delegate, so
 * the two stay in step.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The wrapped drawable; the wrapper serves as its callback for as long as it is held here.
     */
    private Drawable delegate;

    public DrawableWrapper(Drawable delegate) {
        // Goes through setDelegate so the callback link is also made at construction.
        setDelegate(delegate);
    }

    /**
     * Swaps the wrapped drawable. The old one's callback is cleared first so it stops sending
     * invalidations through this wrapper, and then the new one gets this wrapper as its callback;
     * passing null leaves no delegate attached.
     */
    public void setDelegate(Drawable drawable) {
        if (this.delegate != null) {
            this.delegate.setCallback(null);
        }
        this.delegate = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.delegate.setVisible(visible, restart);
    }

    public Drawable getDelegate() {
        return this.delegate;
    }

    @Override
    public void draw(Canvas canvas) {
        this.delegate.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return this.delegate.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the delegate's current drawable rather than the wrapper, so callers asking for
        // the current drawable see through the wrapper.
        return this.delegate.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.delegate.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.delegate.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.delegate.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.delegate.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return this.delegate.getOpacity();
    }

    @Override
    public boolean getPadding(Rect rect) {
        return this.delegate.getPadding(rect);
    }

    @Override
    public int[] getState() {
        return this.delegate.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return this.delegate.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // An invalidation from the delegate is re-raised as the wrapper's own, so the host that
        // set a callback on the wrapper redraws it; the drawable argument is not used.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        // Goes through DrawableCompat, not the Drawable method directly, as with the other
        // mirroring, hotspot, tint and jumpToCurrentState calls.
        return DrawableCompat.isAutoMirrored(this.delegate);
    }

    @Override
    public boolean isStateful() {
        return this.delegate.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(this.delegate);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Keeps the delegate's bounds equal to the wrapper's, since draw paints the delegate
        // straight onto the canvas with no offset of its own.
        this.delegate.setBounds(rect);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning the delegate's answer tells the framework whether the level change altered the
        // drawing and therefore needs a redraw.
        return this.delegate.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        // Animation frames that the delegate schedules are passed on under the wrapper and the
        // drawable argument is dropped; unscheduleDrawable does the same.
        scheduleSelf(runnable, when);
    }

    @Override
    public void setAlpha(int alpha) {
        this.delegate.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.delegate, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        this.delegate.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.delegate.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        this.delegate.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        this.delegate.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.delegate, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.delegate, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return this.delegate.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(this.delegate, tintColor);
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        DrawableCompat.setTintList(this.delegate, colorStateList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        DrawableCompat.setTintMode(this.delegate, mode);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}
