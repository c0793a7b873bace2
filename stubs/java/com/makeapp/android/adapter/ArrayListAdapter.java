// Stand-in for the makeapp utility library's ArrayListAdapter: written from this app's calls.
package com.makeapp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private final List<T> items = new ArrayList<T>();

    public ArrayListAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    public abstract void fillView(ViewGroup parent, View view, T item, int position);

    public void addAll(Collection<? extends T> list) {
        items.addAll(list);
    }

    public void cleanAddAll(Collection<? extends T> list) {
        items.clear();
        items.addAll(list);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        fillView(parent, view, getItem(position), position);
        return view;
    }
}
