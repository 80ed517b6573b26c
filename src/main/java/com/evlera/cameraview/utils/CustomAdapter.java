/*
 * Binds each Arraylist entry to an item_filter row and uses the thumbnail at the same index when
 * the thumbnail list has one. Both lists are kept by reference, so the owner can fill in
 * thumbnails after construction and call notifyDataSetChanged to show them.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.demo.CollectionImagesActivity;
import com.evlera.cameraview.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter strip: a thumbnail and a name per filter. A thumbnail not yet made shows the
 * filter's drawable. A tap stores the index in CollectionImagesActivity.FILTER and calls back.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    public interface AdapterCallback {
        void onMethodCallback();
    }

    private final Context context;
    private final ArrayList<Arraylist> filters;
    /**
     * May be shorter than filters or hold nulls; either case falls back to the filter's drawable.
     */
    private final List<Bitmap> thumbnails;

    public CustomAdapter(Context context, ArrayList<Arraylist> filters, List<Bitmap> thumbnails) {
        this.context = context;
        this.filters = filters;
        this.thumbnails = thumbnails;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.filter_image);
            name = itemView.findViewById(R.id.filter_name);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Arraylist filter = filters.get(position);
        // The index check lets thumbnails arrive gradually without an out-of-bounds read.
        Bitmap thumbnail = position < thumbnails.size() ? thumbnails.get(position) : null;
        if (thumbnail != null) {
            holder.image.setImageBitmap(thumbnail);
        } else {
            holder.image.setImageResource(filter.getDrawable());
        }
        holder.name.setText(filter.getName());
        holder.itemView.setOnClickListener(v -> {
            // The position from bind time can be stale after the list changes, so the current
            // adapter position is read at click time.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The cast below requires the Context given to the adapter to implement
            // AdapterCallback; otherwise the click throws ClassCastException.
            CollectionImagesActivity.FILTER = pos;
            ((AdapterCallback) context).onMethodCallback();
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows filters, not thumbnails.
        return filters.size();
    }
}
