package com.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Stand-in for the ijkplayer video view: the real player is a native renderer that cannot run
 * here, so this is a plain android.widget.VideoView under the name the layouts use.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
