/*
 * Presents frame choices from StickerInfo items, using getColorTag as a drawable resource id. Each
 * cell holds two image views showing the same frame, plus a selection marker. Selection decides
 * which of the two frame views is visible, so the selected look comes from the frameTop view and
 * its place in the layout.
 */
package com.miriren.labs.photo.cartoonsketch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnobex.sketchandarteffect.R;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerInfo;

import java.util.List;

public class FrameAdapter extends BaseAdapter {
	private List<StickerInfo> frameItems;
	private Context context;
	
	/**
	 * Views are looked up once per inflated cell and reused through the cell's tag.
	 */
	static class FrameHolder {
		ImageView frame;
		ImageView frameTop;
		ImageView selectedFrame;
	}
	
	public FrameAdapter(List<StickerInfo> inFrameItems, Context inContext) {
		frameItems = inFrameItems;
		context = inContext;
	}
	
	@Override
	public int getCount() {
		return frameItems.size();
	}

	@Override
	public Object getItem(int position) {
		return frameItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameHolder frameHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.adapter_frame, parent, false);
		    frameHolder = new FrameHolder();
		    frameHolder.frame = convertView.findViewById(R.id.imgFrame);
		    frameHolder.frameTop = convertView.findViewById(R.id.imgFrameTop);
		    frameHolder.selectedFrame = convertView.findViewById(R.id.imgSelectedFrame);
		    convertView.setTag(frameHolder);
		} else {
			frameHolder = (FrameHolder) convertView.getTag();
		}
		StickerInfo info = (StickerInfo) getItem(position);
		if(info != null) {
			// Both frame views get the same resource, so switching visibility on selection needs
			// no reload.
			frameHolder.frame.setImageResource(info.getColorTag());
			frameHolder.frameTop.setImageResource(info.getColorTag());
			// Each branch sets all three visibilities, so a recycled cell does not keep the
			// previous item's selection state.
			if(info.isSelected()) {
				frameHolder.selectedFrame.setVisibility(View.VISIBLE);
				frameHolder.frameTop.setVisibility(View.VISIBLE);
				frameHolder.frame.setVisibility(View.INVISIBLE);
			} else {
				frameHolder.selectedFrame.setVisibility(View.INVISIBLE);
				frameHolder.frameTop.setVisibility(View.INVISIBLE);
				frameHolder.frame.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
