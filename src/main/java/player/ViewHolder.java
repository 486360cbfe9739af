/*
 * Caches a row's icon and name views so recycled rows skip the lookups.
 */
package player;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView playingIcon;
	public TextView nameView;
}
