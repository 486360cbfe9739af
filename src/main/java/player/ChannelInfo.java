/*
 * Holds one channel's name, address, category and sort position; equality and hashing depend on
 * the name alone, and ordering depends on the position.
 */
package player;

import android.text.TextUtils;

import java.io.Serializable;

public class ChannelInfo implements Serializable, Comparable<ChannelInfo> {
	private String name;
	private String url;
	private String category;
	private int order;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		ChannelInfo channel = (ChannelInfo) o;
		// Two channels match only when both names are non-empty and equal, so a channel with an
		// empty name matches nothing.
		if (TextUtils.isEmpty(channel.name) || TextUtils.isEmpty(name)) {
			return false;
		}
		return name.equals(channel.name);
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(name) ? 0 : name.hashCode();
	}

	@Override
	public int compareTo(ChannelInfo another) {
		// Sorts in ascending order, so a channel with order 2 comes before one with order 7.
		return order - another.order;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
