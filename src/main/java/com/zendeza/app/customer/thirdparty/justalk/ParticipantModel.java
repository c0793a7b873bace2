/*
 * Holds one conference participant's details together with the video SurfaceView that shows them.
 * Parceling carries the URI, name and five ints only, so a restored model has no view and a null
 * renderId until setRenderId is called. setSuperView creates the view on first use and moves it
 * between parents; stopRender releases it; cameraSwitch swaps the stream it draws.
 */
package com.zendeza.app.customer.thirdparty.justalk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.justalk.cloud.zmf.ZmfVideo;

public class ParticipantModel implements Parcelable {

    public static final Creator<ParticipantModel> CREATOR = new Creator<ParticipantModel>() {

        @Override
        public ParticipantModel createFromParcel(Parcel source) {
            // Reads in exactly the order writeToParcel writes, two strings then five ints;
            // changing one side alone shifts every later field.
            ParticipantModel model = new ParticipantModel();
            model.userUri = source.readString();
            model.username = source.readString();
            model.confState = source.readInt();
            model.picSize = source.readInt();
            model.frameRate = source.readInt();
            model.volume = source.readInt();
            model.isSended = source.readInt();
            return model;
        }

        @Override
        public ParticipantModel[] newArray(int size) {
            return new ParticipantModel[size];
        }
    };
    /**
     * Package-private so the grid adapter can see which cell holds it; null until setSuperView
     * gets a non-null parent, and null again after stopRender.
     */
    SurfaceView renderView;
    private String userUri;
    private String username;
    private int confState;
    /**
     * Not parceled, so it must be set again after a model is restored, before its first view is
     * created.
     */
    private String renderId;
    private int picSize;
    private int frameRate;
    private int volume;
    private int isSended;

    public String getUserUri() {
        return userUri;
    }

    public void setUserUri(String userUri) {
        this.userUri = userUri;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getConfState() {
        return confState;
    }

    public void setConfState(int confState) {
        this.confState = confState;
    }

    public String getRenderId() {
        return renderId;
    }

    public void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    public int getPicSize() {
        return picSize;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getIsSended() {
        return isSended;
    }

    public void setIsSended(int isSended) {
        this.isSended = isSended;
    }

    // 将渲染视图放入父视图, 传入 null 时从原父视图移除
    public void setSuperView(ViewGroup superView) {
        if (superView == null) {
            if (renderView != null) {
                ViewGroup parent = (ViewGroup) renderView.getParent();
                if (parent != null) {
                    parent.removeView(renderView);
                }
            }
        } else {
            // First placement builds the view with a fixed 720 by 360 layout and binds it to the
            // current renderId, so renderId should already be set.
            if (renderView == null) {
                Context context = superView.getContext();
                renderView = ZmfVideo.renderNew(context);
                renderView.setLayoutParams(
                        new RelativeLayout.LayoutParams(720, 360));
                ZmfVideo.renderStart(renderView);
                ZmfVideo.renderAdd(renderView, renderId, 0, 0);
            } else if (renderView.getParent() == superView) {
                // video view already in superView
                return;
            } else {
                // A View may have only one parent, and addView on a view that still has one throws
                // IllegalStateException, so it is detached first.
                ViewGroup parent = (ViewGroup) renderView.getParent();
                if (parent != null) {
                    parent.removeView(renderView);
                }
            }
            // Index 0 places the video beneath the cell's other children, which are drawn after
            // it.
            superView.addView(renderView, 0);
        }
    }

    public void stopRender() {
        // Rendering is stopped and unbound before detaching, and clearing the field makes the next
        // setSuperView build a fresh view.
        if (renderView != null) {
            ZmfVideo.renderStop(this.renderView);
            ZmfVideo.renderRemoveAll(this.renderView);
            ViewGroup parent = (ViewGroup) renderView.getParent();
            if (parent != null) {
                parent.removeView(renderView);
            }
            renderView = null;
        }
    }

    public void cameraSwitch(String newRenderId) {
        // With no view yet, only renderId changes, and the new stream is used when the view is
        // next created.
        if (renderView != null) {
            ZmfVideo.renderReplace(renderView, renderId, newRenderId);
        }
        renderId = newRenderId;
    }

    public void hideRenderView() {
        if (renderView != null) {
            // INVISIBLE keeps the view's layout space and its parent, so showRenderView restores
            // it in place.
            renderView.setVisibility(View.INVISIBLE);
        }
    }

    public void showRenderView() {
        if (renderView != null) {
            renderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userUri);
        parcel.writeString(username);
        parcel.writeInt(confState);
        parcel.writeInt(picSize);
        parcel.writeInt(frameRate);
        parcel.writeInt(volume);
        parcel.writeInt(isSended);
    }

}
