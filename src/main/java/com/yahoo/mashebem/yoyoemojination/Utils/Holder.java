/*
 * A RecyclerView ViewHolder that only keeps the item view, with no cached children.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Holder extends RecyclerView.ViewHolder {
    public Holder(@NonNull View itemView) {
        super(itemView);
    }
}
