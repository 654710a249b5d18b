/*
 * Supplies one cell per packed color int for a list or grid, each cell showing the same shape
 * drawable tinted with that color. getView inflates a cell only when no recycled view is offered,
 * caching its ImageView in a holder stored as the view's tag, and reapplies the tint on every
 * call.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnobex.sketchandarteffect.R;

import java.util.List;

public class ColorAdapter extends BaseAdapter{
	private List<Integer> colors;
	private Context context;
	
	/**
	 * Kept in the cell's tag so a recycled cell reuses its ImageView lookup instead of searching
	 * the layout again.
	 */
	static class ColorHolder {
		ImageView imgColor; 
	}
	
	public ColorAdapter(List<Integer> inColors, Context inContext) {
		colors = inColors;
		context = inContext;
	}
	
	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a color when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorHolder colorHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.color_content, parent, false);
		    colorHolder = new ColorHolder();
		    colorHolder.imgColor = convertView.findViewById(R.id.imgTheColor);
		    convertView.setTag(colorHolder);
		} else {
			colorHolder = (ColorHolder) convertView.getTag();
		}
		Integer colorCode = (Integer) getItem(position);
		Drawable mDrawable = context.getResources().getDrawable(R.drawable.someshape);
		// SRC_ATOP keeps the shape's own alpha and paints the color over its visible pixels, so
		// the outline of the shape survives the tint.
		mDrawable.setColorFilter(colorCode.intValue(), PorterDuff.Mode.SRC_ATOP); //Setting color on drawable
		colorHolder.imgColor.setImageDrawable(mDrawable);
		return convertView;
	}
}
