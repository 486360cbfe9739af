/*
 * Supplies the shared AppMain.kindKeys list to rows that show each entry's name. The count and the
 * items are read from that list on every call, so the rows follow whatever the list holds at that
 * moment.
 */
package player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gqzb.cr.R;
import com.utils.AppMain;
import com.utils.MListView;

public class KindAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return AppMain.kindKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return AppMain.kindKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kind_item, null);
            holder.nameView = view.findViewById(R.id.kind_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // the list asks for the row without its data
        if(((MListView)viewGroup).skipBinding) {
            return view;
        }

        // Only the name is bound, using the TextView cached in the row's holder.
        holder.nameView.setText(AppMain.kindKeys.get(i).getName());
        return view;
    }
}
