/*
 * Binds a list of channels to rows that show each channel's order and name, with a marker on the
 * channel that is currently playing.
 */
package player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gqzb.cr.R;
import com.utils.MListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	private List<ChannelInfo> items;
	private StringBuilder textBuilder = new StringBuilder();
	private String playingChannel;
	public ChannelAdapter(List<ChannelInfo> items) {
		this.items = items;
		// A null list is replaced by an empty one, so the adapter then reports zero rows instead
		// of failing.
		if(items == null) {
			this.items = new ArrayList<>();
		}
	}

	/**
	 * The value is only stored; rows already on screen keep their marker until getView binds them
	 * again.
	 */
	public void setPlayingChannel(String channel) {
		this.playingChannel = channel;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.epg_item, null);
			holder.playingIcon = view.findViewById(R.id.imgPlayTag);
			holder.nameView = view.findViewById(R.id.channelName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// the list asks for the row without its data
		if(((MListView)viewGroup).skipBinding) {
			return view;
		}

		ChannelInfo item = items.get(i);
		// The builder is shared by every row, so it is cleared first to keep out text from the
		// previous row. An order of 0 prints nothing before the space: order 5 named News gives "5
		// News", while order 0 gives " News".
		textBuilder.setLength(0);
		holder.nameView.setText(textBuilder.append(item.getOrder() == 0 ? "" : item.getOrder()).append(" ").append(item.getName()));
		if(!TextUtils.isEmpty(playingChannel) && playingChannel.equals(item.getName())) {
			holder.playingIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the names line up in every
			// row.
			holder.playingIcon.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
