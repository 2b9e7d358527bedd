/*
 * Stand-in for the context-menu library's ContextMenuDialogFragment: a dialog at the top right that
 * lists the menu objects, each row as tall as the action bar, and calls the listeners with the row
 * and its position, then closes.
 */
package com.yalantis.contextmenu.lib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

public class ContextMenuDialogFragment extends DialogFragment {
    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private MenuParams params;
    private OnMenuItemClickListener itemClickListener;
    private OnMenuItemLongClickListener itemLongClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams params) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.params = params;
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    public void setItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(OnMenuItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * The rows are plain text views in list order that appear and leave at once, unlike the
     * library, which animates its menu items in and out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < params.menuObjects.size(); i++) {
            list.addView(row(params.menuObjects.get(i), i),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params.actionBarSize));
        }
        return list;
    }

    private View row(MenuObject object, final int position) {
        TextView row = new TextView(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(16, 0, 16, 0);
        row.setCompoundDrawablePadding(16);
        row.setText(object.title);
        Drawable icon = object.icon(getContext());
        if (icon != null) {
            int size = params.actionBarSize * 2 / 3;
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawables(icon, null, null, null);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onMenuItemClick(view, position);
                }
                dismiss();
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onMenuItemLongClick(view, position);
                }
                dismiss();
                return true;
            }
        });
        return row;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(params.closableOutside);
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.END);
    }
}
