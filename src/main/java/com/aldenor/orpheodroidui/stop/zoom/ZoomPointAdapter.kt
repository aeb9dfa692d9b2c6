/*
 * Shows zoom points as thumbnails loaded with Picasso from files under a data folder. A click goes
 * from the item view to the holder's listener and then to onItemClickListener with the bound
 * point. The adapter sets the holder's listener only while the holder is attached to the window.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.aldenor.orpheodroidui.R
import com.squareup.picasso.Picasso

import java.io.File

internal class ZoomPointAdapter(
    private val dataFolderPath: String
) : RecyclerView.Adapter<ZoomPointAdapter.ViewHolder>() {

    internal class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.stop_zoom_point_image)
        var item: ZoomPoint? = null
        var onClickListener: ((item: ZoomPoint) -> Unit)? = null

        init {
            view.setOnClickListener {
                item?.let { item -> onClickListener?.invoke(item) }
            }
        }
    }

    var zoomPoints = listOf<ZoomPoint>()
        private set

    var onItemClickListener: ((item: ZoomPoint) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stop_zoom_point_item, parent, false)
        // Replaces the inflated params so each item is as wide as its content and fills the
        // parent's height.
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.item = zoomPoints[position]
        // Clears a recycled holder's old thumbnail first, so a point without a file shows nothing.
        holder.imageView.setImageDrawable(null)
        // load image
        holder.item!!.apply {
            val path = File(dataFolderPath, thumbPath)
            // thumbPath is resolved relative to dataFolderPath. When the file is missing, any
            // pending Picasso load aimed at this reused view is cancelled so it cannot fill in an
            // earlier point's image.
            if (path.exists()) Picasso.get()
                .load(path)
                .into(holder.imageView)
            else Picasso.get().cancelRequest(holder.imageView)
        }

    }

    override fun getItemCount(): Int = zoomPoints.size

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.onClickListener = ::onItemClicked
    }

    /**
     * A detached holder keeps no listener, so a click on it reaches nobody.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onClickListener = null
    }

    /**
     * Replaces the whole list and redraws every item.
     */
    fun setPoints(points: List<ZoomPoint>) {
        this.zoomPoints = points
        notifyDataSetChanged()
    }

    /**
     * Reads onItemClickListener at click time, so a listener set after holders attach still
     * receives clicks.
     */
    private fun onItemClicked(item: ZoomPoint) {
        onItemClickListener?.invoke(item)
    }
}
