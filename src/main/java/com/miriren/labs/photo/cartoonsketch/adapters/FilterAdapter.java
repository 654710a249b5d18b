/*
 * Binds StickerInfo filter entries to cells with a preview image, a label and a selection mark.
 * The label typeface is applied once when a cell is inflated, since it does not depend on the
 * item. Every later bind sets the text, picks the preview source, and restyles the cell for the
 * selected or unselected state.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnobex.sketchandarteffect.R;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerInfo;
import com.pelribex.androidjhlabs.filter.util.Levis;

import java.util.List;

public class FilterAdapter extends BaseAdapter{
	private List<StickerInfo> filters;
	private Context context;
	
	static class FilterHolder {
		ImageView image; 
		TextView label;
		ImageView selectedMark;
	}
	
	public FilterAdapter(List<StickerInfo> inFilters, Context inContext) {
		filters = inFilters;
		context = inContext;
	}
	
	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterHolder filterHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.effect_element_filter, parent, false);
		    filterHolder = new FilterHolder();
		    filterHolder.image = convertView.findViewById(R.id.imgEffect);
		    filterHolder.label = convertView.findViewById(R.id.txtEffect);
		    filterHolder.selectedMark = convertView.findViewById(R.id.imgSelectedFilter);
		    filterHolder.label.setTypeface(Levis.getInstance().typeface);
		    convertView.setTag(filterHolder);
		} else {
			filterHolder = (FilterHolder) convertView.getTag();
		}
		StickerInfo info = (StickerInfo) getItem(position);
		// Null items are skipped, so a recycled cell keeps its previous content.
		if(info != null) {
			filterHolder.image.setVisibility(View.VISIBLE);
			filterHolder.label.setVisibility(View.VISIBLE);
			filterHolder.label.setText(info.getLabel());
			// A resource id in getExtra takes precedence over a ready bitmap, and the resource is
			// decoded on every bind. If both are null, the image view keeps whatever a recycled
			// cell last held.
			if(info.getExtra() != null) {
				filterHolder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), info.getExtra()));
			} else 
				if(info.getBitmap() != null) {
				filterHolder.image.setImageBitmap(info.getBitmap());
			}
			// Selected cells show the mark, swap the image's background drawable and use a
			// different label color. The else branch restores all three, so recycled cells lose
			// the selected look.
			if(info.isSelected()) {
				filterHolder.selectedMark.setVisibility(View.VISIBLE);
				filterHolder.image.setBackgroundResource(R.drawable.mydotagreen);
				filterHolder.label.setTextColor(Color.parseColor("#5cd622"));
			} else {
				filterHolder.selectedMark.setVisibility(View.INVISIBLE);
				filterHolder.image.setBackgroundResource(R.drawable.mydota);
				filterHolder.label.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		return convertView;
	}
}
