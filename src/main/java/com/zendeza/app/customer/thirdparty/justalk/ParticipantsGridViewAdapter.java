package com.zendeza.app.customer.thirdparty.justalk;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.app.customer.R;

import java.util.List;

public class ParticipantsGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Counts how often position 0 has been bound. It is never reset, so it also counts binds from
     * earlier data sources; getView skips a repeated bind only when the cell already holds that
     * participant's video.
     */
    private int mCount = 0;
    private boolean isVideo;
    private List<ParticipantModel> dataSource;

    public ParticipantsGridViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public List<ParticipantModel> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<ParticipantModel> dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // 当前参会人对象
        ParticipantModel part = dataSource.get(position);


        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.justalk_meeting_part_info, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_part_name);
            holder.volume = (TextView) convertView.findViewById(R.id.tv_part_vol);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            mCount++;
        }

        // A later bind of position 0 returns the view unchanged only while it already shows this
        // participant's video; any other bind (a new data source, another cell view) fills it.
        if (position == 0 && mCount > 1 && part.renderView != null && part.renderView.getParent() == convertView) {
            /***
             * 防止gridview滑动时,第一个位置的view重复播放
             */
        } else {
            holder.name.setText(part.getUsername());
            holder.volume.setText("Vol: " + part.getVolume());
            if (isVideo) {
                // 设置视频
                part.setSuperView((ViewGroup) convertView);
            } else {
                // set background color to red
                convertView.setBackgroundColor(Color.parseColor("#ff0000"));
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView volume;
    }
}
