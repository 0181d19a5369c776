package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.OnClickListViewMenuListener;
import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of title (KEY_TITLE), subtitle (KEY_SUBTITLE) and info (KEY_INFO), each with a popup menu
 * of delete, rename and, when shareable, share. A tap on a row calls onClickItem(position); a
 * menu choice calls onClickOption(menu item id, position).
 */
public class ListViewMenuAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> items;
    private final boolean shareable;
    private OnClickListViewMenuListener mListener;

    public ListViewMenuAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this(context, items, true);
    }

    public ListViewMenuAdapter(Context context, ArrayList<HashMap<String, String>> items, boolean shareable) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.shareable = shareable;
    }

    public void setOnClickListViewMenuListener(OnClickListViewMenuListener listener) {
        mListener = listener;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void renameItem(int position, String newTitle) {
        items.get(position).put(Constant.KEY_TITLE, newTitle);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_menu, parent, false);
        HashMap<String, String> item = items.get(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.get(Constant.KEY_TITLE));
        TextView txtSubtitle = (TextView) row.findViewById(R.id.txtSubtitle);
        String subtitle = item.get(Constant.KEY_SUBTITLE);
        txtSubtitle.setText(subtitle);
        txtSubtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.txtInfo)).setText(item.get(Constant.KEY_INFO));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickItem(position);
                }
            }
        });
        row.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v, position);
            }
        });
        return row;
    }

    private void showMenu(View anchor, final int position) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(R.menu.menu_list_item);
        popup.getMenu().findItem(R.id.action_share).setVisible(shareable);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mListener != null) {
                    mListener.onClickOption(menuItem.getItemId(), position);
                }
                return true;
            }
        });
        popup.show();
    }
}
