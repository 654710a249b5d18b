/*
 * Binds StickerInfo items to cells that show the item's label in two text views, a selection
 * marker and an extra indicator image. A cell is inflated once and its four views cached in a
 * holder tag. Each bind writes the text and typeface to both labels. It then uses isSelected to
 * choose which label is shown and whether the marker appears, and shows the indicator only for
 * flagged items.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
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

public class CropAdapter extends BaseAdapter {
	private List<StickerInfo> cropItems;
	private Context context;
	
	static class CropHolder {
		TextView ratioText;
		TextView ratioTextTop;
		ImageView selectedElement;
		ImageView seekbar;
	}
	
	public CropAdapter(List<StickerInfo> inCropItems, Context inContext) {
		cropItems = inCropItems;
		context = inContext;
	}
	
	@Override
	public int getCount() {
		return cropItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cropItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CropHolder cropHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.crop_element_adapter, parent, false);
		    cropHolder = new CropHolder();
		    cropHolder.ratioText = convertView.findViewById(R.id.txtCropRatio);
		    cropHolder.ratioTextTop = convertView.findViewById(R.id.txtCropRatioTop);
		    cropHolder.selectedElement = convertView.findViewById(R.id.imgSelectedElement);
		    cropHolder.seekbar = convertView.findViewById(R.id.imgSeekbarShow);
		    convertView.setTag(cropHolder);
		} else {
			cropHolder = (CropHolder) convertView.getTag();
		}
		StickerInfo info = (StickerInfo) getItem(position);
		// A null item leaves a recycled cell showing whatever it last displayed.
		if(info != null) {
			cropHolder.ratioText.setText(info.getLabel());
			cropHolder.ratioTextTop.setText(info.getLabel());
			// Hidden first so a recycled cell that was flagged before does not keep the indicator
			// when the new item is not flagged; the check below shows it again.
			cropHolder.seekbar.setVisibility(View.INVISIBLE);
			cropHolder.ratioText.setTypeface(Levis.getInstance().typeface);
			cropHolder.ratioTextTop.setTypeface(Levis.getInstance().typeface);
			// Both branches set all three views, so a selected cell shows the top label and marker
			// with the plain label hidden, and the reverse otherwise.
			if(info.isSelected()) {
				cropHolder.selectedElement.setVisibility(View.VISIBLE);
				cropHolder.ratioTextTop.setVisibility(View.VISIBLE);
				cropHolder.ratioText.setVisibility(View.INVISIBLE);
			} else {
				cropHolder.selectedElement.setVisibility(View.INVISIBLE);
				cropHolder.ratioTextTop.setVisibility(View.INVISIBLE);
				cropHolder.ratioText.setVisibility(View.VISIBLE);
			}
			if(info.isFlagged()) {
				cropHolder.seekbar.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
