/*
 * Previews font names in grid cells by giving each cell's text view the typeface loaded from the
 * app's assets. The cell text itself comes from the layout; only the typeface changes per
 * position. The text view is cached in a tag-held holder after the first inflate.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnobex.sketchandarteffect.R;

import java.util.List;

public class FontAdapter extends BaseAdapter {
	private Context context;
	private List<String> fontNames;
	
	static class FontHolder {
		TextView text; 
	}
	
	public FontAdapter(Context inContext, List<String> inFontNames) {
		context = inContext;
		fontNames = inFontNames;
	}
	
	@Override
	public int getCount() {
		return fontNames.size();
	}

	@Override
	public Object getItem(int position) {
		return fontNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontHolder fontHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.grid_content, parent, false);
		    fontHolder = new FontHolder();
		    fontHolder.text = convertView.findViewById(R.id.txtGridCont);
		    convertView.setTag(fontHolder);
		} else {
			fontHolder = (FontHolder) convertView.getTag();
		}
		// The asset path is built from the name, e.g. "Serif" gives fonts/Serif.ttf, and a new
		// Typeface is created on each bind.
		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/"+ getItem(position) + ".ttf");
		fontHolder.text.setTypeface(type);
		return convertView;
	}
}
