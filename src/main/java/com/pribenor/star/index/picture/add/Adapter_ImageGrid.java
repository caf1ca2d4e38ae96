/*
 * Turns one comma-joined content string into grid cells. The constructor splits it once,
 * getItemCount returns the number of pieces, and each bound cell loads its piece with Glide.
 */
package com.pribenor.star.index.picture.add;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribenor.star.R;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.Reception;

/**
 * Shows an image block: its content is the upload's message, the server paths of the uploaded
 * files joined by commas, one grid cell each.
 */
public class Adapter_ImageGrid extends RecyclerView.Adapter<Adapter_ImageGrid.ViewHolder> {

    private Context context;
    private String[] images;

    public Adapter_ImageGrid(Context context, String content) {
        this.context = context;
        // String.split drops trailing empty pieces, so "a.jpg,b.jpg," gives two cells. An empty
        // content still gives one piece, "", and so one cell.
        this.images = content.split(",");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The paths are relative, so the server address is put in front.
        GlideApp.with(context).load(Reception.ip + images[position]).placeholder(R.mipmap.ic_loadpic_fault).into(holder.imageGrid);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at construction, so new content needs a new adapter.
        return images.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageGrid;

        public ViewHolder(View itemView) {
            super(itemView);
            imageGrid = itemView.findViewById(R.id.imageGrid);
        }
    }
}
