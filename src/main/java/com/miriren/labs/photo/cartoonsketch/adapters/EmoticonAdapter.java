/*
 * Shows each StickerHolder as an image loaded from its drawable resource, with a tick overlay that
 * is visible exactly when the holder reports locked. Cells are inflated on first use and their two
 * ImageViews cached in a tag-held holder.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnobex.sketchandarteffect.R;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerHolder;

import java.util.List;

public class EmoticonAdapter extends BaseAdapter{
	private List<StickerHolder> emoticons;
	private Context context;
	
	static class EmoticonHolder {
		ImageView emoticon; 
		ImageView tick;
	}
	
	/**
	 * The list is stored, not copied; getCount and getItem read it directly on each call.
	 */
	public EmoticonAdapter(Context inContext, List<StickerHolder> emoticons) {
		context = inContext;
		this.emoticons = emoticons;
	}
	
	@Override
	public int getCount() {
		return emoticons.size();
	}

	@Override
	public Object getItem(int position) {
		return emoticons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoticonHolder emotHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.emoticons_content, parent, false);
		    emotHolder = new EmoticonHolder();
		    emotHolder.emoticon = convertView.findViewById(R.id.imgEmoticons);
		    emotHolder.tick = convertView.findViewById(R.id.imgEmoticonsTick);
		    convertView.setTag(emotHolder);
		} else {
			emotHolder = (EmoticonHolder) convertView.getTag();
		}
		StickerHolder holder = (StickerHolder) getItem(position);
		// A null entry skips binding, leaving a recycled cell's old image and tick.
		if(holder != null) {
			emotHolder.emoticon.setImageResource(holder.getDrawableRes());
			// Setting the tick in both branches resets it on recycled cells.
			if(holder.isLocked()) {
				emotHolder.tick.setVisibility(View.VISIBLE);
			} else {
				emotHolder.tick.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
