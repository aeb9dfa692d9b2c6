/*
 * Displays a zoomable, tiled image for a tour stop, with a horizontal strip of points of interest
 * and a panel for each point's description. onViewCreated looks up the stop's zip source and asks
 * the persistence layer for its file path. The callback turns that path into the unzipped folder
 * and passes it to onDataLoaded. onDataLoaded reads config.json, fills the point list and calls
 * initTileView, which then calls onTileViewLoaded. Clicking a point updates the text panel and
 * animates the tile view to that point's area.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView
import com.aldenor.orpheodroidutils.IO
import com.qozix.tileview.widgets.ZoomPanLayout
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.math.ceil
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses can override the open hooks onDataLoaded, initTileView, onTileViewLoaded,
 * onZoomPointClicked and getZoomPoints to change how loading or selection works.
 */
internal open class StopZoomFragment : StopFragment() {

    companion object {
        protected const val PROP_ZOOM_ZIP = "zoom_zip"
        protected const val PROP_VIGNETTES_BG_COLOR = "zoom_vignettes_bg_color"
        protected const val PROP_DESCRIPTION_BG_COLOR = "zoom_description_bg_color"

        protected const val TILE_SIZE = 256
        protected const val FILENAME_CONFIG_JSON = "config.json"
        protected const val FOLDER_NAME_TILES = "tiles"
    }


    protected lateinit var tileView: MyTileView

    protected lateinit var pointsRecycler: RecyclerView

    protected lateinit var txtDescription: BrateriaTextView
    protected lateinit var txtTitle: BrateriaTextView
    protected lateinit var slidingContentLayout: ScrollView

    protected var pointAdapter: ZoomPointAdapter? = null

    /**
     * Both stay null until onDataLoaded runs. initTileView and getZoomPoints read them after that.
     */
    protected var zipFolderPath: String? = null
    protected var zoomConfig: ZoomConfig? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.stop_zoom, container, false)

        tileView = rootView.findViewById(R.id.stop_zoom_tileview)
        pointsRecycler = rootView.findViewById(R.id.stop_zoom_recycler_points)

        txtDescription = rootView.findViewById(R.id.stop_zoom_text_description)
        txtTitle = rootView.findViewById(R.id.stop_zoom_text_title)
        slidingContentLayout = rootView.findViewById(R.id.stop_zoom_sliding_content)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Points RecyclerView initialization
        pointsRecycler.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        // Configure text sizes
        txtTitle.setTextSize(FontSize.H6)
        txtDescription.setTextSize(FontSize.body1)

        // Try to load source
        val source = TourMLManager.getInstance().getSource(mTour, mStop, PROP_ZOOM_ZIP)
        // If the stop has no zip source or the source has no uri, nothing is loaded and the views
        // stay empty.
        source?.uri?.let { uri ->
            dataPersistence?.getSourceByUri(uri, object: PersistenceHandler() {
                override fun onSuccessLoadSource(result: SourceDB?) {
                    result?.filePath?.let { zipFile ->
                        // Replace assets path by zips path
                        val filePath = zipFile.replace("assets", "zips").replace(".zip", "")

                        onDataLoaded(filePath)
                    }
                }
            })
        }
    }

    override fun clear() {
        // No op
    }

    override fun onResume() {
        super.onResume()
        tileView.resume()
        // The click listener is set only while the fragment is resumed, so point clicks are
        // ignored while it is paused.
        pointAdapter?.onItemClickListener = this::onZoomPointClicked
    }

    override fun onPause() {
        super.onPause()
        tileView.pause()
        pointAdapter?.onItemClickListener = null
    }

    /**
     * The fragment does its own pausing and resuming in onResume and onPause, so these
     * StopFragment hooks do nothing.
     */
    override fun resume() {
        // No op
    }

    override fun pause() {
        // No op
    }

    override fun refresh() {
        // No op
    }

    override fun preferredScreenOrientation(): Int {
        // The screen may rotate freely, following the sensor and the user's rotation setting.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    override fun onDestroy() {
        super.onDestroy()
        tileView.destroy()
    }

    /**
     * Triggered when zoom data has been loaded, valid zips folder root should be specified
     *
     * @param zipFolder: [String] Zip folder root, containing tiles directory and config.json file
     */
    protected open fun onDataLoaded(zipFolder: String) {
        // Read zips config json file
        val rawJson = IO.readFromFile(File(zipFolder, FILENAME_CONFIG_JSON).path)
        // If config.json is not valid JSON, an empty object is passed to ZoomConfig.fromJson
        // instead of throwing.
        val configJson = try {
            JSONObject(rawJson)
        } catch (e: JSONException) {
            Log.w(StopZoomFragment::class.java.simpleName, "Cannot parse invalid config.json file")
            JSONObject()
        }
        // zoomConfig must be set before getZoomPoints and initTileView run, because both read it.
        zoomConfig = ZoomConfig.fromJson(configJson)
        zipFolderPath = zipFolder

        pointAdapter = ZoomPointAdapter(zipFolder)
        pointsRecycler.adapter = pointAdapter
        pointAdapter?.setPoints(getZoomPoints())

        // Update background colors
        val vignettesBGColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_VIGNETTES_BG_COLOR) ?: Color.WHITE
        pointsRecycler.setBackgroundColor(vignettesBGColor)
        val descriptionBGColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_DESCRIPTION_BG_COLOR) ?: Color.WHITE
        slidingContentLayout.setBackgroundColor(descriptionBGColor)

        // The !! holds because zoomConfig was assigned a few lines above.
        initTileView(zoomConfig!!)
    }

    /**
     * On zoom point clicked listener
     *
     * @param zoomPoint: [ZoomPoint] Clicked zoom point
     */
    protected open fun onZoomPointClicked(zoomPoint: ZoomPoint) {
        // The position counts from 1. If the adapter is null, or indexOf returns -1, the label
        // becomes "1/1" or "0/n". For the third of five points the title reads "Title 3/5". When
        // the description is shown, the global point is part of this count.
        val pointSize: Int = pointAdapter?.zoomPoints?.size ?: 1
        val pointIndex: Int = (pointAdapter?.zoomPoints?.indexOf(zoomPoint) ?: 0) + 1

        // Scroll to top first
        slidingContentLayout.scrollY = 0

        // Update description panel
        txtTitle.text = "${zoomPoint.title} $pointIndex/$pointSize"
        txtDescription.text = HtmlCompat.fromHtml(zoomPoint.html, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Move map to clicked point area
        val scale = getScaleToFitTileView(PointF(zoomPoint.area.width(), zoomPoint.area.height()))
        tileView.smoothScrollAndScale(zoomPoint.area.left.toInt(), zoomPoint.area.top.toInt(), scale)
    }

    /**
     * Init zip tiles into [MyTileView] from json configuration
     */
    protected open fun initTileView(zoomConfig: ZoomConfig) {
        // Get base image
        val baseImage = ImageView(context)

        // The whole image "tiles/0.jpg" is loaded into a plain ImageView and added below as the
        // first child of the tile view.
        Picasso.get()
            .load(File("$zipFolderPath/$FOLDER_NAME_TILES", "0.jpg"))
            .into(baseImage)

        val mapWidth = zoomConfig.imageSize.x
        val mapHeight = zoomConfig.imageSize.y

        tileView.addView(baseImage, 0)
        tileView.setSize(mapWidth, mapHeight)
        tileView.setBitmapProvider(ZoomTileProvider())

        tileView.setShouldRenderWhilePanning(true)
        tileView.setScaleLimits(0f, 5f)
        tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT)
        // The view starts at the lowest allowed scale. With the FIT minimum mode, this shows the
        // whole image.
        tileView.scale = 0f

        val maxZoom = Math.max(mapWidth, mapHeight)
        // zoomLevel is ceil(log2(ceil(larger side / 256))), with integer division first. A
        // 5000x3000 image gives 5000/256 = 19 and log2(19) ≈ 4.25, so zoomLevel is 5. A side of
        // exactly 256 gives level 0 only. Under 256, the quotient is 0 and the loop adds no
        // levels.
        val zoomLevel: Int = ceil(Math.log10(ceil((maxZoom / TILE_SIZE).toDouble())) / Math.log10(2.0)).toInt()
        var scale = 1
        // The highest level is added at scale 1, and each lower level at half the scale of the one
        // before. For zoomLevel 5 the scales are 1, 1/2, …, 1/32. The two %d slots in the file
        // pattern are filled in per tile.
        for (i in zoomLevel downTo 0) {
            tileView.addDetailLevel(
                1f / scale, "$zipFolderPath/$FOLDER_NAME_TILES/$i-%d-%d.jpg",
                TILE_SIZE, TILE_SIZE
            )
            scale *= 2
        }

        // Notify tileView is ready
        onTileViewLoaded()
    }

    /**
     * Called when tileView is initialized
     */
    protected open fun onTileViewLoaded() {
        // When the description is shown, the first point is the global whole-image point from
        // getZoomPoints. Selecting it displays the overall description.
        if (zoomConfig?.displayDescription == true) {
            pointAdapter?.zoomPoints?.firstOrNull()?.let {
                onZoomPointClicked(it)
            }
        }
    }

    /**
     * Returns the scale at which the given area fits completely in the tile view
     *
     * @param areaSize : [PointF] Area size
     */
    private fun getScaleToFitTileView(areaSize: PointF): Float {
        // Horizontal scale
        val horizontalScale = tileView.width / areaSize.x

        // Vertical scale
        val verticalScale = tileView.height / areaSize.y

        // Return the less zoom level to fit in screen completely
        return min(horizontalScale, verticalScale)
    }

    /**
     * Returns an empty list if zoomConfig is not loaded. Otherwise it returns the configured
     * points, with the global point added first when displayDescription is true.
     */
    protected open fun getZoomPoints(): List<ZoomPoint> {
        zoomConfig?.let { zoomConfig ->
            return if (zoomConfig.displayDescription) {
                // Add global point on top of other points
                val globalRect = RectF(0f, 0f, zoomConfig.imageSize.x.toFloat(), zoomConfig.imageSize.y.toFloat())
                // The global point covers the whole image and uses the full image as its
                // thumbnail. This path is relative to the zip folder passed to ZoomPointAdapter.
                val globalPoint = ZoomPoint(
                    0,
                    "",
                    -1,
                    -1,
                    zoomConfig.description,
                    "$FOLDER_NAME_TILES/0.jpg",
                    globalRect
                )

                // toMutableList makes a copy, so adding the global point at index 0 leaves
                // zoomConfig.points unchanged.
                zoomConfig.points.toMutableList().apply {
                    add(0, globalPoint)
                }
            } else {
                // Only points
                zoomConfig.points
            }
        }

        return listOf()
    }
}
