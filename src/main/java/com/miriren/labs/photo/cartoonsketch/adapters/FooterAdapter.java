/*
 * Fills footer cells from StickerInfo items, each showing a label and an image decoded from the
 * resource id that getExtra returns. A cell is inflated only when the list cannot recycle one. At
 * that point its image and label views are cached in a tag-held holder and the typeface from Levis
 * is set, since it is the same for every item.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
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

public class FooterAdapter extends BaseAdapter {
	private List<StickerInfo> footerItems;
	private Context context;
	
	static class FooterHolder {
		ImageView image; 
		TextView label;
	}
	
	public FooterAdapter(List<StickerInfo> inFooters, Context inContext) {
		footerItems = inFooters;
		context = inContext;
	}
	
	@Override
	public int getCount() {
		return footerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return footerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FooterHolder footerHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.adapter_footer, parent, false);
		    footerHolder = new FooterHolder();
		    footerHolder.image = convertView.findViewById(R.id.imgEffect);
		    footerHolder.label = convertView.findViewById(R.id.txtEffect);
		    footerHolder.label.setTypeface(Levis.getInstance().typeface);
		    convertView.setTag(footerHolder);
		} else {
			footerHolder = (FooterHolder) convertView.getTag();
		}
		StickerInfo info = (StickerInfo) getItem(position);
		// A null item binds nothing, so a recycled cell keeps its previous label and image.
		if(info != null) {
			footerHolder.label.setText(info.getLabel());
			// The bitmap is decoded from resources on every bind rather than kept with the item.
			footerHolder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), info.getExtra()));
		}
		return convertView;
	}
}
