/*
 * Keeps three Android view references, a time TextView, an ImageButton and a name TextView, so
 * they can be stored once and reused. Each is null until set.
 */
package com.alvilix.odoconuser.pojo;

import android.widget.ImageButton;
import android.widget.TextView;

public class ViewHolder {
    private TextView tvTime = null;
    private ImageButton typeButton = null;
    private TextView typeName = null;

    public TextView getTvTime() {
        return tvTime;
    }

    public void setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
    }

    public ImageButton getTypeButton() {
        return typeButton;
    }

    public void setTypeButton(ImageButton typeButton) {
        this.typeButton = typeButton;
    }

    public TextView getTypeName() {
        return typeName;
    }

    public void setTypeName(TextView typeName) {
        this.typeName = typeName;
    }
}
