/*
 * Builds a column of floor buttons, one per map stop of the tour that has a "map_floor_index"
 * property, and reports a click on any of them to the listener. setStop fills the column after the
 * constructor has inflated the layout that holds the trigger and the floors container. In
 * collapsible mode the trigger shows the current floor index and calls toggle, which shows or
 * hides every stored item through the shared isExpanded flag. When a boolean resource asks for
 * always-expanded mode, the trigger is hidden and all floors stay visible.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Allow to switch between the floors of a building
 */
public class FloorSelector extends FrameLayout
{
	/**
	 * Callback that receives the map stop of the clicked floor, including the floor already shown.
	 */
	public interface FloorSelectorListener
	{
		void onFloorClicked(Stop stop);
	}
	/**
	 * True while the floor items are shown; setStop reads it to set each new item's visibility,
	 * and toggle flips it.
	 */
	protected boolean isExpanded = false;
	
	/**
	 * Floor items in descending floor order, walked by toggle; the spacer view added in
	 * collapsible mode is not stored here.
	 */
	private List<FloorSelectorItem> items = new ArrayList<FloorSelectorItem>();
	private FloorSelectorListener listener;
	/**
	 * Read once from resources, so the mode cannot change for the life of the view.
	 */
	private final boolean alwaysExpanded;
	
	public FloorSelector(Context context, AttributeSet attrs) {
	    super(context, attrs);

		// Attaching to this view makes the inflated trigger and floors layout reachable through
		// findViewById in setStop.
		LayoutInflater.from(context).inflate(R.layout.floor_selector, this, true);
		
		alwaysExpanded = context.getResources().getBoolean(R.bool.map_floor_selector_always_expanded);
	}
	
	public int getSize()
	{
		return items.size();
	}
	
	public void setListener(FloorSelectorListener listener)
	{
		this.listener = listener;
	}
	
	public void setStop(final Tour tour, final Stop stop)
	{	
		final FloorSelectorItem trigger = findViewById(R.id.floor_selector_trigger);
		final LinearLayout floorsLayout = findViewById(R.id.floor_selector_floors);
	
		// A stop without a floor index hides the whole selector and returns, so the parse below
		// only ever sees a non-null value; a non-numeric value throws NumberFormatException.
		String value = TourMLManager.getInstance().getProperty(stop, "map_floor_index");
		if (value == null)
		{
			trigger.setVisibility(GONE);
			floorsLayout.setVisibility(GONE);
			return;
		}
		
		// Marking the selector expanded here makes every item created below visible at once, with
		// no trigger to collapse it.
		if (alwaysExpanded) 
		{
			trigger.setVisibility(GONE);
			isExpanded = true;
		}
		else
		{
			trigger.setVisibility(VISIBLE);
			trigger.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FloorSelector.this.toggle();
				}
			});
			trigger.setIconVisible(true);
		}
		
		//animate layout's changes
		floorsLayout.getLayoutTransition().setDuration(500);
		
		//empty space at bottom when collapsible
		floorsLayout.setPadding(0, 0, 0, alwaysExpanded ? 0 : (int) ImageFactory.convertDpToPixel(getContext(), 20)); 
		
		// The trigger shows the floor index of the stop being displayed.
		trigger.setIndex(Integer.parseInt(value));
		
		//get color
		Integer colorInteger = TourMLManager.getInstance().getColorProperty(tour, "tour_map_floor_selector_color");
		// Color lookup order is the tour property, then the theme color, then black.
		if (colorInteger == null) colorInteger = ThemeManager.getInstance().getColor("theme_map_floor_selector_color", Color.BLACK);
		// Keeps the red, green and blue of the chosen color and replaces only its alpha with the
		// resource value; used for the floors that are not current in always-expanded mode.
		int colorFaded = Color.argb(getResources().getInteger(R.integer.floor_selector_selected_item_alpha), Color.red(colorInteger), Color.green(colorInteger), Color.blue(colorInteger));
		
		trigger.setColor(colorInteger);
		
		//then, fill the collapsable layout
		for (Map.Entry<Integer, Stop> mapItem : getFloorMaps(tour).entrySet())
		{
			final Stop floorStop = mapItem.getValue();
			
			FloorSelectorItem item = new FloorSelectorItem(getContext());
			item.setIndex(mapItem.getKey());
			
			// The current floor is found by comparing stop ids without regard to case.
			boolean isCurrentStop = floorStop.getId().equalsIgnoreCase(stop.getId());
			item.setBold(isCurrentStop);
			
			item.setColor(alwaysExpanded && !isCurrentStop ? colorFaded: colorInteger);
			
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) listener.onFloorClicked(floorStop);
				}
			});
			// In collapsible mode isExpanded is false at build time, so items start hidden until
			// the trigger is clicked.
			item.setVisibility(isExpanded ? VISIBLE : GONE);
			
			// The icon marks the current floor only when the trigger, which otherwise shows it, is
			// hidden.
			item.setIconVisible(isCurrentStop && alwaysExpanded);

			item.setTextSize(12);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    (int) ImageFactory.convertDpToPixel(getContext(), 35), //width
				    (int) ImageFactory.convertDpToPixel(getContext(), 35) //height
				);
			
			//set margin bottom to 5dp
			params.setMargins(0, 0, 0, (int) ImageFactory.convertDpToPixel(getContext(), 5));
			
			item.setLayoutParams(params);
			
			items.add(item);
			floorsLayout.addView(item);

		}

		// Adds a 25dp empty view after the items; since it is not in items, toggle never hides it.
		if (!alwaysExpanded)
		{
			TextView dummy = new TextView(getContext());
			dummy.setLayoutParams(new LinearLayout.LayoutParams((int) ImageFactory.convertDpToPixel(getContext(), 25), (int) ImageFactory.convertDpToPixel(getContext(), 25)));
			floorsLayout.addView(dummy);
		}
	}
	
	private void toggle()
	{
		isExpanded = !isExpanded;
		int visibility = isExpanded ? VISIBLE: GONE;
		for (FloorSelectorItem item : items)
		{
			item.setVisibility(visibility);
		}
	}
	
	/**
	 * Map stops without a floor index are skipped, and when two stops share an index the later one
	 * replaces the earlier. Example: indices 0, 2, 1 are iterated as 2, 1, 0.
	 */
	private Map<Integer, Stop> getFloorMaps(Tour tour)
	{
		List<Stop> mapStops = TourMLManager.getInstance().getStopsByView(tour, "map");
		
		// Use a TreeMap so that we loop through items by descending floor index
		Map<Integer, Stop> map = new TreeMap<Integer, Stop>(Collections.reverseOrder());

		for (Stop mapStop : mapStops)
		{
			String value = TourMLManager.getInstance().getProperty(mapStop, "map_floor_index");
			if (value != null)map.put(Integer.parseInt(value), mapStop);
		}
		return map;
	}
}
