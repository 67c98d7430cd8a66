/*
 * Supplies the avatar picker grid with one padded, center-cropped ImageView per local avatar
 * resource id, read from AvatarManager when the adapter is built. The selected position and the
 * views currently drawn with a border live in static fields, so every adapter instance and the
 * dialog's click listener share one selection. getView borders the cell at the selected position
 * and records it in the static list, so that a later click can clear those borders; both
 * constructors empty that list first.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarImageAdapter extends BaseAdapter {

    private int 			size 			= 85;
    private int 			size_padding 	= 8;

    //
    // MEMBERS
    //

    private static List<View> playerAvatar = new ArrayList<View>();

    /**
     * -1 means no cell is selected, so getView borders nothing until a position is set.
     */
    private static int playerAvatarPos = -1;

    private Context mContext;
    private Integer[] localAvatarIdArray;

    //
    // CONSTRUCTOR
    //

    public AvatarImageAdapter(Context c) {
        playerAvatar.clear();
        mContext = c;
        localAvatarIdArray = AvatarManager.INSTANCE.getLocalAvatarIdArray();
    }

    public AvatarImageAdapter(Context pContext, final int imageSize, final int imagePadding) {
        playerAvatar.clear();
        mContext = pContext;
        size = imageSize;
        size_padding  = imagePadding;
        localAvatarIdArray = AvatarManager.INSTANCE.getLocalAvatarIdArray();
    }


    @Override
    public int getCount() {
        // One cell per entry of the id array; an empty array gives an empty grid.
        return localAvatarIdArray.length;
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
        ImageView imageView;
        // Only a new view gets size, scale type and padding; a recycled convertView already
        // carries them.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(size_padding, size_padding, size_padding, size_padding);
        }
        else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(localAvatarIdArray[position]);

        // A recycled view may still show the border from an earlier position, so every unselected
        // cell has its background cleared explicitly.
        if(playerAvatarPos != position) {
            imageView.setBackgroundDrawable(null);
        }
        else {
            imageView.setBackgroundResource(R.drawable.image_border);
            // Recording the bordered view lets the grid click listener find it and strip its
            // border when another cell is chosen.
            playerAvatar.add(imageView);
        }

        return imageView;
    }

    public static final List<View> getPlayerAvatar() {
        return playerAvatar;
    }

    public static final void setPlayerAvatar(List<View> playerAvatar) {
        AvatarImageAdapter.playerAvatar = playerAvatar;
    }

    public static final int getPlayerAvatarPos() {
        return playerAvatarPos;
    }

    public static final void setPlayerAvatarPos(int playerAvatarPos) {
        AvatarImageAdapter.playerAvatarPos = playerAvatarPos;
    }
}
